/*
 * Runs the reset-password screen: the user types a phone number, asks for an SMS code, then enters
 * the code and a new password twice and submits. Text watchers gate the two buttons: the send-code
 * button needs an 11-character phone, and the submit button needs at least six characters in each
 * of the code, password and repeat fields. sendCode and submitRestPassword post to the server
 * through NetUtil with callbacks that can arrive off the UI thread, so every view change inside
 * them is posted back with runOnUiThread. A successful send reply starts countDown, and its timer
 * is the shared state that lets a refusal end the wait early.
 */
package com.lanlabex.and.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlabex.and.Constant;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.and.utils.NetUtil;
import com.lanlabex.and.utils.QGSdkUtils;
import com.lanlabex.app.R;
import com.quicksdk.net.InitData;
import com.quicksdk.net.QGCallBack;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click handler for the send, submit, back and close views, and as the
 * checked-change handler for both show-password boxes.
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView tvRestPassword;
    private EditText etPhone;
    private EditText etCode;
    private EditText etPassword;
    private EditText etPasswordRep;
    private TextView tvBackLogin;
    private CheckBox cbShowHidePasswordRep;
    private CheckBox cbShowHidePassword;
    private TextView tvSendCode;
    /**
     * Assigned only in countDown, so it stays null until the first send-code reply has started a
     * countdown.
     */
    private CountDownTimer countDownTimer;
    /**
     * Read once in initData and sent with both the code request and the reset request.
     */
    private String authToken;
    /**
     * Drawable shown on a show-password box while it is checked, chosen from the theme in
     * initView.
     */
    private int resource;
    private boolean sendCodeDisabled =false;
    private ImageView ivClose;
    private TextWatcher phoneWatcher;
    private int mAgreementTheme;
    private TextWatcher codeWatcher;
    private TextWatcher passwordRepWatcher;
    private TextWatcher passwordWatcher;
    /**
     * Theme color string from storage, parsed with Color.parseColor each time the send-code button
     * becomes active; a string parseColor cannot read makes it throw.
     */
    private String themeColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GBUtils.getResId(this, "R.layout.activity_forget_password"));
        // reSetStatusBar runs before initView because it lays the window out behind the status
        // bar, and initView then pads the title bar by that bar's height.
        reSetStatusBar();
        initView();
        initData();
    }

    private void initData() {
        authToken = GBUtils.getString(this, "authToken");
    }

    private void initView() {
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        etPassword = findViewById(R.id.et_password);
        etPasswordRep = findViewById(R.id.et_password_rep);
        cbShowHidePasswordRep = findViewById(R.id.cb_show_hide_password_rep);
        cbShowHidePassword = findViewById(R.id.cb_show_hide_password);
        tvBackLogin = findViewById(R.id.tv_back_login);
        tvSendCode = findViewById(R.id.tv_send_code);
        tvRestPassword = findViewById(R.id.tv_submit_reset_password);
        ivClose = findViewById(R.id.iv_close);
        // The title bar sits under the transparent status bar, so its top padding is the bar
        // height (0 if the lookup fails) and its left padding is 15 dp.
        RelativeLayout relativeLayout = findViewById(com.qk.custom.R.id.rl_title);
        relativeLayout.setPadding(GBUtils.dp2px(this,15.0F),getStatusBarHeight(),0,0);


        addUnderLine(tvBackLogin);
        tvSendCode.setOnClickListener(this);
        tvBackLogin.setOnClickListener(this);
        tvRestPassword.setOnClickListener(this);
        // Both boxes start unchecked to match the masked fields; the listeners are attached
        // afterwards, so these calls do not reach onCheckedChanged.
        cbShowHidePassword.setChecked(false);
        cbShowHidePasswordRep.setChecked(false);
        cbShowHidePassword.setOnCheckedChangeListener(this);
        cbShowHidePasswordRep.setOnCheckedChangeListener(this);
        ivClose.setOnClickListener(this);

        // The stored theme must be a number string or parseInt throws. The values 0 to 4 pick
        // blue, purple, green, black and red, and any other value falls to orange, with the same
        // mapping for all three drawables below.
        int theme = Integer.parseInt(GBUtils.getString(this, "theme"));
        themeColor = GBUtils.getString(ForgetPasswordActivity.this, "themecolor");
        tvSendCode.setTextColor(Color.parseColor(themeColor));
        resource = theme == 0 ?
                R.drawable.icon_show_password_blue :
                theme == 1 ?
                        R.drawable.icon_show_password_purple :
                        theme == 2 ?
                                R.drawable.icon_show_password_green :
                                theme == 3 ?
                                        R.drawable.icon_show_password_black :
                                        theme == 4 ?
                                                R.drawable.icon_show_password_red :
                                                R.drawable.icon_show_password_orange;
        int submitBackground = theme == 0 ?
                R.drawable.selector_button_login_blue :
                theme == 1 ?
                       R.drawable.selector_button_login_purple :
                        theme == 2 ?
                                R.drawable.selector_button_login_green :
                                theme == 3 ?
                                        R.drawable.selector_button_login_black :
                                        theme == 4 ?
                                                R.drawable.selector_button_login_red :
                                                R.drawable.selector_button_login_orange;
        mAgreementTheme = theme == 0 ?
                R.drawable.icon_onekey_login_checked_blue :
                theme == 1 ?
                        R.drawable.icon_onekey_login_checked_purple :
                        theme == 2 ?
                                R.drawable.icon_onekey_login_checked_green :
                                theme == 3 ?
                                        R.drawable.icon_onekey_login_checked_black :
                                        theme == 4 ?
                                                R.drawable.icon_onekey_login_checked_red :
                                                R.drawable.icon_onekey_login_checked_orange;
        // The send-code button starts disabled and grey, overriding the theme color set above,
        // until the phone watcher sees 11 characters.
        tvSendCode.setEnabled(false);
        tvSendCode.setTextColor(Color.parseColor("#D2D2D2"));
        tvRestPassword.setBackgroundResource(submitBackground);
        // Submit starts disabled; only the three field watchers enable it.
        tvRestPassword.setEnabled(false);
        // These builders only create the watcher objects; they take effect once added to the
        // fields just below.
        addEditTextChange();
        addEditTextCodeChange();
        addEditTextPassWordChange();
        addEditTextPasswordRepChange();
        etCode.addTextChangedListener(codeWatcher);
        etPasswordRep.addTextChangedListener(passwordRepWatcher);
        etPassword.addTextChangedListener(passwordWatcher);
        etPhone.addTextChangedListener(phoneWatcher);
        // Each touch listener shows the cursor again after a submit has hidden it, and returns
        // false so the field still handles the touch itself for focus and cursor placement.
        etPhone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etPhone.setCursorVisible(true);
                return false;
            }
        });
        etCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etCode.setCursorVisible(true);
                return false;
            }
        });
        etPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etPassword.setCursorVisible(true);
                return false;
            }
        });
        etPasswordRep.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etPasswordRep.setCursorVisible(true);
                return false;
            }
        });

    }



    /**
     * Makes the window draw edge to edge: the status bar becomes transparent with content laid out
     * behind it, and the navigation bar is black and hidden. The fullscreen flag is cleared, then
     * added again before the system UI flags are set.
     */
    public void reSetStatusBar() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attributes);
        getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Window window = getWindow();
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.getDecorView().setSystemUiVisibility(visibility);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // From Android P on, the layout may also extend into a display cutout on the short edges
        // of the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Replaces whatever text the view had with the fixed back-to-login label, underlined over its
     * full length.
     */
    private void addUnderLine(TextView tvSignUp) {
        String text = "返回登录";
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvSignUp.setText(spannableString);


    }
    private void addEditTextChange() {
        phoneWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a length of exactly 11 enables the button in the theme color; any other
                // length, such as 10 characters, greys it out and disables it.
                if (s.length() == 11) {
                    tvSendCode.setEnabled(true);
                    tvSendCode.setTextColor(Color.parseColor(themeColor));
                } else {
                    tvSendCode.setEnabled(false);
                    tvSendCode.setTextColor(Color.parseColor("#D2D2D2"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }
    private void addEditTextCodeChange() {
        codeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabled only while the code, password and repeat fields each hold at least 6
                // characters; the phone field is not part of this check. All three watchers
                // recompute this condition from the live text, so typing in any one of them
                // re-evaluates all three.
                tvRestPassword.setEnabled(etCode.getText().toString().length() > 5 && etPassword.getText().toString().length() > 5&& etPasswordRep.getText().toString().length() > 5);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }
    private void addEditTextPassWordChange() {
        passwordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same condition as the code watcher, rerun when the password changes.
                tvRestPassword.setEnabled(etCode.getText().toString().length() > 5 && etPassword.getText().toString().length() > 5&& etPasswordRep.getText().toString().length() > 5);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }
    private void addEditTextPasswordRepChange() {
        passwordRepWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same condition again, rerun when the repeated password changes.
                tvRestPassword.setEnabled(etCode.getText().toString().length() > 5 && etPassword.getText().toString().length() > 5&& etPasswordRep.getText().toString().length() > 5);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Disables the button before the request, so repeated taps cannot send twice. onFailed (no
     * reply, or one that is not the server's JSON) gives it back.
     */
    private void sendCode() {
        tvSendCode.setText("正在发送");
        tvSendCode.setTextColor(Color.parseColor("#D2D2D2"));
        tvSendCode.setEnabled(false);
        // onSuccess starts the countdown, and onFailed puts the label and color back. The phone
        // sent is the raw field text, which had 11 characters when the button was pressed, since
        // the button is enabled only then.
        NetUtil.sendPhoneCode(this,
                String.valueOf(1),
                QGSdkUtils.getDeviceID(this),
                authToken,
                Constant.PRODUCT_ID,
                etPhone.getText().toString(),
                Constant.CHANNEL_ID,
                "4",
                new QGCallBack(){

                    @Override
                    public void onSuccess(InitData initData) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        // The countdown starts on any successful reply; a refusal ends it below.
                        // CountDownTimer is created on the UI thread so that its ticks run there.
                        ForgetPasswordActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                countDown();
                            }
                        });

                        Log.e("sendcode", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            ForgetPasswordActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The status is compared as the string "true"; any other
                                    // value, such as "false", counts as a refusal.
                                    if (status.equals("true")){
                                        Toast.makeText(ForgetPasswordActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                                    }else{
                                        // When the server refuses, the countdown ends at once
                                        // and the button comes back.
                                        countDownTimer.onFinish();
                                        // On a refusal the toast shows the server's own message
                                        // text.
                                        Toast.makeText(ForgetPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            // A reply without "status" or "message", or with malformed JSON,
                            // ends the countdown and counts as a failure.
                            countDownTimer.cancel();
                            onFailed(e.toString());
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        Log.e("sendCode","failed"+error);
                        ForgetPasswordActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Resets the label, color and enabled state at once, so the user
                                // can retry with no wait.
                                tvSendCode.setText("发送验证码");
                                tvSendCode.setEnabled(true);
                                tvSendCode.setTextColor(Color.parseColor(themeColor));
                                Toast.makeText(ForgetPasswordActivity.this, "网络异常，请检查您的网络环境", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_send_code) {
            sendCode();
        }
        if (v.getId() == R.id.tv_submit_reset_password) {
            submitRestPassword();
        }
        // Back-to-login and the close icon both only call finish().
        if (v.getId() == R.id.tv_back_login) {
            finish();
        }
        if (v.getId() == R.id.iv_close) {
            finish();
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: empty phone, empty
     * code, empty password, password shorter than 6, password not matching the letter-and-digit
     * pattern, empty repeat, then repeat not equal. Only the minimum length of 6 is checked here.
     */
    private void submitRestPassword() {
        if (TextUtils.isEmpty(etPhone.getText().toString())) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(etCode.getText().toString())) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(etPassword.getText().toString())) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
            return;
        }
        if (etPassword.getText().toString().length() < 6) {
            Toast.makeText(this, "密码需要6-20位数字+字母", Toast.LENGTH_LONG).show();
            return;
        }
        // Pattern.matches needs the whole text to match one branch: the first needs a letter and
        // then digits at the very end, the second needs a digit followed later by a letter. So
        // "abc123" passes by the first branch, "1abc" and "a1b" pass by the second, and "abcdef"
        // and "123456" fail. "a1!" also fails, since it neither ends in a digit nor has a letter
        // after its digit.
        String regex = ".*[a-zA-Z].*\\d+|.*\\d+.*[a-zA-Z].*";
        boolean match = Pattern.matches(regex,etPassword.getText().toString());
        if (!match)
        {
            Toast.makeText(this, "密码需要6-20位数字+字母", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(etPasswordRep.getText().toString())) {
            Toast.makeText(this, "请重复输入密码", Toast.LENGTH_LONG).show();
            return;
        }
        if (!etPassword.getText().toString().equals(etPasswordRep.getText().toString()))
        {
            Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        // Cursors are hidden while the request is out; the touch listeners show them again.
        etPhone.setCursorVisible(false);
        etCode.setCursorVisible(false);
        etPassword.setCursorVisible(false);
        etPasswordRep.setCursorVisible(false);
        // Sends the phone, code and new password; the repeat field is only compared locally.
        NetUtil.forgetPassword(this, String.valueOf(1), QGSdkUtils.getDeviceID(this),
                authToken,
                Constant.PRODUCT_ID,
                etPhone.getText().toString(),
                etCode.getText().toString(),
                Constant.CHANNEL_ID,

                etPassword.getText().toString(), new QGCallBack() {
                    @Override
                    public void onSuccess(InitData initData) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.e("resetPassword",s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            // On success all four fields are cleared, and through the watchers
                            // this disables both the submit and the send-code buttons again,
                            // because a phone length of 0 is not 11.
                            if (status.equals("true")) {
                                ForgetPasswordActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ForgetPasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                                        etPhone.setText("");
                                        etCode.setText("");
                                        etPassword.setText("");
                                        etPasswordRep.setText("");
                                    }
                                });

                            }else{
                                // A refusal shows the server's message and leaves the fields as
                                // they were.
                                ForgetPasswordActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ForgetPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing key ends with the same network-error
                            // toast as a failed request.
                            onFailed(e.toString());
                        }
                    }

                    @Override
                    public void onFailed(String s) {
                        ForgetPasswordActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ForgetPasswordActivity.this, "网络异常，请检查您的网络环境", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    /**
     * Called on the UI thread from the send-code reply; each call assigns a new timer to
     * countDownTimer, and the refusal path in sendCode stops it.
     */
    private void countDown(){
        // With a 59000 ms total and 1000 ms interval, the first tick shows about 58 or 59 seconds.
        // The last tick shows 1 second; onFinish then runs the 0-second tick, which restores the button.
        long millisInFuture = 59000; //59秒
        long countDownInterval = 1000; //1秒
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 58400 ms left gives 58.
                long last_seconds = millisUntilFinished / 1000;
                // Positive seconds show the countdown label. The 0 branch is reached through the
                // onTick(0) call in onFinish, including when a refusal calls onFinish directly.
                if (last_seconds > 0) {
                    tvSendCode.setText(last_seconds +"秒后重试");
                } else {
                    // The button is re-enabled when seconds reach 0 (onFinish).
                    if (sendCodeDisabled) {
                        // With sendCodeDisabled set, the label resets but the button stays
                        // disabled and keeps its grey color.
                        tvSendCode.setEnabled(false);
                        tvSendCode.setText("发送验证码");
                    }else{
                        tvSendCode.setText("发送验证码");
                        tvSendCode.setEnabled(true);
                        tvSendCode.setTextColor(Color.parseColor(themeColor));

                    }
                }
            }

            @Override
            public void onFinish() {
                // onTick(0) reuses the reset branch. cancel() then stops the timer, which matters
                // when the refusal path calls onFinish while ticks are still scheduled.
                onTick(0);
                countDownTimer.cancel();
            }
        };
        countDownTimer.start();
    }

    /**
     * Both show-password boxes are handled the same way and told apart by view id.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cb_show_hide_password) {
            // Checked shows plain text with the theme icon; unchecked masks the text with the hide
            // icon.
            if (isChecked) {
                cbShowHidePassword.setBackgroundResource(resource);
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                cbShowHidePassword.setBackgroundResource(R.drawable.icon_hide_password);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // After the transformation changes, the field is redrawn and focused, and its cursor
            // moves to the end so typing continues after the last character.
            etPassword.postInvalidate();
            etPassword.requestFocus();
            etPassword.setSelection(etPassword.getText().toString().length());
        }
        if (buttonView.getId() == R.id.cb_show_hide_password_rep) {
            if (isChecked) {
                cbShowHidePasswordRep.setBackgroundResource(resource);
                etPasswordRep.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                cbShowHidePasswordRep.setBackgroundResource(R.drawable.icon_hide_password);
                etPasswordRep.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            etPasswordRep.postInvalidate();
            etPasswordRep.requestFocus();
            etPasswordRep.setSelection(etPasswordRep.getText().toString().length());
        }
    }

    // Reads the system status bar height through the internal dimen resources
    private int getStatusBarHeight() {
        // Stays 0 when the reflective lookup throws, for example if the internal class or field is
        // missing; the title padding is then 0.
        int result = 0;
        try {
            Class c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = (int) field.get(o);
            result = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();

        }
        return result;
    }
}
