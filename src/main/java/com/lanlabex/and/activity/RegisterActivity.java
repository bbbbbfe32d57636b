/*
 * Shows an account-and-password registration screen and sends the sign-up request. onCreate makes
 * the window edge-to-edge and reads the stored auth token and theme colour, then wires the fields.
 * Three text watchers keep the submit button enabled only while every field has at least six
 * characters, and the check boxes switch password masking and themed icons. Tapping submit runs
 * register, which checks the input in a fixed order and calls NetUtil.RegisterByUser. On a
 * successful reply it hands the returned data to MainActivity as a JS call and finishes both this
 * screen and LoginActivity.
 */
package com.lanlabex.and.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bytedance.applog.game.GameReportHelper;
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
 * Serves as the click listener for the back link, submit button, agreement row and close icon, and
 * as the checked-change listener for all three check boxes, dispatching on view id in each case.
 */
public class RegisterActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private EditText etUserName;
    private EditText etPassword;
    private EditText etPasswordRep;
    private CheckBox cbShowHidePasswordRep;
    private CheckBox cbShowHidePassword;
    private CheckBox cbAgreement;
    /**
     * Drawable for a password toggle in its visible state, picked from the stored theme in
     * initView; the masked state uses icon_hide_password for both toggles.
     */
    private int cbPasswordResource;
    /**
     * Drawable for the checked agreement box, themed the same way; the unchecked state uses a
     * fixed icon.
     */
    private int mAgreementTheme;
    private TextWatcher userNameWatcher;
    private TextWatcher passwordWatcher;
    private TextWatcher passwordRepWatcher;
    private TextView tvSubmitRegister;
    /**
     * Read once in initData and passed unchanged as an argument of the register request.
     */
    private String authToken;
    /**
     * Colour for the two policy links, read with Color.parseColor, so the stored value must be in
     * a format that method accepts, such as #RRGGBB.
     */
    private String themeColor;
    private ImageView ivClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GBUtils.getResId(this, "R.layout.activity_register"));
        reSetStatusBar();
        // initData must run before initView, because initView parses themeColor; the layout must
        // already be set so the findViewById calls resolve.
        initData();
        initView();
    }

    private void initData() {
        authToken = GBUtils.getString(this, "authToken");
        themeColor = GBUtils.getString(this, "themecolor");
    }

    private void initView() {
        TextView tvBackLogin = findViewById(R.id.tv_back_login);
        tvSubmitRegister = findViewById(R.id.tv_submit_register);
        etUserName = findViewById(R.id.et_user_name);
        etPassword = findViewById(R.id.et_password);
        etPasswordRep = findViewById(R.id.et_password_rep);
        cbShowHidePasswordRep = findViewById(R.id.cb_show_hide_password_rep);
        cbShowHidePassword = findViewById(R.id.cb_show_hide_password);
        cbAgreement = findViewById(R.id.cb_agreement);
        TextView tvPrivace = findViewById(R.id.tv_privace);
        RelativeLayout rlTitle = findViewById(com.qk.custom.R.id.rl_title);
        LinearLayout llCb = findViewById(R.id.ll_cb);
        ivClose = findViewById(R.id.iv_close);
        // The top padding equals the status bar height, so the title row sits below the
        // transparent status bar set up by reSetStatusBar; if the reflective lookup fails the
        // padding is 0.
        rlTitle.setPadding(GBUtils.dp2px(this, 15), getStatusBarHeight(), 0, 0);
        tvBackLogin.setOnClickListener(this);
        tvSubmitRegister.setOnClickListener(this);
        // Starts disabled; only the text watchers enable it.
        tvSubmitRegister.setEnabled(false);
        // Both toggles are unchecked before their listeners are attached, so these calls do not
        // run onCheckedChanged, and the fields keep the layout's initial masking.
        cbShowHidePassword.setChecked(false);
        cbShowHidePasswordRep.setChecked(false);
        cbShowHidePassword.setOnCheckedChangeListener(this);
        cbShowHidePasswordRep.setOnCheckedChangeListener(this);
        cbAgreement.setOnCheckedChangeListener(this);
        ivClose.setOnClickListener(this);
        llCb.setOnClickListener(this);
        addUnderLine(tvBackLogin);
        addEditTextChange();
        addEditTextPassWordChange();
        addEditTextPasswordRepChange();
        // Each field gets its own watcher, but all three test the same condition over all three
        // fields, so typing in any one re-checks the whole form.
        etUserName.addTextChangedListener(userNameWatcher);
        etPassword.addTextChangedListener(passwordWatcher);
        etPasswordRep.addTextChangedListener(passwordRepWatcher);
        // register hides the cursors after a submit, and touching a field shows its cursor again;
        // returning false leaves the touch to the EditText's normal handling, so focus and caret
        // placement still work.
        etUserName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                etUserName.setCursorVisible(true);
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
        // The stored theme must be a decimal integer string for parseInt; 0 to 4 select blue,
        // purple, green, black and red, and any other number, such as 5 or -1, falls through to
        // orange in all three lookups below.
        int theme = Integer.parseInt(GBUtils.getString(this, "theme"));
        cbPasswordResource = theme == 0 ? R.drawable.icon_show_password_blue
                : theme == 1 ? R.drawable.icon_show_password_purple
                : theme == 2 ? R.drawable.icon_show_password_green
                : theme == 3 ? R.drawable.icon_show_password_black
                : theme == 4 ? R.drawable.icon_show_password_red
                : R.drawable.icon_show_password_orange;
        int themeId = theme == 0 ? R.drawable.selector_button_login_blue
                : theme == 1 ? R.drawable.selector_button_login_purple
                : theme == 2 ? R.drawable.selector_button_login_green
                : theme == 3 ? R.drawable.selector_button_login_black
                : theme == 4 ? R.drawable.selector_button_login_red
                : R.drawable.selector_button_login_orange;
        mAgreementTheme = theme == 0 ? R.drawable.icon_onekey_login_checked_blue
                : theme == 1 ? R.drawable.icon_onekey_login_checked_purple
                : theme == 2 ? R.drawable.icon_onekey_login_checked_green
                : theme == 3 ? R.drawable.icon_onekey_login_checked_black
                : theme == 4 ? R.drawable.icon_onekey_login_checked_red
                : R.drawable.icon_onekey_login_checked_orange;
        tvSubmitRegister.setBackgroundResource(themeId);
        // 利用SpannableStringBuilder构建器及setSpan()的方法进行合并与附加
        SpannableStringBuilder ssb = new SpannableStringBuilder("我已阅读并同意《隐私政策》与《用户协议》");
        // Both spans open WebViewActivity with a url extra of "-2" or "-1" and a page title;
        // WebViewActivity decides what those values load.
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
                intent.putExtra("url", "-2");
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
            }
        };
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
                intent.putExtra("url", "-1");
                intent.putExtra("title", "用户协议");
                startActivity(intent);
            }
        };
        // The offsets are hard-coded character indices into the sentence above, with an exclusive
        // end. The privacy title's opening bracket is index 7 and its closing bracket index 12, so
        // 7..13 covers it exactly; 与 is index 13, and 14..20 covers the agreement title up to the
        // sentence length of 20. Changing the sentence means recomputing all six ranges.
        ssb.setSpan(privacySpan, 7, 13, 0);  //《隐私政策》
        ssb.setSpan(agreementSpan, 14, 20, 0);  //《用户协议》
        // LoginActivity.NoUnderlineSpan is applied over the same two ranges as the clickable
        // spans.
        ssb.setSpan(new LoginActivity.NoUnderlineSpan(), 7, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new LoginActivity.NoUnderlineSpan(), 14, 20, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // 设置文字的前景色,，即字体颜色
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor(themeColor)), 7, 13, 0);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor(themeColor)), 14, 20, 0);
        // LinkMovementMethod is what routes taps to the ClickableSpans; a TextView without it
        // ignores taps on them. The transparent highlight colour keeps a tapped link from being
        // shaded.
        tvPrivace.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivace.setHighlightColor(ContextCompat.getColor(this, com.qk.custom.R.color.transparent));
        // ui绑定ssb
        tvPrivace.setText(ssb);
        etUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        etPasswordRep.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }

    /**
     * Sets the back-to-login link text to 返回登录, underlined along its whole length, replacing any
     * text the layout gave the view.
     */
    private void addUnderLine(TextView actionRegister) {
        SpannableString spannableString = new SpannableString("返回登录");
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        actionRegister.setText(spannableString);
    }

    private void addEditTextChange() {
        userNameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // length() > 5 means at least six characters in each field, so a five-character
                // username keeps the button disabled even when both passwords are long enough.
                // This only gates the button; register still runs its own checks.
                tvSubmitRegister.setEnabled(etUserName.getText().toString().length() > 5
                        && etPassword.getText().toString().length() > 5
                        && etPasswordRep.getText().toString().length() > 5);

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
    }


    private void addEditTextPassWordChange() {
        passwordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same rule as the username watcher, evaluated again whenever the password
                // changes.
                tvSubmitRegister.setEnabled(etUserName.getText().toString().length() > 5
                        && etPassword.getText().toString().length() > 5
                        && etPasswordRep.getText().toString().length() > 5);

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
    }

    private void addEditTextPasswordRepChange() {
        passwordRepWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same rule again, evaluated whenever the repeated password changes.
                tvSubmitRegister.setEnabled(etUserName.getText().toString().length() > 5
                        && etPassword.getText().toString().length() > 5
                        && etPasswordRep.getText().toString().length() > 5);

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
    }

    /**
     * 9.0后设置刘海参数
     */
    public void reSetStatusBar() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
        getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Window window = getWindow();
        // These layout flags let content extend under the status and navigation bars and hide the
        // navigation bar. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to
        // take effect, which here makes the status bar transparent.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // Display cutout modes exist from API 28; SHORT_EDGES lets the window draw into a cutout
        // on the short edges of the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onClick(View view) {
        // The ids are tested with separate ifs, and a view matches at most one of them. The back
        // link and the close icon both just finish this activity.
        if (view.getId() == R.id.tv_back_login) {
            finish();
        }
        if (view.getId() == R.id.tv_submit_register) {
            register(etUserName.getText().toString(), etPassword.getText().toString(), etPasswordRep.getText().toString());
        }
        if (view.getId() == R.id.ll_cb) {
            // Flipping the box fires onCheckedChanged, which swaps the agreement icon, so tapping
            // anywhere on the row works like tapping the box.
            cbAgreement.setChecked(!cbAgreement.isChecked());
        }
        if (view.getId() == R.id.iv_close) {
            finish();
        }
    }

    /**
     * Validation stops at the first failing rule and shows one toast for it. The order is username
     * present, password present, password at least 6 long, repeat present, letter-and-digit
     * pattern, passwords equal, agreement checked. The request is sent only when every rule
     * passes.
     */
    private void register(String username, String password, String passwordRep) {
        // Cursors and keyboard are hidden before validating, so they stay hidden even when a rule
        // fails and a toast is shown.
        etUserName.setCursorVisible(false);
        etPassword.setCursorVisible(false);
        etPasswordRep.setCursorVisible(false);
        // 隐藏键盘
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, "请输入账号名称", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
            return;
        }
        if (password.length() < 6) {
            Toast.makeText(this, "密码需要6-20位数字+字母", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(passwordRep)) {
            Toast.makeText(this, "请重复输入密码", Toast.LENGTH_LONG).show();
            return;
        }
        // Pattern.matches must match the whole string. The first alternative needs a letter
        // followed later by a run of digits at the very end; the second needs a digit followed
        // later by a letter. For example, abc123 matches the first and 1a2b the second, while
        // abcdef and 123456 match neither.
        if (!Pattern.matches(".*[a-zA-Z].*\\d+|.*\\d+.*[a-zA-Z].*", password)) {
            Toast.makeText(this, "密码需要6-20位数字+字母", Toast.LENGTH_LONG).show();
            return;
        }
        if (!password.equals(passwordRep)) {
            Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
            return;
        }
        if (!cbAgreement.isChecked()) {
            Toast.makeText(this, "请先阅读隐私政策和用户协议", Toast.LENGTH_LONG).show();
            return;
        }
        // The first argument is the literal 1 as a string; the device id, the stored token and the
        // product and channel ids from Constant go along with the typed credentials.
        NetUtil.RegisterByUser(this, String.valueOf(1), QGSdkUtils.getDeviceID(this), authToken, Constant.PRODUCT_ID, username, password, Constant.CHANNEL_ID, new QGCallBack() {
            @Override
            public void onSuccess(String s) {
                Log.e("registerUser", s);
                // Clearing focus touches views, so it is posted to the UI thread, whichever thread
                // delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        etUserName.clearFocus();
                        etPassword.clearFocus();
                        etPasswordRep.clearFocus();
                    }
                });
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Success is decided by the status field's string form equalling true; any
                    // other value shows the server's message field in a toast.
                    if (jsonObject.getString("status").equals("true")) {
                        //注册成功
                        GameReportHelper.onEventRegister("user_login", true);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject params = new JSONObject();
                        JSONObject jsCall = new JSONObject();
                        jsCall.put("action", "accountPasswordRegister");
                        params.put("data", data);
                        jsCall.put("params", params);
                        // With no appId extra, the JS call goes directly to the MainActivity
                        // instance returned by getActivity. With an appId, the payload is stored
                        // under LoginData and a new MainActivity is started with that appId.
                        String appId = getIntent().getStringExtra("appId");
                        if (TextUtils.isEmpty(appId)) {
                            MainActivity.getActivity().callJsFunc(jsCall);
                        } else {
                            GBUtils.saveString(RegisterActivity.this, "LoginData", jsCall.toString());
                            Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                            intent.putExtra("appId", appId);
                            startActivity(intent);
                        }
                        // The LoginActivity instance is finished along with this one, so neither
                        // login nor register stays on the back stack after a successful sign-up.
                        LoginActivity.getActivity().finish();
                        finish();
                    } else {
                        String message = jsonObject.getString("message");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed goes through onFailed, so it shows the same
                    // network error toast as a failed request.
                    onFailed(e.toString());
                }
            }

            @Override
            public void onFailed(String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RegisterActivity.this, "网络异常，请检查您的网络环境", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // The InitData overload of QGCallBack is left empty here.
            @Override
            public void onSuccess(InitData initData) {

            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton.getId() == R.id.cb_show_hide_password) {
            if (b) {
                cbShowHidePassword.setBackgroundResource(cbPasswordResource);
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                cbShowHidePassword.setBackgroundResource(R.drawable.icon_hide_password);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // After the transformation is swapped, the field is redrawn and focused, and the caret
            // is moved to the end of its text so typing continues after the last character.
            etPassword.postInvalidate();
            etPassword.requestFocus();
            etPassword.setSelection(etPassword.getText().toString().length());
        }
        if (compoundButton.getId() == R.id.cb_show_hide_password_rep) {
            if (b) {
                cbShowHidePasswordRep.setBackgroundResource(cbPasswordResource);
                etPasswordRep.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                cbShowHidePasswordRep.setBackgroundResource(R.drawable.icon_hide_password);
                etPasswordRep.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            etPasswordRep.postInvalidate();
            etPasswordRep.requestFocus();
            etPasswordRep.setSelection(etPasswordRep.getText().toString().length());
        }
        if (compoundButton.getId() == R.id.cb_agreement) {
            if (b) {
                // The agreement box shows its checked state only through its background drawable.
                cbAgreement.setBackgroundResource(mAgreementTheme);
            } else {
                cbAgreement.setBackgroundResource(R.drawable.icon_onekey_login_privacy_uncheck);
            }
        }
    }

    /**
     * Reads the status_bar_height dimension from com.android.internal.R$dimen by reflection and
     * converts it to pixels. Any exception, such as the class or field not being found, is printed
     * and 0 is returned.
     */
    private int getStatusBarHeight() {
        int result = 0;
        try {
            //获取status_bar_height资源的ID
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = (Integer) field.get(o);
            result = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
