/*
 * Shows a six-digit numeric pay-password pad for a coin purchase and reports what the user does to
 * the JS side through GBUtils.callJsFunc. The amount and balance come from intent extras. When
 * PassWordEditText reports a full password, its MD5 is added as payPass to the params JSON from
 * the params extra and sent as completePayPassword, and the screen closes. The forgot-password
 * link sends payCancel and the close button sends closePayPassWindow, each clearing the field and
 * finishing. The back key is swallowed, and the handler can finish the screen or reset it for
 * another try.
 */
package com.lanlabex.and.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanlabex.and.PassWordEditText;
import com.lanlabex.and.utils.GBUtils;

import org.json.JSONObject;

public class SdkCoinPayActivity extends Activity {

    private TextView amountText;//购买游戏币数量
    private TextView banlanceText;//当前余额
    private PassWordEditText passWordEditText;
    private TextView forgetText;//忘记密码
    private Button close;
    /**
     * Set on the first full password and cleared only by the handler, so any further full-password
     * events in between send nothing.
     */
    private boolean isOrdering = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GBUtils.getResId(this, "R.layout.qg_fragment_sdkcoins_pay_layout"));
        amountText = findViewById(GBUtils.getResId(this, "R.id.qg_sdkcoins_amount"));
        banlanceText = findViewById(GBUtils.getResId(this, "R.id.qg_sdkcoins_balance"));
        passWordEditText = findViewById(GBUtils.getResId(this, "R.id.qg_sdkcoins_edit"));
        forgetText = findViewById(GBUtils.getResId(this, "R.id.qg_sdkcoins_forgetPassword"));
        close = findViewById(GBUtils.getResId(this, "R.id.qg_sdkcoins_close"));
        String amount = getIntent().getStringExtra("amount");
        String banlance = getIntent().getStringExtra("banlance");
        // Both extras must be present for either to be shown; if one is missing, the layout's own
        // text stays in both views.
        if (amount != null && banlance != null) {
            amountText.setText(amount);
            banlanceText.setText("余额(" + banlance + ")");
        }

        passWordEditText.setOnPasswordFullListener(new PassWordEditText.PasswordFullListener() {
            @Override
            public void passwordFull(final String text) {
                if (!isOrdering) {
                    isOrdering = true;
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The params extra must be a JSON object string; if it is missing or
                        // invalid, the constructor throws, the catch below logs it, and nothing is
                        // sent.
                        JSONObject params = new JSONObject(getIntent().getStringExtra("params"));
                        // The digits are sent only as the MD5 digest that GBUtils computes, under
                        // the key payPass.
                        params.put("payPass", GBUtils.getInstance().getMD5Str(text));
                        jsonObject.put("action", "completePayPassword");
                        jsonObject.put("params", params);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GBUtils.getInstance().callJsFunc(jsonObject);
                            }
                        });
                        // The field is cleared and the activity finished straight after the call
                        // is posted, without waiting for any reply.
                        passWordEditText.setText("");
                        finish();
                    } catch (Exception e) {
                        Log.e("gamebox", "Password full erro:" + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void passwordChanged(String password) {
            }
        });
        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The forgot-password link does not open a recovery flow here; it reports
                    // payCancel and closes the pad.
                    jsonObject.put("action", "payCancel");
                    GBUtils.getInstance().callJsFunc(jsonObject);
                    passWordEditText.setText("");
                } catch (Exception e) {
                    Log.e("gamebox", "payCancel erro:" + e.toString());
                    e.printStackTrace();
                }
                finish();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("action", "closePayPassWindow");
                    GBUtils.getInstance().callJsFunc(jsonObject);
                    passWordEditText.setText("");
                } catch (Exception e) {
                    Log.e("gamebox", "setPayPass erro:" + e.toString());
                    e.printStackTrace();
                }
                finish();
            }
        });
        // Entry is limited to digits, at most six of them, matching the six-digit pad.
        passWordEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        passWordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});//最大输入长度
        passWordEditText.setFocusable(true);//下面几个属性要设置触发EditText，否则弹不出软键盘
        passWordEditText.setFocusableInTouchMode(true);//下面几个属性要设置触发EditText，否则弹不出软键盘
        passWordEditText.requestFocus();//下面几个属性要设置触发EditText，否则弹不出软键盘
        InputMethodManager inputManager = (InputMethodManager) passWordEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput, showSoftInput and the always-visible soft input mode together make the
        // keyboard open as soon as the screen appears.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        inputManager.showSoftInput(passWordEditText, 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the pad can only be left through its own
        // buttons, a full password or the handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Message 1 closes the screen and allows submission again; message 2 keeps it open, allows
     * submission again and clears the digits for another try. Any other code is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    finish();
                    isOrdering = false;
                    break;
                case 2:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isOrdering = false;
                            passWordEditText.setText("");
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    };
}
