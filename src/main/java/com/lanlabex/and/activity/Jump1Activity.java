/*
 * Starts a mini game for the appId passed in the launching intent. With a saved auth token it
 * fetches the account's sub-uids, lets the user pick one, checks that sub-uid's identity status on
 * the server and then launches the game through MiniSDK. Without a token, emulators go straight to
 * LoginActivity, and other devices ask the server config which login path to take, which may be a
 * one-key phone login. That login runs through sdkInit and oneKeyLogin, then thridLogin, then
 * autoLogin, and ends in MainActivity on success or LoginActivity on failure. A failure also
 * records a same-day limit in preferences, which initUrl reads on the next launch. The steps share
 * state through fields (appId, scene, authToken, subuid, the auth helper), GBUtils preferences and
 * Constant static fields, and any broadcast with action com.tominigame closes the page.
 */
package com.lanlabex.and.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.game.GameReportHelper;
import com.google.gson.Gson;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.lanlabex.and.Constant;
import com.lanlabex.and.QuickJsInterface;
import com.lanlabex.and.config.BaseUIConfig;
import com.lanlabex.and.data.GameInfoData;
import com.lanlabex.and.data.SubUidData;
import com.lanlabex.and.dialog.BaseDialog;
import com.lanlabex.and.dialog.WaitDialog;
import com.lanlabex.and.dialog.WxLoginDialog;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.and.utils.NetUtil;
import com.lanlabex.and.utils.QGSdkUtils;
import com.lanlabex.app.R;
import com.quicksdk.entity.QGUserInfo;
import com.quicksdk.net.DataManager;
import com.quicksdk.net.HttpRequest;
import com.quicksdk.net.InitData;
import com.quicksdk.net.QGCallBack;
import com.quicksdk.net.QGParameter;
import com.quicksdkzxing.activity.CaptureActivity;
import com.tencent.qqmini.minigame.opensdk.OpenSdkLoginManager;
import com.tencent.qqmini.sdk.MiniSDK;
import com.tencent.qqmini.sdk.launcher.model.AccountInfo;
import com.tencent.qqmini.sdk.launcher.model.ExtParams;
import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Jump1Activity extends Activity implements  View.OnClickListener {

    private WebView mainWebview;
    private RelativeLayout erroLayout;
    private Button qg_web_load_erro_retry;
    private String url;
    private HashMap<String, String> cachedFilesJs = new HashMap();
    private HashMap<String, String> cachedFilesCss=new HashMap<String,String>();
    private String path="";
    private QuickJsInterface jsInfter;
    private String html;
    private String TAG=Jump1Activity.class.getSimpleName();
    //收到广播后关闭页面
    private MyReceiver myReceiver;
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    // 创建dialog控件
    private BaseDialog mWaitDialog;
    /**
     * Holds the most recently created instance, set in onCreate. showWxDialog reads the theme
     * preference through it and hands it to OpenSdkLoginManager.login, so it refers to whichever
     * instance was created last.
     */
    public  static Activity activity;
    private int theme;
    private BaseUIConfig mUIConfig;
    private TokenResultListener mTokenResultListener;
    /**
     * Saved login token, read from preferences in onCreate and again in every onResume. Its bytes
     * become the AccountInfo credential in goToGame.
     */
    private String authToken;
    private  String nickName;
    private String uid;
    /**
     * Launch scene passed to ExtParams.setScene when the mini game starts.
     */
    private int scene;
    private  String appId;
    /**
     * Sub-uid the user tapped in the list. It is also handed to MainActivity when the user goes to
     * real-name verification from the dialog.
     */
    private String subuid;
    private String subUid="";
    private boolean isFirstShow=true;
    /**
     * Becomes true only when a token result with code 600000 arrives. From then on aliOneKeyLogin
     * skips SDK setup and requests a token straight from the existing helper.
     */
    private boolean isInit=false;
    private String source;
    private TextView tvTitle;
    private TextView tvDialogMsg;
    private TextView tvCancel;
    private TextView tvConfirm;
    private TextView tvConfirm1;
    private RecyclerView recyclerView;
    private SubUidAdapter subUidAdapter;
    private SubUidData subUidData;
    private RelativeLayout subUidTitle;
    private RelativeLayout rlCheckConfirm;
    private LinearLayout llWxConfirm;
    private WebView otherWebview;
    private ImageView splashImage;

    //安卓8.0上忽略方向设置
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On exactly API 26 the request is dropped, so the orientation cleared by fixOrientation
        // in onCreate stays unspecified; every other version passes the request on.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {

        }else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    //通过反射把当前页面的方向设为未指定
    private boolean fixOrientation() {
        try {
            // Reads the framework's private mActivityInfo field by reflection. If the field is
            // missing or access fails, the exception is printed, false is returned and the
            // declared orientation is left in place.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo)field.get(this);
            activityInfo.screenOrientation =  ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // Runs only on API 26 and before super.onCreate; the boolean result is ignored.
            fixOrientation();
        }

        // Set before super.onCreate so that getActivity and showWxDialog see this instance from
        // the start.
        this.activity = this;
        super.onCreate(savedInstanceState);

        //注册关闭页面的广播接收者
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tominigame");
        // Any broadcast with this action finishes the page through MyReceiver. onDestroy
        // unregisters the receiver, so registration and removal stay paired.
        registerReceiver(myReceiver, filter);

        // The layout is looked up by name through GBUtils.getResId rather than through a generated
        // R constant.
        setContentView(GBUtils.getResId(this,"R.layout.activity_jump"));
        reSetStatusBar();
        subUidTitle=findViewById(R.id.rl_sub_uid_title);
        llWxConfirm=findViewById(R.id.ll_wx_confirm);
        rlCheckConfirm=findViewById(R.id.rl_check_confirm);
        tvTitle=findViewById(com.qk.custom.R.id.tv_title);
        tvDialogMsg=findViewById(R.id.tv_dialog_msg);
        tvCancel=findViewById(R.id.tv_cancel);
        tvConfirm=findViewById(R.id.tv_confirm);
        tvConfirm1=findViewById(R.id.tv_confirm1);
        // Color.parseColor throws IllegalArgumentException for a saved themecolor it cannot parse,
        // which would fail the whole create.
        subUidTitle.setBackgroundColor(Color.parseColor(GBUtils.getString(this,"themecolor")));
        nickName=GBUtils.getString(this,"nickName");
        Intent intent=getIntent();
        appId = intent.getStringExtra("appId");
        // The shortcut's "scene" extra decides; without it the saved "scene" preference is used.
        // Integer.parseInt throws if the saved value is not numeric.
        if(!intent.hasExtra("scene") && !TextUtils.isEmpty(GBUtils.getString(this,"scene"))){
            scene=Integer.parseInt(GBUtils.getString(this,"scene"));
        }else{
            scene=intent.getIntExtra("scene",0);
        }

        source=intent.getStringExtra("source");
        // The intent's appId is saved under both appId and shorCutAppId, and source is saved too,
        // so later screens can read them from preferences.
        GBUtils.saveString(this,"appId",appId);
        GBUtils.saveString(this,"shorCutAppId",appId);
        GBUtils.saveString(this,"source",source);
        authToken=GBUtils.getString(getApplicationContext(),"authToken");
        // A non-empty saved token means the user is already signed in. In that case the Constant
        // fields are filled for later readers and the sub-uid list is fetched. With no token,
        // emulators go to LoginActivity with login type "2" and the isEum flag, and other devices
        // ask the server config through initUrl.
        if(!(TextUtils.isEmpty(authToken))){
            Constant.appId=appId;
            Constant.scene=scene;
            Constant.nickName=nickName;
            Constant.authToken=authToken.getBytes();
            Log.e("scene",scene+"");
            if (!TextUtils.isEmpty(authToken)){
                getSubUid();
            }
            // getSubUid's callback sets the adapter on recyclerView, so this lookup must have
            // happened by the time that callback reaches the UI thread.
            recyclerView=findViewById(R.id.rv_sub_uid);
        }else{
            if (QGSdkUtils.getIsEumlator(this)){
                Intent loginIntent=new Intent(this,LoginActivity.class);
                loginIntent.putExtra("mainLoginType","2");
                loginIntent.putExtra("isEum","1");
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(loginIntent);
                finish();
            }else{
                initUrl();
            }
        }
    }


    public static Activity getActivity() {
        return activity;
    }

    /**
     * Fetches the sub-uids for this appId. Response codes 1 and 3 open the notice dialog with the
     * server message, and any other code fills the list. Tapping an entry stores the uid in subuid
     * and Constant.uId and checks its identity status.
     */
    private void getSubUid() {
        NetUtil.getSubUid(this, appId, new QGCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("getSubUidSuccess",response);
                Gson gson = new Gson();
                subUidData = gson.fromJson(response, SubUidData.class);
                runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      // The code is passed on as a string so that showWxDialog can
                                      // turn code "3" into the real-name button.
                                      if(subUidData.getCode() == 1 || subUidData.getCode()==3){
                                          showWxDialog("nosubuid",subUidData.getMessage(),subUidData.getCode()+"");
                                      }else{
                                          // Moves the last-played sub-uid to the top by swapping
                                          // it with index 0. With [A, B, C] and lastLoginUid C,
                                          // i=2 swaps to [C, B, A]. When the match already sits
                                          // first, it is swapped with itself.
                                          for(int i = 0; i < subUidData.getData().size(); i++){
                                              String lastUid = GBUtils.getString(Jump1Activity.this,"lastLoginUid");
                                              if(subUidData.getData().get(i).getUid().equals(lastUid)){
                                                  SubUidData.Data temp = subUidData.getData().get(0);
                                                  subUidData.getData().set(0, subUidData.getData().get(i));
                                                  subUidData.getData().set(i, temp);
                                              }
                                          }
                                          subUidAdapter = new SubUidAdapter(Jump1Activity.this, uid, scene + "", subUidData);
                                          recyclerView.setAdapter(subUidAdapter);
                                          recyclerView.setLayoutManager(new LinearLayoutManager(Jump1Activity.this));
                                          subUidAdapter.setItemClickListener(new SubUidAdapter.onItemClick() {
                                              @Override
                                              public void onClick(String uid) {
                                                  subuid = uid;
                                                  Constant.uId = subuid;
                                                  // checkIdentify starts the game only when the
                                                  // response's from field equals "action", the same
                                                  // timing value sent here.
                                                  checkIdentify(uid, "action");
                                              }
                                          });
                                      }
                                  }
                              });
            }

            @Override
            public void onSuccess(InitData data) {

            }

            @Override
            public void onFailed(String error) {

            }
        });

    }


    /**
     * Asks the server whether the sub-uid may play. Code "0" with from "action" starts the game,
     * and code "0" with any other from does nothing. Any other code shows the notice dialog on the
     * UI thread with the server's message and code.
     */
    private void checkIdentify(String uid,String timing){
            NetUtil.timmerCheckIdentify(this, uid, timing, new QGCallBack() {

                @Override
                public void onSuccess(String response) {
                    Log.e("initCheckIdentify", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws JSONException when code, message or from is missing,
                        // and that exception is rethrown as a RuntimeException below.
                        String code = jsonObject.getString("code");
                        String message = jsonObject.getString("message");
                        String from = jsonObject.getString("from");

                        if (code.equals("0")) {
                            if(from.equals("action")){
                                //可以实名或达标
                                startGame(uid);
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showWxDialog("checkIdentify", message, code);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onSuccess(InitData data) {

                }

                @Override
                public void onFailed(String error) {
                    // A failed request is only logged, and the list stays on screen so the user
                    // can tap again.
                    Log.e("initCheckIdentify",error);
                }
            });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //QQ登录回调
        if(requestCode==11101){
            // Results for request code 11101 are handed to the Tencent SDK together with the
            // listener built by GBUtils.
            Tencent.onActivityResultData(requestCode,resultCode,data, GBUtils.getInstance().initIUListener());
        }
        String qrResult="";
        // 10009 is the request code that callQRCamera uses to start CaptureActivity.
        if(requestCode==10009){
            if(data!=null){
                Bundle extras = data.getExtras();
                // Result data without extras ends handling here, so nothing reaches the page.
                if (extras == null) {
                    return;
                }
                // result_type 1 carries the scanned text, 2 becomes "QR Fail", and any other type
                // leaves the string empty.
                if (extras.getInt("result_type") == 1) {
                    qrResult= extras.getString("result_string");
                } else if (extras.getInt("result_type") == 2) {
                    qrResult= "QR Fail";
                }
            }else{
                qrResult= "";
            }

            try {
                // An empty result, including a scan that returned no data, sends nothing.
                // Otherwise the page receives {"action":"callQRCamera","params":{"data":...}}
                // through GBUtils.callJsFunc on mainWebview.
                if(!qrResult.equals("")){
                    JSONObject jsonObject=new JSONObject();
                    JSONObject params=new JSONObject();
                    params.put("data",qrResult);
                    jsonObject.put("action","callQRCamera");
                    jsonObject.put("params",params);
                    Log.e("gamebox","callQRCamera jsonObject: "+jsonObject.toString());
                    GBUtils.getInstance().callJsFunc(jsonObject,mainWebview);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }
    //初始化SDK
    public void sdkInit(String authSecret) {
                // The listener is built first because PhoneNumberAuthHelper.getInstance below
                // takes it. oneKeyLogin later fetches the instance again with this same listener.
                mTokenResultListener = new TokenResultListener() {
                    @Override
                    public void onTokenSuccess(String result) {
                        TokenRet tokenRet = TokenRet.fromJson(result);
                        // Code 600001 only hides the loading dialog. Code 600000 carries the
                        // token: it marks the SDK as set up and exchanges the token through
                        // thridLogin with openType "18" and userOpenId "0".
                        if ("600001".equals(tokenRet.getCode())) {
                            hideLoadingDialog();
                            Log.i("oneKeyLogin", "唤起授权页成功：" + result);
                        }
                        if ("600000".equals(tokenRet.getCode())) {
                            Log.i("oneKeyLogin", "获取token成功：" + result);
                            isInit = true;
                            try {
                                String token = new JSONObject(result).optString("token");
                                thridLogin("18","0",token);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }

                    @Override
                    public void onTokenFailed(String result) {
                        hideLoadingDialog();
                        try {
                            // The failure JSON must contain msg. A message about root or about
                            // cellular data gets a fixed toast, a message made only of Chinese
                            // characters is shown as it is, and anything else shows no toast.
                            String msg = new JSONObject(result).getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (msg.contains("root")) {
                                        Toast.makeText(Jump1Activity.this, "您的设备已root,无法使用一键登录", Toast.LENGTH_SHORT).show();
                                    } else if (msg.contains("蜂窝网络未开启")) {
                                        Toast.makeText(Jump1Activity.this, "您的数据连接未开启，无法使用一键登录", Toast.LENGTH_SHORT).show();
                                    } else if (isChinese(msg)) {
                                        Toast.makeText(Jump1Activity.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            // Whatever the reason, the user is sent to LoginActivity and the
                            // authorization page is closed.
                            goToLogin();
                            mPhoneNumberAuthHelper.quitLoginPage();
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                        Log.e("oneKeyLogin", "获取token失败：" + result);
                    }
                };
                mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, mTokenResultListener);
                mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
                mPhoneNumberAuthHelper.setAuthSDKInfo(authSecret);
    }

    //启动授权页
    public void getLoginToken(int timeout) {
        // Needs mPhoneNumberAuthHelper, which sdkInit creates; results arrive in
        // mTokenResultListener.
        mPhoneNumberAuthHelper.getLoginToken(this, timeout);
    }

    /**
     * The first call shows a loading dialog and sets up the SDK, the UI config and the
     * authorization page. After a token success has set isInit, later calls only request a new
     * token with timeout 5000.
     */
    public void aliOneKeyLogin(){
        if(isFirstShow){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            isFirstShow=false;
        }
        if(isInit){
            getLoginToken(5000);
        }else{
            showLoadingDialog("");
            sdkInit(Constant.AUTH_SCRETE);
            // BaseUIConfig.init takes the helper that sdkInit creates on the line before, so these
            // two calls must run in this order.
            mUIConfig = BaseUIConfig.init(10, this, mPhoneNumberAuthHelper, appId);
            oneKeyLogin();
        }

    }

    private void oneKeyLogin() {
        // Replaces the helper with the instance for the application context, reusing the listener
        // from sdkInit, so sdkInit must have run first to build that listener.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(getApplicationContext(), mTokenResultListener);
        // The environment check result is only logged and does not stop the flow.
        Log.e("checkEnvAvailable",mPhoneNumberAuthHelper.checkEnvAvailable()+"");
            mUIConfig.configAuthPage();
            mPhoneNumberAuthHelper.userControlAuthPageCancel();
            mPhoneNumberAuthHelper.keepAuthPageLandscapeFullSreen(true);
            mPhoneNumberAuthHelper.keepAllPageHideNavigationBar();
            mPhoneNumberAuthHelper.expandAuthPageCheckedScope(true);
            getLoginToken(5000);
    }


    //判断是否是汉字
    public boolean isChinese(String str) {
        // The whole string must consist of characters from U+4E00 to U+9FA5. "网络异常" matches, but
        // "网络异常1" and "" do not, because matches anchors both ends and + needs at least one
        // character.
        String regEx = "[\\u4e00-\\u9fa5]+";
        return Pattern.matches(regEx, str);
    }

    //授权页面加速
    public void accelerateLoginPage(int timeout) {
        // On pre-login success, the token from the vendor JSON is exchanged through thridLogin and
        // the page is closed. A failed pre-login is ignored.
        mPhoneNumberAuthHelper.accelerateLoginPage(timeout, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String vendor) {
                String token = "";
                try {
                    JSONObject obj = new JSONObject(vendor);
                    token = obj.optString("token");
                    thridLogin("18","0",token);
                    mPhoneNumberAuthHelper.quitLoginPage();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
            @Override
            public void onTokenFailed(String vendor, String errorMsg) {
            }
        });
    }


        /**
         * Posts openType, userOpenId, access_token and appid to BOX_HOST plus
         * /v1/user/userLoginByOtherSdk. On success it reports the user id to the analytics SDK and
         * continues with autoLogin, using the authtoken the server returned.
         */
        public void thridLogin(String openType,String userOpenId,String token){

        QGParameter parameter=new QGParameter(this);
        String param=
                parameter.addParameter("openType",openType)
                        .addParameter("userOpenId",userOpenId)
                        .addParameter("access_token",token)
                        .addParameter("appid", "YOUR_APP_ID")
                        .create();
        HttpRequest<QGUserInfo> request=new HttpRequest<QGUserInfo>() {
            @Override
            public void onSuccess(QGUserInfo qgUserInfo) {
                GameReportHelper.onEventLogin(qgUserInfo.getId()+"",true);
                AppLog.setUserUniqueID(qgUserInfo.getId()+"");
                Log.i("oneKeyLogin",qgUserInfo.getAuthtoken());
                autoLogin(qgUserInfo.getAuthtoken());
            }
            @Override
            public void onFailed(int i, final String s) {
                Log.e("oneKeyLogin","thridLogin onFailed ： "+s);
                // A failure marks one-key login as limited for the day and stores the date as
                // month-day. For example, March 7 gives "3-7", because Calendar.MONTH counts from
                // 0 and 2+1 is added before the string joins. With these values stored, initUrl
                // sends later launches on the same date straight to LoginActivity.
                GBUtils.saveString(Jump1Activity.this,"isLimited","1");
                Calendar calendar = Calendar.getInstance();
                String today = calendar.get(Calendar.MONTH) + 1 + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                GBUtils.saveString(Jump1Activity.this,"oneKeyLoginTime",today);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Jump1Activity.this, s, Toast.LENGTH_SHORT).show();
                    }
                });

                // After the toast, the user goes to the login screen and the authorization page is
                // closed.
                goToLogin();
                mPhoneNumberAuthHelper.quitLoginPage();
            }
        };

        request.addParameter(param).post().setUrl(Constant.BOX_HOST + "/v1/user/userLoginByOtherSdk");
        DataManager.getInstance().requestHttp(request, "userInfo");
    }

    /**
     * With wxLogin set, a saved open-SDK login of type 1 or 2 is required. In that case running
     * mini apps are stopped if the chosen sub-uid differs from the last one played, the login info
     * is set and the game starts. With no saved login the authorization dialog opens, and any
     * other login type does nothing. Without wxLogin the game starts directly.
     */
    private void goToGame(String gameInfo,String from,boolean wxLogin,String subuid) {
        if(wxLogin){
            OpenSdkLoginInfo loginInfo = OpenSdkLoginManager.getOpenSdkLoginInfo(this);
            if(loginInfo != null) {
                if (loginInfo.getLoginType() == 1 || loginInfo.getLoginType() == 2) {
                    String lastUid = GBUtils.getString(this, "lastLoginUid");
                    if(!TextUtils.isEmpty(lastUid)) {
                        if (!subuid.equals(lastUid)) {
                            MiniSDK.stopAllMiniApp(this, true);
                        }
                    }
                    // authToken is re-read in onResume, so the credential is the token that was
                    // saved most recently.
                    AccountInfo accountInfo = new AccountInfo(subuid, nickName, authToken.getBytes());
                    MiniSDK.setLoginInfo(this, accountInfo, OpenSdkLoginManager.getOpenSdkLoginInfo(this));
                    ExtParams extParams = new ExtParams() {
                        @Override
                        public ResultReceiver getResultReceiver() {
                            return super.getResultReceiver();
                        }
                    };
                    extParams.setScene(scene);
                    MiniSDK.startMiniAppById(this,appId,extParams);
                    // Recorded after the launch, so that getSubUid lists this sub-uid first next
                    // time and the account-switch check above has a value to compare.
                    GBUtils.saveString(this,"lastLoginUid",subuid);
                    finish();
                }
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWxDialog(from,"应游戏方要求，授权微信后即可体验游戏","-1");
                    }
                });
            }
        }else{
            AccountInfo accountInfo = new AccountInfo(subuid, nickName, authToken.getBytes());
            MiniSDK.setLoginInfo(this, accountInfo, OpenSdkLoginManager.getOpenSdkLoginInfo(this));
            ExtParams extParams = new ExtParams() {
                @Override
                public ResultReceiver getResultReceiver() {
                    return super.getResultReceiver();
                }
            };
            extParams.setScene(scene);
            MiniSDK.startMiniAppById(this,appId,extParams);
            GBUtils.saveString(this,"lastLoginUid",subuid);
            finish();
        }
    }

    /**
     * Loads the game's info. A response without data is handled like a network failure, with a
     * toast. Otherwise a wxLogin value of 1 picks the path in goToGame and is also kept in
     * Constant.isNeedWxLogin.
     */
    private void startGame(String subuid) {
        NetUtil.getGameInfo(this, appId, new QGCallBack() {
            @Override
            public void onSuccess(String response) {
                Gson gson=new Gson();
                GameInfoData gameInfoData=gson.fromJson(response,GameInfoData.class);
                if (gameInfoData.getData() == null) { // refused, e.g. a game the box no longer has
                    onFailed(response);
                    return;
                }
                boolean wxLogin = gameInfoData.getData().getWxLogin() == 1;
                Constant.isNeedWxLogin = wxLogin;
                goToGame(response,"action",wxLogin,subuid);
            }

            @Override
            public void onSuccess(InitData data) {

            }

            @Override
            public void onFailed(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Jump1Activity.this, "网络异常，请检查您的网络环境", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public void autoLogin(String token) {
        // Logs in with the box token, the device id, and the product and channel ids from
        // Constant.
        NetUtil.autoLogin(this, String.valueOf(1), QGSdkUtils.getDeviceID(this), token, Constant.PRODUCT_ID, Constant.CHANNEL_ID, "1", new QGCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("autologin",response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Boolean.valueOf is true only for "true" in any letter case, so any other
                    // status string, such as "1", counts as a refusal.
                    Boolean status = Boolean.valueOf(jsonObject.getString("status"));
                    String message = jsonObject.getString("message");

                    if (status) {
                        jsonObject = jsonObject.getJSONObject("data");
                        JSONObject params = new JSONObject();
                        JSONObject jsCall = new JSONObject();
                        jsCall.put("action", "aliPhoneAuthLogined");
                        params.put("data", jsonObject);
                        jsCall.put("params", params);
                        // The user data is saved under LoginData as a ready-made JS call
                        // {"action":"aliPhoneAuthLogined","params":{"data":...}}, and then
                        // MainActivity opens with the appId.
                        GBUtils.saveString(Jump1Activity.this, "LoginData", jsCall.toString());
                        //登录成功
                        Intent intent = new Intent(Jump1Activity.this, MainActivity.class);
                        intent.putExtra("appId", appId);
                        startActivity(intent);
                        finish();
                    } else {
                        // A message containing 超过限制 sets the same same-day limit as a failed
                        // thridLogin, so initUrl skips one-key login for the rest of that day.
                        if (message.contains("超过限制")) {
                            GBUtils.saveString(Jump1Activity.this, "isLimited", "1");
                            Calendar calendar = Calendar.getInstance();
                            String today = calendar.get(Calendar.MONTH) + 1 + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                            GBUtils.saveString(Jump1Activity.this, "oneKeyLoginTime", today);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Jump1Activity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                        Intent intent = new Intent(Jump1Activity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }
                    // Closes the authorization page on both outcomes. A JSONException goes to
                    // onFailed, which closes the page as well.
                    mPhoneNumberAuthHelper.quitLoginPage();
                } catch (JSONException e) {
                    onFailed(e.toString());
                }
            }

            @Override
            public void onSuccess(InitData data) {

            }

            @Override
            public void onFailed(String error) {
                // No answer: the login screen, as after a refusal, and the authorization page closed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Jump1Activity.this, "网络异常，请检查您的网络环境", Toast.LENGTH_SHORT).show();
                    }
                });
                goToLogin();
                mPhoneNumberAuthHelper.quitLoginPage();
            }
        });
    }

    //显示加载框
    public void showLoadingDialog(String msg) {
        // The wait dialog is built once and reused, and a second call while it is visible does
        // nothing.
        if (mWaitDialog == null) {
            mWaitDialog = new WaitDialog.Builder(this).create();
        }
        if (!mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
    }

    public void hideLoadingDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    private boolean isValidString(String str) {
        String regex = "^[\\p{L}.,!?\\s]+$"; // 这个正则表达式包含了所有语言的Unicode字母字符
        return Pattern.matches(regex, str);
    }

    /**
     * Fallback used by the one-key failure paths and by initUrl when phone login is off. It opens
     * LoginActivity with login type "2", from "shotCut" and the appId, then finishes this page.
     */
    private  void goToLogin(){
        Intent intent=new Intent(this,LoginActivity.class);
        intent.putExtra("mainLoginType","2");
        intent.putExtra("from","shotCut");
        intent.putExtra("appId",appId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }



    public void showWxDialog(String timing,String message,String code) {
        // Integer.parseInt throws NumberFormatException if the saved theme is empty or not a
        // number.
        int theme=Integer.parseInt(GBUtils.getString(activity,"theme"));
        WxLoginDialog.Builder builder = new WxLoginDialog.Builder(this,theme);
        builder.setMessage(message);
        // Code "3" relabels the confirm button as 前往实名 and makes the known button open
        // MainActivity with jumpLogin checkRealName, the chosen subuid and the appId. With any
        // other code the known button closes both the dialog and the page.
        if(code.equals("3")){
            builder.setConfirmMsg("前往实名");
        }

        // Identity and sub-uid notices get one title, and every other timing, such as the game's
        // authorization request, gets the login title.
        if(timing.equals("checkIdentify") || timing.equals("nosubuid")){
            builder.setTitle("温馨提示");
        }else{
            builder.setTitle("登录授权");
        }

        builder.setOnClickListener(new WxLoginDialog.Builder.OnClick() {
            @Override
            public void onCancelClick() {
                builder.dismiss();
            }

            @Override
            public void onConfirmClick() {
                Bundle bundle = new Bundle();
                ResultReceiver resultReceiver = new ResultReceiver(new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        Log.e("login",msg.toString());
                        return false;
                    }
                }));
                // Confirm starts the open-SDK login on the static activity. The receiver only logs
                // what comes back, and Constant.from records that the login began on this page.
                OpenSdkLoginManager.login(Jump1Activity.activity, false, bundle, resultReceiver);
                Constant.from="jump1Activity";

            }

            @Override
            public void onKnownClick() {
                if(code.equals("3")){
                    //去实名
                    Intent intent=new Intent(Jump1Activity.this,MainActivity.class);
                    intent.putExtra("jumpLogin","checkRealName");
                    intent.putExtra("subUid",subuid);
                    intent.putExtra("appId",appId);
                    startActivity(intent);
                    finish();
                }else{
                builder.dismiss();
                finish();
                }
            }
        });
        builder.show();
    }

     //收到广播后关闭当前页面
     public class  MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with action com.tominigame, registered in onCreate, closes the page.
            finish();

        }
    }

    //注销广播接收者
    @Override
    protected  void onDestroy(){
        super.onDestroy();
        // Paired with registerReceiver in onCreate, so the receiver does not outlive this
        // activity.
        unregisterReceiver(myReceiver);
    }


    @Override
    public void finish() {
        // Every way out of this page, including the broadcast and Back, passes through here and
        // gets the fade-in transition.
        super.finish();
        //Activity页面切换动画效果
        overridePendingTransition(GBUtils.getResId(this,"R.anim.activity_fade_in"), 0);
    }


    //判断是否有打开相机权限
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission and its result are checked. A granted camera permission opens
        // the scanner, whose result comes back to onActivityResult under 10009.
        if (grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //同意授权
            if (permissions[0].contains(Manifest.permission.CAMERA)) {
                callQRCamera( this);
            }

        } else {
            //拒绝授权
            if (permissions[0].contains(Manifest.permission.CAMERA)) {
            }
        }
    }


    //获取初始化配置，决定登录方式
    public void initUrl() {
        // When mainLoginType is 3 and the config turns phone login off, the user goes through
        // goToLogin. If isLimited is "1" and oneKeyLoginTime equals today's month-day,
        // LoginActivity opens with the server's type. A stored date from another day, or no
        // isLimited value, tries aliOneKeyLogin. With another isLimited value, or with no date,
        // nothing happens. Any other mainLoginType opens LoginActivity with that type.
        NetUtil.getUrl(this, new QGCallBack() {
            @Override
            public void onSuccess(InitData initData) {
                if(initData.getMainLoginType()==3){
                    if(initData.isShowAliPhoneLogin()==false){
                        goToLogin();
                    }else{
                        String loginTime=GBUtils.getString(Jump1Activity.this,"oneKeyLoginTime");
                        String isLimited=GBUtils.getString(Jump1Activity.this,"isLimited");
                        if(!TextUtils.isEmpty(isLimited)){
                            if(isLimited.equals("1")){
                                if(!TextUtils.isEmpty(loginTime)){
                                    Calendar calendar = Calendar.getInstance();
                                    String today = calendar.get(Calendar.MONTH) + 1 + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                                    if(loginTime.equals(today)){
                                        Intent intent=new Intent(Jump1Activity.this,LoginActivity.class);
                                        intent.putExtra("mainLoginType",String.valueOf(initData.getMainLoginType()));
                                        intent.putExtra("from","shotCut");
                                        intent.putExtra("appId",appId);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                        finish();
                                    }else{
                                        aliOneKeyLogin();
                                    }
                                }
                            }
                        }else{
                            aliOneKeyLogin();
                        }
                    }
                }else{
                    Intent intent=new Intent(Jump1Activity.this,LoginActivity.class);
                    Log.d("mainLoginType",initData.getMainLoginType()+"");
                    intent.putExtra("mainLoginType",String.valueOf(initData.getMainLoginType()));
                    intent.putExtra("from","shotCut");
                    intent.putExtra("appId",appId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailed(String error) {
                // A failed config request is only logged, and the page stays open.
                Log.e("initdataFailed",error);
            }

            @Override
            public void onSuccess(String response) {

            }

        });
    }


    //调取扫码界面(需动态获取相机权限)
    public void callQRCamera(Activity act) {
        // The camera permission must be granted beforehand. Results return to the given activity's
        // onActivityResult with request code 10009.
        Intent intent = new Intent(act, CaptureActivity.class);
        act.startActivityForResult(intent, 10009);
    }

    public void reSetStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears FLAG_FULLSCREEN by ANDing with its complement, which leaves the other window
        // flags unchanged, so the status bar shows again.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        //内容延伸到状态栏下并隐藏导航栏
        Window window = getWindow();
        View decor = window.getDecorView();
                // Content is laid out under the status bar with stable insets while the navigation
                // bar is hidden.
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        //设置状态栏颜色为透明
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        //解决刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // From API 28, short-edges mode lets content extend into a display cutout.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

    }


    @Override
    public void onBackPressed() {
            // Back closes the page through the overridden finish, so it gets the same transition
            // as every other exit.
            finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("gamebox","onConfigurationChanged");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("gamebox","onStop");
    }



    @Override
    protected void onPause() {
        super.onPause();
        Log.d("gamebox","onResume");
        // AppLog and MobclickAgent get matching pause and resume calls; onResume below makes the
        // resume calls.
        AppLog.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("gamebox","onRestart");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading the token on every resume picks up a token saved while this page was in the
        // background.
        authToken=GBUtils.getString(this,"authToken");
        Log.d("gamebox","onResume_jump1");
        AppLog.onResume(this);
        MobclickAgent.onResume(this);
    }


    @Override
    public void onClick(View view) {

    }
}
