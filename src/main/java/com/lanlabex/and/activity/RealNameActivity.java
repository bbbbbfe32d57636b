/*
 * Collects a name and an ID number, submits them for real-name verification and routes the user by
 * the server's answer. initData copies subUid, scene, appId and source from the launching intent.
 * These fields are used later when building mini-game and MiniSDK calls. A successful check asks
 * MainActivity to start the QQ game and closes this screen. A rejected check shows the server
 * message, sets MiniSDK login info from stored values and opens the shop. initCheckIdentify
 * handles a separate identity-check response. By its "code" and "from" fields, it either starts
 * the mini app, shows a dialog in MainActivity or sends a "stopGame" broadcast.
 */
package com.lanlabex.and.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlabex.and.Constant;
import com.lanlabex.and.QuickJsInterface;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.and.utils.NetUtil;
import com.lanlabex.and.utils.QGSdkUtils;
import com.lanlabex.app.R;
import com.quicksdk.net.InitData;
import com.quicksdk.net.QGCallBack;
import com.tencent.qqmini.minigame.opensdk.OpenSdkLoginManager;
import com.tencent.qqmini.sdk.MiniSDK;
import com.tencent.qqmini.sdk.launcher.model.AccountInfo;
import com.tencent.qqmini.sdk.launcher.model.ExtParams;
import com.tencent.qqmini.sdk.launcher.model.OpenSdkLoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameActivity extends Activity {//实名
    /**
     * Read once in initData from the launching intent's extras. Any of them is null if the extra
     * is missing.
     */
    private String subUid, scene, appId, source;
    private QuickJsInterface jsInfter;

    /**
     * Bound to the main looper, so runnables posted in openGameActivity run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before setContentView, so the first layout pass already runs with the full-screen
        // flags.
        immersiveFullScreen();//全屏

        setContentView(GBUtils.getResId(this, "R.layout.activity_realname"));
        initData();
        initView();

        jsInfter = new QuickJsInterface();
    }

    private void initData() {
        Intent intent = getIntent();
        subUid = intent.getStringExtra("subUid");
        scene = intent.getStringExtra("scene");
        appId = intent.getStringExtra("appId");
        source = intent.getStringExtra("source");
    }

    /**
     * 沉浸式全屏
     */
    private void immersiveFullScreen() {
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // The short-edge cutout mode exists from API 28 (P). On older versions only the system UI
        // flags apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.getWindow().setAttributes(lp);
        }
    }

    private void initView() {
        TextView tvSubmit = findViewById(R.id.tv_submit);
        EditText etName = findViewById(R.id.et_name);
        EditText etIdCard = findViewById(R.id.et_idcard);

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are read at click time, so each tap submits the current text without
                // trimming.
                String name = etName.getText().toString();
                String idCard = etIdCard.getText().toString();
                //实名api接口
                submit(name, idCard);
            }
        });
    }

    private void openGameActivity() {
        // After 3000 ms the delayed task starts MainActivity and then finishes this screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(RealNameActivity.this, MainActivity.class);
                RealNameActivity.this.startActivity(mainIntent);
                RealNameActivity.this.finish();
            }
        }, 3000);
    }

    private void submit(String idName, String IdNumber) {
        // Each empty field shows its own toast and stops here, so no request is sent. The name is
        // checked before the ID number.
        if (TextUtils.isEmpty(idName) || "".equals(idName)) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(IdNumber) || "".equals(IdNumber)) {
            Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show();
        } else {
            // The session id comes from the "authToken" value stored through GBUtils. The request
            // also takes "1", the device id, PRODUCT_ID and CHANNEL_ID.
            String sessionid = GBUtils.getString(this, "authToken");
            NetUtil.checkRealName(this, String.valueOf(1), QGSdkUtils.getDeviceID(this), sessionid, Constant.PRODUCT_ID, idName, IdNumber, Constant.CHANNEL_ID, new QGCallBack() {

                @Override
                public void onSuccess(InitData data) {

                }

                @Override
                public void onFailed(String errorMsg) {
                    // The toast goes through runOnUiThread, so it shows on the main thread
                    // whichever thread runs this callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RealNameActivity.this, "网络异常，请检查您的网络环境", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // getBoolean throws if "status" is missing or not a boolean. The catch
                        // below turns that into a RuntimeException.
                        boolean status = jsonObject.getBoolean("status");
                        if (status) {
                            goToMiniGame();
                        } else {
                            String message = jsonObject.getString("message");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(RealNameActivity.this, message, Toast.LENGTH_SHORT).show();
                                    // On rejection, the stored authToken and nickName, plus
                                    // subUid, become the MiniSDK account before the shop opens.
                                    // authToken is sent as its default-charset bytes.
                                    String authToken = GBUtils.getString(RealNameActivity.this, "authToken");
                                    String nickname = GBUtils.getString(RealNameActivity.this, "nickName");
                                    OpenSdkLoginInfo mInfo = OpenSdkLoginManager.getOpenSdkLoginInfo(RealNameActivity.this);
                                    MiniSDK.setLoginInfo(RealNameActivity.this, new AccountInfo(subUid, nickname, authToken.getBytes()), mInfo);
                                    MiniSDK.enterShop(RealNameActivity.this, "1999");
                                    // Finishes only after the shop has been started, so the user
                                    // does not come back to this form.
                                    RealNameActivity.this.finish();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
    }

    /**
     * 启动小程序
     */
    private void goToMiniGame() {
        // Builds {"action":"playQQGame","params":{...}} from the intent fields. scene is sent as
        // channelId, and realNameState is fixed at "1" because the check has passed.
        JSONObject jsonObject = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            params.put("appId", appId);
            params.put("uid", subUid);
            params.put("channelId", scene);
            params.put("source", source);
            params.put("realNameState", "1");
            jsonObject.put("action", "playQQGame");
            jsonObject.put("params", params);
            // Depends on MainActivity's static instance. This screen finishes right after the
            // request is handed over.
            MainActivity.getActivity().goToMiniGame(jsonObject.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        finish();
    }

    private void initCheckIdentify(String subUid, String username) {
        NetUtil.timmerCheckIdentify(RealNameActivity.this, subUid, username, new QGCallBack() {

            @Override
            public void onSuccess(InitData data) {

            }

            @Override
            public void onSuccess(String data) {
                Log.e("initCheckIdentify", data);
                String authToken = GBUtils.getString(RealNameActivity.this, "authToken");
                String nickname = GBUtils.getString(RealNameActivity.this, "nickName");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String from = jsonObject.getString("from");
                    // code "0" means verified. "from" decides whether the mini app starts directly
                    // or the failure is reported through a dialog or a broadcast.
                    if (jsonObject.getString("code").equals("0")) {
                        //认证成功
                        if (from.equals("action")) {
                            OpenSdkLoginInfo info = OpenSdkLoginManager.getOpenSdkLoginInfo(RealNameActivity.this);
                            // 登录类型 1 或 2
                            if(info != null && (info.getLoginType() == 1 || info.getLoginType() == 2)) {
                                MiniSDK.setLoginInfo(RealNameActivity.this, new AccountInfo(subUid, nickname, authToken.getBytes()), OpenSdkLoginManager.getOpenSdkLoginInfo(RealNameActivity.this));
                                ExtParams extParams = new ExtParams() {
                                    @Override
                                    public ResultReceiver getResultReceiver() {
                                        return super.getResultReceiver();
                                    }
                                };
                                // scene is parsed as an integer for ExtParams, and subUid travels
                                // as its custom info.
                                extParams.setScene(Integer.valueOf(scene));
                                extParams.setCustomInfo(subUid);

                                MiniSDK.startMiniAppById(RealNameActivity.this, appId, extParams);

                            }
                        }
                    } else {
                        if (from.equals("action")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A failed check that came from an action shows its
                                        // message in a dialog on MainActivity.
                                        MainActivity.getActivity().showWxDialog("温馨提示", jsonObject.getString("message"));
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                            });
                        } else {
                            // Other failed checks send a "stopGame" broadcast that carries the
                            // server message.
                            Intent intent = new Intent("stopGame");
                            intent.putExtra("message", jsonObject.getString("message"));
                            sendBroadcast(intent);//退出
                        }
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                Log.e("initCheckIdentify", errorMsg);
            }
        });
    }
}
