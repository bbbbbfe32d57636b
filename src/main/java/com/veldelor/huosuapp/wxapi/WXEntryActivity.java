package com.veldelor.huosuapp.wxapi;

import android.os.Handler;
import android.os.Message;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.qqmini.minigame.opensdk.wx.BaseWXEntryActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于接收微信传给前台的数据
 */
public class WXEntryActivity extends BaseWXEntryActivity {

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            //延迟去退出此页面
            Timer timer = new Timer();
            // Only a zero error code schedules the delayed close; a failed response leaves the
            // page open after the base class handles it.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {

                    // Runs on the timer's own thread rather than the main thread, about 500 ms
                    // after the response; the timer then ends its thread.
                    finish();
                    timer.cancel();
                }
            }, 500);
        }
        // The base handler runs at once, before the scheduled close fires.
        super.onResp(resp);
    }
}
