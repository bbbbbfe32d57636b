/*
 * Runs the app's sign-in screen, offering password login, SMS-code login and a one-tap
 * phone-number login, and hands each successful result back to MainActivity. onCreate reads stored
 * preferences and intent extras in initData, then initView wires the listeners, applies the theme
 * and shows the mode chosen by mainLoginType. Password and SMS logins go through NetUtil
 * callbacks, while the one-tap path runs sdkInit, oneKeyLogin, the token listener, thridLogin and
 * autoLogin in that order. Every success wraps the server's data object in a JS-call JSON, then
 * either calls MainActivity directly or, when appId is set, saves it as LoginData and starts
 * MainActivity, and finally finishes.
 */
package com.lanlabex.and.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.game.GameReportHelper;
import com.google.gson.Gson;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.lanlabex.and.Constant;
import com.lanlabex.and.QuickJsInterface;
import com.lanlabex.and.config.BaseUIConfig;
import com.lanlabex.and.data.LoginUserData;
import com.lanlabex.and.dialog.BaseDialog;
import com.lanlabex.and.dialog.WaitDialog;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.and.utils.NetUtil;
import com.lanlabex.and.utils.QGSdkUtils;
import com.lanlabex.and.view.spinner.NiceSpinner;
import com.lanlabex.app.R;
import com.quicksdk.entity.QGUserInfo;
import com.quicksdk.net.DataManager;
import com.quicksdk.net.HttpRequest;
import com.quicksdk.net.InitData;
import com.quicksdk.net.QGCallBack;
import com.quicksdk.net.QGParameter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private TextView tvSwitchLoginType;//切换登录方式
    private TextView tvSubmitLogin;//登录按钮
    /**
     * Holds "2" for SMS-code mode; any other value, including null when the extra is absent, is
     * treated as password mode by setSwitchText.
     */
    private String mainLoginType = "0";//登录方式，2为短信
    private View view3;//一键登录与短信登录竖线
    private String from;
    private TextView rlRegister;//底部短信注册
    private EditText etPhoneNo, etPhoneUser, etCode, etPassword;//手机号，手机验证码，用户名，密码
    private LinearLayout rlQuickRegister;//快速注册
    private TextView tvSendCode;//发送验证码
    private CheckBox cbShowHidePassword;//显示密码
    /**
     * Copied from the "isEum" intent extra; emulator checks in this class go through
     * QGSdkUtils.getIsEumlator instead.
     */
    private String isEum;
    private TextView tvOneKeyLogin;//一键登录
    private CheckBox cbAgreement;//选择协议
    /**
     * userName and password are captured when the password request is sent, so the success
     * callback saves the values that were submitted even if the fields change later.
     */
    private String userName, password, authToken, cps_id, loginTime, isLimited, appId;//用户名、密码、token、渠道id
    private String themeColor;
    private QuickJsInterface jsInfter;
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private TokenResultListener mTokenResultListener;
    private BaseUIConfig mUIConfig;
    private BaseDialog mWaitDialog;
    /**
     * Drawable for the checked show-password box, picked from the theme index in setTheme and
     * applied in onCheckedChanged.
     */
    private int cbPasswordResource;//密码显示样式
    private TextView tvPrivace;//隐私协议
    /**
     * Read from the "accountLgStatus" preference: 1 forces SMS mode and hides the switch button, 2
     * hides quick registration; 0 when the preference is empty.
     */
    private int accountLgStatus = 0;
    /**
     * Drawable for the checked agreement box, chosen in setTheme from the same theme index as the
     * button styles.
     */
    private int mAgreementTheme;

    /**
     * Seconds left on the SMS resend countdown, written on every tick; onClick reads it to restore
     * the countdown text after switching modes.
     */
    private int remainder = 0;
    private CountDownTimer countDownTimer;
    private boolean sendCodeDisabled = false;

    private LoginHistoryAdapter loginHistoryAdapter;
    private RecyclerView rvLoginHistory;
    /**
     * arrayList feeds the history popup and shrinks when entries are deleted; arrayList1 receives
     * the same parsed entries in initData.
     */
    private ArrayList<LoginUserData> arrayList, arrayList1;
    private RelativeLayout rlClosePop, rlPhoneNo;
    private PopupWindow popupWindow;
    private ScrollView svUserList;
    private JSONArray jsonArray;

    private JSONArray values;
    private TextWatcher phoneWatcher, passwordWatcher, codeWatcher;
    private NiceSpinner sp;
    /**
     * Screen coordinates of the phone-number row, captured when the popup is built and reused when
     * it is shown.
     */
    private int x, y;


    /**
     * Set to the newest instance in onCreate, so getActivity returns whichever login screen was
     * created last.
     */
    public static LoginActivity activity;

    /**
     * Order matters: reSetStatusBar adjusts the window before content is laid out, and initData
     * must fill mainLoginType, accountLgStatus and the saved accounts before initView reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(GBUtils.getResId(this, "R.layout.activity_login"));
        reSetStatusBar();
        initData();
        initView();


    }

    /**
     * Reads stored preferences and intent extras into fields that initView and the login calls use
     * later.
     */
    private void initData() {
        authToken = GBUtils.getString(this, "authToken");
        cps_id = GBUtils.getMetaData(this, "UMENG_CHANNEL");
        String lgStatus = GBUtils.getString(this, "accountLgStatus");
        if (!TextUtils.isEmpty(lgStatus)) {
            // A non-numeric stored value would make parseInt throw here and stop onCreate.
            accountLgStatus = Integer.parseInt(lgStatus);
        }
        Intent intent = getIntent();
        mainLoginType = intent.getStringExtra("mainLoginType");
        isEum = intent.getStringExtra("isEum");
        from = intent.getStringExtra("from");
        appId = intent.getStringExtra("appId");
        Log.d("accountLgStatus", appId + "");
        // Status 1 or an emulator overrides whatever mode the intent asked for and forces SMS
        // login.
        if (accountLgStatus == 1 || QGSdkUtils.getIsEumlator(this)) {
            mainLoginType = "2";
        }
        Log.d("mainLoginType", mainLoginType + "");
        loginTime = GBUtils.getString(this, "oneKeyLoginTime");
        isLimited = GBUtils.getString(this, "isLimited");
        String loginRecoder = GBUtils.getString(this, "loginRecoder");
        arrayList = new ArrayList<>();
        arrayList1 = new ArrayList<>();
        // The "loginRecoder" preference holds a JSON array; each element is read as a string and
        // parsed again as an object with userName and password keys.
        if (!TextUtils.isEmpty(loginRecoder)) {
            try {
                JSONArray jsonArray = new JSONArray(loginRecoder);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String recoderData = jsonArray.getString(i);
                    JSONObject recoderObject = new JSONObject(String.valueOf(recoderData));
                    LoginUserData loginUserData = new LoginUserData();
                    loginUserData.setUserName(recoderObject.getString("userName"));
                    loginUserData.setPassword(recoderObject.getString("password"));

                    arrayList1.add(loginUserData);
                    arrayList.add(loginUserData);

                }
            } catch (JSONException e) {
                // Malformed saved history is rethrown unchecked, so onCreate fails instead of
                // continuing with a partial list.
                throw new RuntimeException(e);
            }
        }
    }

    public static LoginActivity getActivity() {
        return activity;
    }

    /**
     * Binds the views, then applies the theme before setSwitchText and setPrivaceText because both
     * parse themeColor.
     */
    private void initView() {
        RelativeLayout rlRootView = findViewById(R.id.rl_root);
        rlRootView.setOnClickListener(this);
        TextView tvQuickRegister = findViewById(R.id.tv_quick_register);
        cbShowHidePassword = findViewById(R.id.cb_show_hide_password);
        rlRegister = findViewById(R.id.tv_register_desc);
        rlQuickRegister = findViewById(R.id.rl_quick_register);
        cbAgreement = findViewById(R.id.cb_agreement);
        tvSwitchLoginType = findViewById(R.id.tv_switch_login_type);
        view3 = findViewById(R.id.view_3);
        tvSubmitLogin = findViewById(R.id.tv_submit_login);
        tvSendCode = findViewById(R.id.tv_send_code);
        etPhoneNo = findViewById(R.id.et_phone_no);
        etPhoneUser = findViewById(R.id.et_phone_user);
        etCode = findViewById(R.id.et_code);
        etPassword = findViewById(R.id.et_password);
        tvOneKeyLogin = findViewById(R.id.tv_one_key_login);
        RelativeLayout rlTitle = findViewById(com.qk.custom.R.id.rl_title);
        ImageView tvGoBack = findViewById(R.id.iv_close);
        LinearLayout llCb = findViewById(R.id.ll_cb);
        rlClosePop = findViewById(R.id.rl_close_pop);
        sp = findViewById(R.id.nice_spinner);
        llCb.setOnClickListener(this);

        //标题栏距上
        int statusBarHeight = getStatusBarHeight();
        // The title bar is pushed down by the status bar height because reSetStatusBar lays
        // content out behind the transparent status bar.
        rlTitle.setPadding(GBUtils.dp2px(this, 15), statusBarHeight, 0, 0);
        tvPrivace = findViewById(R.id.tv_privace);
        tvQuickRegister.setOnClickListener(this);
        tvSwitchLoginType.setOnClickListener(this);
        tvSubmitLogin.setOnClickListener(this);
        cbShowHidePassword.setChecked(false);
        cbShowHidePassword.setOnCheckedChangeListener(this);
        cbAgreement.setOnCheckedChangeListener(this);
        tvOneKeyLogin.setOnClickListener(this);
        tvSendCode.setOnClickListener(this);
        rlClosePop.setOnClickListener(this);
        tvGoBack.setOnClickListener(this);
        addUnderLine(tvQuickRegister);
        setTheme();//设置主题内容
        addEditTextChange();//手机号输入框监听
        addEditTextPassWordChange();
        addEditTextCodeChange();
        etPhoneNo.addTextChangedListener(phoneWatcher);
        etPassword.addTextChangedListener(passwordWatcher);
        etCode.addTextChangedListener(codeWatcher);
        setSwitchText();
        // Touching the user-name field closes the history popup; returning false lets the field
        // still take focus and handle the touch.
        etPhoneUser.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hidePopWindow();
                return false;
            }
        });
        if (QGSdkUtils.getIsEumlator(this)) {
            tvOneKeyLogin.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);

        }
        // The button's own text doubles as a mode flag: after setSwitchText, SMS mode shows
        // "发送验证码" and stays disabled until phoneWatcher sees 11 characters, while password mode
        // shows "忘记密码" and stays enabled.
        if (tvSendCode.getText().toString().equals("发送验证码")) {
            tvSendCode.setEnabled(false);
        } else {
            tvSendCode.setEnabled(true);
        }

        //协议隐私
        setPrivaceText();

        // Runs last because it reads the switch button's visibility, which setSwitchText has just
        // set.
        setOneKeyLogin();

    }

    //    隐私协议以及用户协议设置
    private void setPrivaceText() {
        // Span ranges index this 20-character text: 0 to 7 covers "我已阅读并同意", 7 to 13 covers
        // "《隐私政策》" and 14 to 20 covers "《用户协议》"; editing the wording means recomputing all of
        // them.
        SpannableStringBuilder ssb = new SpannableStringBuilder("我已阅读并同意《隐私政策》与《用户协议》");
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                // WebViewActivity receives "-2" for the privacy page and "-1" for the user
                // agreement as its url extra.
                intent.putExtra("url", "-2");
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
            }
        };
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("url", "-1");
                intent.putExtra("title", "用户协议");
                startActivity(intent);
            }
        };
        // Tapping the leading sentence toggles the agreement box, so the whole sentence acts as
        // the checkbox label.
        ClickableSpan checkSpan = new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                if (cbAgreement.isChecked()) {
                    cbAgreement.setChecked(false);
                } else {
                    cbAgreement.setChecked(true);
                }
            }
        };
        ssb.setSpan(privacySpan, 7, 12 + 1, 0);
        ssb.setSpan(agreementSpan, 14, 19 + 1, 0);
        ssb.setSpan(checkSpan, 0, 6 + 1, 0);

        // NoUnderlineSpan keeps ClickableSpan's default underline off each clickable range.
        ssb.setSpan(new NoUnderlineSpan(), 7, 12 + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new NoUnderlineSpan(), 14, 19 + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new NoUnderlineSpan(), 0, 6 + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor(themeColor)), 7, 12 + 1, 0);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor(themeColor)), 14, 19 + 1, 0);

        // The leading sentence is forced to black so it does not take the link colour like the two
        // document titles.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, 6 + 1, 0);

        // LinkMovementMethod is what makes the ClickableSpans respond to taps; the transparent
        // highlight hides the press flash.
        tvPrivace.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivace.setHighlightColor(ContextCompat.getColor(this, com.qk.custom.R.color.transparent));
        tvPrivace.setText(ssb);
    }

    //    按登录方式设置界面
    private void setSwitchText() {
        // Sets up fields for the starting mode; the switch button always names the other mode, so
        // "密码登录" is shown while SMS mode is active.
        if ("2".equals(mainLoginType)) {
            // Status 1 means SMS-only, so the way to password login is hidden together with its
            // divider.
            if (accountLgStatus == 1) {
                tvSwitchLoginType.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);
            } else {
                tvSwitchLoginType.setVisibility(View.VISIBLE);
                view3.setVisibility(View.VISIBLE);
            }
            tvSwitchLoginType.setText("密码登录");
            etPhoneNo.setVisibility(View.VISIBLE);
            etPhoneUser.setVisibility(View.GONE);
            etCode.setVisibility(View.VISIBLE);
            etPassword.setVisibility(View.GONE);
            tvSendCode.setText("发送验证码");
            cbShowHidePassword.setVisibility(View.GONE);
            // Starts greyed out because the phone field is empty; phoneWatcher recolours it once
            // 11 characters are typed.
            tvSendCode.setTextColor(Color.parseColor("#D2D2D2"));
            rlQuickRegister.setVisibility(View.GONE);
            rlRegister.setVisibility(View.VISIBLE);
        } else {
            tvSwitchLoginType.setText("短信登录");
            etPhoneNo.setVisibility(View.GONE);
            etPhoneUser.setVisibility(View.VISIBLE);
            etCode.setVisibility(View.GONE);
            etPassword.setVisibility(View.VISIBLE);
            tvSendCode.setText("忘记密码");
            tvSendCode.setTextColor(Color.parseColor(themeColor));
            cbShowHidePassword.setVisibility(View.VISIBLE);
            // Status 2 hides quick registration in password mode.
            if (accountLgStatus == 2) {
                rlQuickRegister.setVisibility(View.GONE);
            } else {
                rlQuickRegister.setVisibility(View.VISIBLE);
            }
            // With saved accounts the dropdown toggle is shown and the popup is built; it only
            // appears when rl_close_pop is tapped.
            if (!arrayList.isEmpty()) {
                rlClosePop.setVisibility(View.VISIBLE);
                showPopWindow();
            } else {
                sp.setVisibility(View.GONE);
                rlClosePop.setVisibility(View.GONE);
            }
            rlRegister.setVisibility(View.GONE);
        }
    }

    //    主题获取方法
    private void setTheme() {
        // Maps the stored theme index to matching drawables and reads the theme colour; indexes 0
        // to 4 pick blue, purple, green, black and red, and any other number falls to orange.
        String theme = GBUtils.getString(this, "theme");
        // Everything below, including themeColor, is set only when a theme is stored; later
        // Color.parseColor(themeColor) calls rely on it.
        if (!TextUtils.isEmpty(theme) && !"".equals(theme)) {
            int theme1 = Integer.parseInt(GBUtils.getString(this, "theme"));
            themeColor = GBUtils.getString(this, "themecolor");
            cbPasswordResource = theme1 == 0 ? R.drawable.icon_show_password_blue
                    : theme1 == 1 ? R.drawable.icon_show_password_purple
                    : theme1 == 2 ? R.drawable.icon_show_password_green
                    : theme1 == 3 ? R.drawable.icon_show_password_black
                    : theme1 == 4 ? R.drawable.icon_show_password_red
                    : R.drawable.icon_show_password_orange;

            int rcBtnbackground = theme1 == 0 ? R.drawable.selector_button_login_blue
                    : theme1 == 1 ? R.drawable.selector_button_login_purple
                    : theme1 == 2 ? R.drawable.selector_button_login_green
                    : theme1 == 3 ? R.drawable.selector_button_login_black
                    : theme1 == 4 ? R.drawable.selector_button_login_red
                    : R.drawable.selector_button_login_orange;

            mAgreementTheme = theme1 == 0 ? R.drawable.icon_onekey_login_checked_blue
                    : theme1 == 1 ? R.drawable.icon_onekey_login_checked_purple
                    : theme1 == 2 ? R.drawable.icon_onekey_login_checked_green
                    : theme1 == 3 ? R.drawable.icon_onekey_login_checked_black
                    : theme1 == 4 ? R.drawable.icon_onekey_login_checked_red
                    : R.drawable.icon_onekey_login_checked_orange;
            tvSubmitLogin.setBackgroundResource(rcBtnbackground);
            // Login starts disabled; the password and code watchers enable it once their field
            // reaches the required length.
            tvSubmitLogin.setEnabled(false);
        }
    }

    /**
     * Builds the saved-account popup under the phone row but does not show it; onClick on
     * rl_close_pop toggles it.
     */
    private void showPopWindow() {
        rlPhoneNo = findViewById(R.id.rl_phone_no);
        int[] location = new int[2];
        rlPhoneNo.getLocationOnScreen(location); // 获取相对于屏幕的位置
        x = location[0];
        y = location[1];
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Space left below the row with a 100-pixel margin, e.g. a 2340-pixel screen with the row
        // at y = 600 leaves 1640.
        int spaceBelow = screenHeight - y - 100;
        popupWindow = new PopupWindow(this);
        View view = LayoutInflater.from(LoginActivity.this).inflate(R.layout.popwindow_saved_user, null);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));


        rvLoginHistory = view.findViewById(R.id.rv_login_history);
        svUserList = view.findViewById(R.id.sv_user_list);
        // Converting from COMPLEX_UNIT_PX returns the pixel value unchanged, so maxHeight equals
        // spaceBelow.
        int maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, spaceBelow, LoginActivity.this.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maxHeight); // 宽度填充父容器，高度为计算得到的最大高度
        svUserList.setLayoutParams(layoutParams);

        // 设置适配器
        loginHistoryAdapter = new LoginHistoryAdapter(this, arrayList);
        rvLoginHistory.setAdapter(loginHistoryAdapter);
        // 设置布局管理器
        rvLoginHistory.setLayoutManager(new LinearLayoutManager(this));

        // Clicks on the rl_show_user part of a row delete that account; clicks anywhere else fill
        // the form with it.
        loginHistoryAdapter.setItemClickListener(new LoginHistoryAdapter.onItemClick() {
            @Override
            public void onItemClick(View view, String userName, String password) {
                if (view.getId() == R.id.rl_show_user) {
                    // Deletion matches by user name, then the shortened list is re-serialised with
                    // Gson under the same preference key so the next initData sees it.
                    for (int i = 0; i < arrayList.size(); i++) {
                        if (arrayList.get(i).getUserName().equals(userName)) {
                            arrayList.remove(i);
                        }
                    }

                    Gson gson = new Gson();
                    String arrayListString = gson.toJson(arrayList);
                    GBUtils.saveString(LoginActivity.this, "loginRecoder", arrayListString);
                    loginHistoryAdapter.setData(arrayList);
                    // With no accounts left, the dropdown toggle is hidden, leaving no way to
                    // reopen the popup.
                    if (arrayList.isEmpty()) {
                        rlClosePop.setVisibility(View.GONE);
                    }
                } else {
                    etPhoneUser.setText(userName);
                    etPassword.setText(password);
                    // The cursor goes to the end of each filled field, ready for further typing.
                    etPhoneUser.setSelection(userName.length());
                    etPassword.setSelection(password.length());
                    hidePopWindow();
                }

            }
        });

    }

    /**
     * Safe to call before the popup exists or while it is hidden; it only dismisses a showing
     * popup.
     */
    private void hidePopWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    //    状态栏高度获取
    private int getStatusBarHeight() {
        // Reads the platform's internal status_bar_height dimension through reflection and
        // converts it to pixels.
        Class<?> c = null;
        Object obj = null;
        java.lang.reflect.Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            // Any failure in the lookup leaves the height at 0, so the title bar simply gets no
            // top padding.
            e1.printStackTrace();

        }
        return statusBarHeight;
    }

    /**
     * 手机号输入框监听，判断发送验证码按钮是否能用
     */
    private void addEditTextChange() {
        // Enables sending a code only at exactly 11 characters, e.g. 10 or 12 typed characters
        // leave it disabled and grey.
        phoneWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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

    /**
     * 密码输入框监听，判断登录是否能用
     */
    private void addEditTextPassWordChange() {
        // Enables login from 6 characters on; it shares tvSubmitLogin with codeWatcher, so the
        // field edited last decides its state.
        passwordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 6) {
                    tvSubmitLogin.setEnabled(true);
                } else {
                    tvSubmitLogin.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * 验证码输入框变化监听
     */
    private void addEditTextCodeChange() {
        // Enables login at exactly 6 characters, e.g. a 7th character disables it again.
        codeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 6) {
                    tvSubmitLogin.setEnabled(true);
                } else {
                    tvSubmitLogin.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Clears then re-adds the fullscreen flag, blackens the navigation bar, and lays content out
     * behind a transparent status bar with the navigation bar hidden.
     */
    public void reSetStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // Display-cutout mode exists from API 28, so older devices skip it; short-edges mode lets
        // content extend into the notch area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 设置刘海屏
            WindowManager.LayoutParams layoutParams2 = getWindow().getAttributes();
            layoutParams2.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams2);
        }
    }

    //    设置一键登录是否显示
    private void setOneKeyLogin() {
        // Decides whether one-tap login and its divider show, from the "showAliPhoneLogin" flag,
        // emulator detection and the stored daily limit.
        String showAliPhoneLogin = GBUtils.getString(this, "showAliPhoneLogin");
        Log.d("showAliPhoneLogin", showAliPhoneLogin);
        // parseBoolean yields false for null or any text other than "true", so a missing flag
        // hides one-tap login.
        boolean aliPhoneLogin = Boolean.parseBoolean(showAliPhoneLogin);
        if (QGSdkUtils.getIsEumlator(this)) {
            tvOneKeyLogin.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
        } else {
            if (aliPhoneLogin == false) {
                tvOneKeyLogin.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);

            } else {
                if (!TextUtils.isEmpty(isLimited)) {
                    // When the limit is set and the stored date matches today the option is
                    // hidden; if isLimited has another value or no date is stored, the layout's
                    // visibility is left unchanged.
                    if (isLimited.equals("1")) {
                        if (!TextUtils.isEmpty(loginTime)) {
                            Calendar c = Calendar.getInstance();
                            int month = c.get(Calendar.MONTH);
                            int day = c.get(Calendar.DAY_OF_MONTH);
                            // Dates use unpadded month-day text with no year, e.g. March 5 becomes
                            // "3-5"; thridLogin and autoLogin write the same format.
                            String today = ((month + 1) + "-" + day);
                            if (loginTime.equals(today)) {
                                tvOneKeyLogin.setVisibility(View.GONE);
                                view3.setVisibility(View.GONE);
                            } else {
                                tvOneKeyLogin.setVisibility(View.VISIBLE);
                                view3.setVisibility(View.VISIBLE);
                            }

                        }
                    }

                } else {
                    if (QGSdkUtils.getIsEumlator(this)) {
                        tvOneKeyLogin.setVisibility(View.GONE);
                        view3.setVisibility(View.GONE);
                    } else {
                        // The divider separates the switch button from one-tap login, so it only
                        // shows when the switch button does.
                        if (tvSwitchLoginType.getVisibility() == View.VISIBLE) {
                            view3.setVisibility(View.VISIBLE);
                        } else {
                            view3.setVisibility(View.GONE);
                        }
                        tvOneKeyLogin.setVisibility(View.VISIBLE);
                    }

                }
            }
        }

    }

    //下横线方法
    private void addUnderLine(TextView textView) {
        // Replaces the view's text with a fully underlined "快速注册", whatever the layout set.
        SpannableString spannableString = new SpannableString("快速注册");
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
    }

    //  按钮点击
    @Override
    public void onClick(View view) {
        // Each branch tests the clicked view's id; the switch branch reads its own label to tell
        // which mode to enter, so label text and mode must stay in step.
        if (view.getId() == R.id.tv_switch_login_type) {
            if (tvSwitchLoginType.getText().toString().equals("密码登录")) {

                // Entering password mode repeats the password branch of setSwitchText, including
                // rebuilding the history popup.
                tvSwitchLoginType.setText("短信登录");
                etPhoneNo.setVisibility(View.GONE);
                etPhoneUser.setVisibility(View.VISIBLE);
                etCode.setVisibility(View.GONE);
                etPassword.setVisibility(View.VISIBLE);
                tvSendCode.setText("忘记密码");
                tvSendCode.setTextColor(Color.parseColor(themeColor));
                cbShowHidePassword.setVisibility(View.VISIBLE);
                if (accountLgStatus == 2) {
                    rlQuickRegister.setVisibility(View.GONE);
                } else {
                    rlQuickRegister.setVisibility(View.VISIBLE);
                }
                rlRegister.setVisibility(View.GONE);

                if (!arrayList.isEmpty()) {
                    rlClosePop.setVisibility(View.VISIBLE);
                    showPopWindow();
                } else {
                    sp.setVisibility(View.GONE);
                    rlClosePop.setVisibility(View.GONE);
                }

            } else {
                tvSwitchLoginType.setText("密码登录");
                etPhoneNo.setVisibility(View.VISIBLE);
                etPhoneUser.setVisibility(View.GONE);
                etCode.setVisibility(View.VISIBLE);
                etPassword.setVisibility(View.GONE);
                // A running countdown keeps showing its remaining seconds when returning to SMS
                // mode; otherwise the send button follows the current phone length.
                if (remainder == 0) {
                    tvSendCode.setText("发送验证码");
                    if (etPhoneNo.getText().length() == 11) {
                        tvSendCode.setEnabled(true);
                        tvSendCode.setTextColor(Color.parseColor(themeColor));
                    } else {
                        tvSendCode.setEnabled(false);
                        tvSendCode.setTextColor(Color.parseColor("#D2D2D2"));
                    }
                } else {
                    tvSendCode.setText(remainder + "秒后重试");
                    tvSendCode.setTextColor(Color.parseColor("#D2D2D2"));
                }

                cbShowHidePassword.setVisibility(View.GONE);
                rlQuickRegister.setVisibility(View.GONE);
                rlRegister.setVisibility(View.VISIBLE);
                rlClosePop.setVisibility(View.GONE);

            }
            // "忘记密码" must always be clickable, since it opens password recovery instead of sending
            // a code.
            if (tvSendCode.getText().toString().equals("忘记密码")) {
                tvSendCode.setEnabled(true);
            }
        }
        if (view.getId() == R.id.tv_submit_login) {
            // The visible input field tells which login the submit button runs.
            if (etPhoneNo.getVisibility() == View.VISIBLE) {
                loginByPhone();
            }
            if (etPhoneUser.getVisibility() == View.VISIBLE) {
                loginByUserName();
            }
        }
        if (view.getId() == R.id.tv_quick_register) {
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            intent.putExtra("appId", appId);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

        if (view.getId() == R.id.tv_one_key_login) {
            // sdkInit must come first: it creates the token listener and the helper, and
            // BaseUIConfig needs that helper before oneKeyLogin configures the page.
            showLoadingDialog("");
            sdkInit(Constant.AUTH_SCRETE);
            mUIConfig = BaseUIConfig.init(10, this, mPhoneNumberAuthHelper, appId);
            oneKeyLogin();
        }
        if (view.getId() == R.id.tv_send_code) {
            // The same button sends a code or opens password recovery, chosen by its current text.
            if (tvSendCode.getText().toString().equals("忘记密码")) {

                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                sendCode();
            }
        }
        if (view.getId() == R.id.iv_close) {
            finish();

        }
        if (view.getId() == R.id.ll_cb) {
            if (cbAgreement.isChecked()) {
                cbAgreement.setChecked(false);
            } else {
                cbAgreement.setChecked(true);
            }
        }
        if (view.getId() == R.id.rl_close_pop) {
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // The popup is placed at the stored row position, 10 pixels below the bottom
                    // of the phone field.
                    popupWindow.showAtLocation(rlPhoneNo, Gravity.NO_GRAVITY, x, y + etPhoneNo.getHeight() + 10);
                }
            }

        }
        if (view.getId() == R.id.rl_root) {
            if (popupWindow != null && popupWindow.isShowing()) {
                // 如果有，则先关闭旧的PopupWindow
                hidePopWindow();
            }
        }
    }

    //短信验证码登录
    private void loginByPhone() {
        // Checks the agreement, then both fields, and sends the request only when all pass,
        // showing one toast for the first missing item.
        if (!cbAgreement.isChecked()) {
            Toast.makeText(LoginActivity.this, "请先阅读隐私政策和用户协议", Toast.LENGTH_LONG).show();
        } else {
            if (TextUtils.isEmpty(etPhoneNo.getText().toString())) {
                Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(etCode.getText().toString())) {
                Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
            } else {
                //短信登录
                NetUtil.loginByPhone(this, String.valueOf(1), QGSdkUtils.getDeviceID(this), authToken,
                        Constant.PRODUCT_ID, etPhoneNo.getText().toString(), etCode.getText().toString(), Constant.CHANNEL_ID,
                        cps_id, new QGCallBack() {
                            @Override
                            public void onSuccess(String info) {
                                Log.e("loginbyphoneInfo", info);
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(info);
                                    String result = jsonObject.getString("status");
                                    // status is compared as the text "true"; any other value shows
                                    // the server's message.
                                    if (result.equals("true")) {

                                        JSONObject object = jsonObject.getJSONObject("data");
                                        JSONObject params = new JSONObject();
                                        JSONObject jsCall = new JSONObject();
                                        jsCall.put("action", "accountPasswordLogined");
                                        params.put("data", object);
                                        jsCall.put("params", params);
                                        // Without appId the data goes straight to the running
                                        // MainActivity through its JS bridge; with appId it is
                                        // saved as "LoginData" and a new MainActivity is started
                                        // carrying appId.
                                        if (TextUtils.isEmpty(appId)) {
                                            MainActivity.getActivity().callJsFunc(jsCall);
                                        } else {
                                            GBUtils.saveString(LoginActivity.this, "LoginData", jsCall.toString());
                                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                            if (!TextUtils.isEmpty(appId)) {
                                                intent.putExtra("appId", appId);
                                            }
                                            startActivity(intent);
                                        }
                                        // Finishing follows both hand-off paths, so the login
                                        // screen closes after any success.
                                        finish();
                                    } else {
                                        String message = jsonObject.getString("message");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    // Unparseable replies fall through to the network error toast.
                                    onFailed(e.toString());
                                }
                            }

                            @Override
                            public void onSuccess(InitData initData) {

                            }

                            @Override
                            public void onFailed(String message) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(LoginActivity.this, "网络异常，请检查您的网络环境", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
            }
        }
    }

    //用户密码登录
    private void loginByUserName() {
        // Like loginByPhone, but on success also records the account in the saved-login history.
        if (!cbAgreement.isChecked()) {
            Toast.makeText(LoginActivity.this, "请先阅读隐私政策和用户协议", Toast.LENGTH_LONG).show();
        } else {
            userName = etPhoneUser.getText().toString();
            password = etPassword.getText().toString();
            if (TextUtils.isEmpty(etPhoneUser.getText().toString())) {
                Toast.makeText(LoginActivity.this, "请输入账号/手机号", Toast.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(etPassword.getText().toString())) {
                Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
            } else {
                //账号密码登录
                NetUtil.loginByUserName(this, String.valueOf(1), QGSdkUtils.getDeviceID(this), authToken,
                        Constant.PRODUCT_ID, etPhoneUser.getText().toString(), etPassword.getText().toString(),
                        Constant.CHANNEL_ID, cps_id, new QGCallBack() {
                            @Override
                            public void onSuccess(String info) {

                                Log.e("loginbyusername", info);
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(info);
                                    String result = jsonObject.getString("status");
                                    if (result.equals("true")) {
                                        // The new account is put first and older entries with a
                                        // different user name are appended, e.g. history [a, b]
                                        // after logging in as b becomes [b, a].
                                        ArrayList<String> list = new ArrayList<>();
                                        JSONObject newJsonObject = new JSONObject();
                                        newJsonObject.put("userName", userName);
                                        newJsonObject.put("password", password);
                                        list.add(newJsonObject.toString());
                                        String loginRecoder = GBUtils.getString(LoginActivity.this, "loginRecoder");
                                        // Both an empty preference and an empty array mean only
                                        // the new entry is saved.
                                        if (loginRecoder.equals("[]") || TextUtils.isEmpty(loginRecoder)) {

                                        } else {
                                            JSONArray jsonArray = new JSONArray(loginRecoder);
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                String recoderData = jsonArray.getString(i);
                                                JSONObject recoderObject = new JSONObject(String.valueOf(recoderData));
                                                if (!recoderObject.getString("userName").equals(userName)) {
                                                    list.add(recoderData);
                                                }
                                            }
                                        }
                                        // Gson serialises the list of JSON strings, so each
                                        // element is stored as a quoted string, matching how
                                        // initData reads them back.
                                        Gson gson = new Gson();
                                        String arrayListString = gson.toJson(list);
                                        GBUtils.saveString(LoginActivity.this, "loginRecoder", arrayListString);

                                        JSONObject object = jsonObject.getJSONObject("data");

                                        JSONObject params = new JSONObject();
                                        JSONObject jsCall = new JSONObject();
                                        jsCall.put("action", "accountPasswordLogined");
                                        params.put("data", object);
                                        jsCall.put("params", params);
                                        if (TextUtils.isEmpty(appId)) {
                                            MainActivity.getActivity().callJsFunc(jsCall);
                                        } else {
                                            GBUtils.saveString(LoginActivity.this, "LoginData", jsCall.toString());
                                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                            if (!TextUtils.isEmpty(appId)) {
                                                intent.putExtra("appId", appId);
                                            }
                                            startActivity(intent);
                                        }
                                        finish();
                                    } else {
                                        String message = jsonObject.getString("message");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    onFailed(e.toString());
                                }
                            }

                            @Override
                            public void onSuccess(InitData initData) {

                            }

                            @Override
                            public void onFailed(String message) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(LoginActivity.this, "网络异常，请检查您的网络环境", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
            }
        }
    }

    //    发送验证码
    private void sendCode() {

        // The button is disabled while the request runs so repeated taps cannot send several
        // codes.
        tvSendCode.setText("正在发送");
        tvSendCode.setTextColor(Color.parseColor("#D2D2D2"));
        tvSendCode.setEnabled(false);
        NetUtil.sendPhoneCode(this, String.valueOf(1), QGSdkUtils.getDeviceID(this), authToken,
                Constant.PRODUCT_ID, etPhoneNo.getText().toString(), Constant.CHANNEL_ID, "1",
                new QGCallBack() {
                    @Override
                    public void onSuccess(String info) {
                        Log.e("loginSendCode", info);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(info);
                            String s = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a "true" status starts the countdown; anything else
                                    // restores the send button and shows the server's message.
                                    if (s.equals("true")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                countDown();
                                            }
                                        });

                                        Toast.makeText(LoginActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        tvSendCode.setTextColor(Color.parseColor(themeColor));
                                        tvSendCode.setText("发送验证码");
                                        tvSendCode.setEnabled(true);
                                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }


                                }
                            });
                        } catch (JSONException e) {
                            onFailed(e.toString());
                        }
                    }

                    @Override
                    public void onSuccess(InitData initData) {

                    }

                    // On a network failure the button is restored so the user can retry straight
                    // away.
                    @Override
                    public void onFailed(String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvSendCode.setTextColor(Color.parseColor(themeColor));
                                tvSendCode.setText("发送验证码");
                                tvSendCode.setEnabled(true);
                                Toast.makeText(LoginActivity.this, "网络异常，请检查您的网络环境", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    /**
     * Runs a 59-second countdown at one-second steps, writing the remaining seconds into remainder
     * and, while in SMS mode, into the send button.
     */
    private void countDown() {

        countDownTimer = new CountDownTimer(59000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, e.g. 58999 ms left shows as 58 seconds.
                int second = (int) (millisUntilFinished / 1000);
                remainder = second;
                // "密码登录" on the switch button means SMS mode is active, so only then is the
                // countdown shown; in password mode the button keeps its "忘记密码" role.
                if (tvSwitchLoginType.getText().equals("密码登录")) {
                    if (second > 0) {
                        tvSendCode.setEnabled(false);
                        tvSendCode.setText(second + "秒后重试");
                    } else {

                        tvSendCode.setText("发送验证码");
                        tvSendCode.setEnabled(true);
                        tvSendCode.setTextColor(Color.parseColor(themeColor));
                    }
                } else {
                    tvSendCode.setEnabled(true);
                    tvSendCode.setText("忘记密码");

                }

            }

            @Override
            public void onFinish() {
                // Calling onTick with 0 sets remainder to 0 and restores the send button, which is
                // how onClick later knows no countdown is running.
                onTick(0);
                countDownTimer.cancel();
            }
        };

        countDownTimer.start();
    }

    //    一键登录
    private void oneKeyLogin() {
        // 1. 获取SDK对象
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(getApplicationContext(), mTokenResultListener);
        // 2. 检查当前号码认证的网络环境是否具备认证条件，不会弹出授权页面
        mPhoneNumberAuthHelper.checkEnvAvailable();
        // 3. 配置UI界面
        mUIConfig.configAuthPage();
        // The helper is fetched again with the listener from sdkInit, the environment is checked
        // and mUIConfig styles the page before the token request opens it with a 5000 ms timeout.
        mPhoneNumberAuthHelper.userControlAuthPageCancel();//用来控制授权页上无论使用的是物理返回键，导航栏返回按钮还是左上角返回按钮都会调用此方法。
        mPhoneNumberAuthHelper.keepAuthPageLandscapeFullSreen(true);
        mPhoneNumberAuthHelper.keepAllPageHideNavigationBar();
        mPhoneNumberAuthHelper.expandAuthPageCheckedScope(true);
        getLoginToken(5000);
    }

    /**
     * The timeout is passed in milliseconds; results arrive through the listener set in sdkInit.
     */
    public void getLoginToken(int timeOut) {
        mPhoneNumberAuthHelper.getLoginToken(this, timeOut);
    }

    /**
     * Builds the token listener, obtains the helper bound to it, enables SDK logging and sets the
     * auth secret; oneKeyLogin depends on all of these.
     */
    public void sdkInit(String secret) {
        // 1. 创建TokenResultListener
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(final String ret) {
                TokenRet tokenRet = TokenRet.fromJson(ret);
                // The listener acts on two success codes and ignores any other code reported as
                // success.
                if ("600001".equals(tokenRet.getCode())) { //成功唤起授权页回调
                    Log.i(TAG, "唤起授权页成功：" + ret);
                    // 隐藏加载中动画
                    hideLoadingDialog();
                }
                if ("600000".equals(tokenRet.getCode())) {//成功获取token的回调
                    Log.i(TAG, "获取token成功");
                    JSONObject retJson = null;
                    try {
                        retJson = new JSONObject(ret);
                        String token = retJson.optString("token");
                        // The token is exchanged with the server through thridLogin; "18" and "0"
                        // are passed through unchanged as openType and userOpenId.
                        thridLogin("18", "0", token);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }

                }
            }

            @Override
            public void onTokenFailed(final String ret) {
                // 隐藏加载中动画
                hideLoadingDialog();
                Log.e(TAG, "获取token失败：" + ret);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply without a "msg" field is rethrown unchecked inside the UI
                        // runnable.
                        JSONObject retJson = null;
                        String error_msg = "";
                        try {
                            retJson = new JSONObject(ret);
                            error_msg = retJson.getString("msg");
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }

                        // Only root detection, missing mobile data, or an all-Chinese message
                        // produce a toast; other failures only close the loading dialog.
                        if (error_msg.contains("root")) {

                            Toast.makeText(LoginActivity.this, "您的设备已root,无法使用一键登录", Toast.LENGTH_SHORT).show();
                        } else if (error_msg.contains("蜂窝网络未开启")) {
                            Toast.makeText(LoginActivity.this, "您的数据连接未开启，无法使用一键登录", Toast.LENGTH_SHORT).show();
                        } else if (isChinese(error_msg)) {
                            Toast.makeText(LoginActivity.this, error_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };

        // 2. 创建SDK对象
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(LoginActivity.this, mTokenResultListener);

        // 3. 打开日志
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);

        // 4. 设置自己的秘钥信息
        mPhoneNumberAuthHelper.setAuthSDKInfo(secret);
    }

    /**
     * Posts the one-tap token to BOX_HOST + "/v1/user/userLoginByOtherSdk" through the quicksdk
     * request layer; success continues into autoLogin with the returned auth token.
     */
    public void thridLogin(String userType, String userOpenId, String token) {
        String parameter = new QGParameter(LoginActivity.this).addParameter("openType", userType)
                .addParameter("userOpenId", userOpenId).addParameter("access_token", token).addParameter("appid", "YOUR_APP_ID").create();

        HttpRequest<QGUserInfo> request = new HttpRequest<QGUserInfo>() {
            @Override
            public void onSuccess(QGUserInfo info) {
                // Login success and the user id are reported to analytics before the token login
                // runs.
                GameReportHelper.onEventLogin(info.getId() + "", true);
                AppLog.setUserUniqueID(info.getId() + "");

                autoLogin(info.getAuthtoken());

            }

            @Override
            public void onFailed(int erroCode, String errorInfo) {
                // Any failure sets the daily limit with today's date, so setOneKeyLogin hides
                // one-tap login on this screen for the rest of the day.
                GBUtils.saveString(LoginActivity.this, "isLimited", "1");
                Calendar c = Calendar.getInstance();
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                String today = ((month + 1) + "-" + day);
                GBUtils.saveString(LoginActivity.this, "oneKeyLoginTime", today);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, errorInfo, Toast.LENGTH_LONG).show();

                    }
                });
                Log.e("quickgame", "thridLogin onFailed ： " + errorInfo);
            }
        };
        request.addParameter(parameter).post().setUrl(Constant.BOX_HOST + "/v1/user/userLoginByOtherSdk");
        DataManager.getInstance().requestHttp(request, "userInfo");
    }

    /**
     * Exchanges the server token for a full login and, whatever the outcome, closes the one-tap
     * auth page.
     */
    public void autoLogin(String userToken) {
        NetUtil.autoLogin(this, String.valueOf(1), QGSdkUtils.getDeviceID(this), userToken,
                Constant.PRODUCT_ID, Constant.CHANNEL_ID, "1", new QGCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(json);
                            // Boolean.valueOf treats any status other than "true" (ignoring case)
                            // as failure.
                            Boolean result = Boolean.valueOf(jsonObject.getString("status"));
                            String message = jsonObject.getString("message");
                            if (result) {
                                JSONObject object = jsonObject.getJSONObject("data");
                                // The new authToken is stored so later requests from this screen
                                // and others read it from preferences.
                                GBUtils.saveString(LoginActivity.this, "authToken", object.getString("authToken"));
                                JSONObject params = new JSONObject();
                                JSONObject jsCall = new JSONObject();
                                jsCall.put("action", "aliPhoneAuthLogined");
                                params.put("data", object);
                                jsCall.put("params", params);
                                if (TextUtils.isEmpty(appId)) {
                                    MainActivity.getActivity().callJsFunc(jsCall);
                                } else {
                                    GBUtils.saveString(LoginActivity.this, "LoginData", jsCall.toString());
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    if (!TextUtils.isEmpty(appId)) {
                                        intent.putExtra("appId", appId);
                                    }
                                    startActivity(intent);
                                }
                                finish();

                            } else {
                                // A "超过限制" message records today's limit and hides one-tap login
                                // at once.
                                if (message.contains("超过限制")) {
                                    GBUtils.saveString(LoginActivity.this, "isLimited", "1");
                                    Calendar c = Calendar.getInstance();
                                    int month = c.get(Calendar.MONTH);
                                    int day = c.get(Calendar.DAY_OF_MONTH);
                                    String today = ((month + 1) + "-" + day);
                                    GBUtils.saveString(LoginActivity.this, "oneKeyLoginTime", today);
                                    tvOneKeyLogin.setVisibility(View.GONE);
                                    view3.setVisibility(View.GONE);

                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            // 退出页面
                            mPhoneNumberAuthHelper.quitLoginPage();
                        } catch (JSONException e) {
                            // 退出页面
                            mPhoneNumberAuthHelper.quitLoginPage();
                            // The auth page is closed before rethrowing a parse error, so it does
                            // not stay on screen.
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onSuccess(InitData initData) {

                    }


                    @Override
                    public void onFailed(String json) {
                        // 退出页面
                        mPhoneNumberAuthHelper.quitLoginPage();
                    }
                });
    }

    /**
     * Creates the wait dialog once and reuses it; the msg argument is not used.
     */
    public void showLoadingDialog(String msg) {
        if (mWaitDialog == null) {
            mWaitDialog = new WaitDialog.Builder(LoginActivity.this)
                    .create();
        }
        if (!mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
    }

    /**
     * Called from the token listener on both success and failure so the wait dialog never outlives
     * the auth page opening.
     */
    public void hideLoadingDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    /**
     * Both checkboxes route here and are told apart by id; each swaps its background because the
     * boxes are drawn with drawables.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean b) {
        if (buttonView.getId() == R.id.cb_show_hide_password) {
            if (b) {
                cbShowHidePassword.setBackgroundResource(cbPasswordResource);
                // HideReturnsTransformationMethod shows the password as plain text;
                // PasswordTransformationMethod masks it again.
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                cbShowHidePassword.setBackgroundResource(R.drawable.icon_hide_password);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            etPassword.postInvalidate();
            etPassword.requestFocus();
            // Moves the cursor to the end of the password after switching how it is displayed.
            etPassword.setSelection(etPassword.getText().toString().length());
        }
        if (buttonView.getId() == R.id.cb_agreement) {
            if (b) {
                cbAgreement.setBackgroundResource(mAgreementTheme);
            } else {
                cbAgreement.setBackgroundResource(R.drawable.icon_onekey_login_privacy_uncheck);
            }
        }
    }

    /**
     * Accepts only letters, the marks . , ! ? and whitespace across the whole string.
     */
    private boolean isValidString(String str) {
        String regex = "^[\\p{L}.,!?\\s]+$";
        return Pattern.matches(regex, str);
    }

    /**
     * Matches the whole string, so any digit or punctuation fails, e.g. "网络异常" passes but "错误600"
     * does not.
     */
    public boolean isChinese(String message) {
        String pattern = "[\\u4e00-\\u9fa5]+"; // 匹配中文字符的正则表达式
        return Pattern.matches(pattern, message);
    }

    /**
     * Keeps a span coloured like a link but drops the underline that UnderlineSpan would draw.
     */
    static class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

}
