// Stand-in for the QQ mini-game SDK's ad protocol (not served): the backend's answer to an ad request.
package NS_MINI_AD;

import com.tencent.mobileqq.pb.PBStringField;

public class MiniAppAd {

    /**
     * What ChannelProxy.getGdtAd hands back under "response" on success: the ad SDK's answer as JSON text.
     */
    public static final class StGetAdForSdkRsp {
        public final PBStringField strAdRspJson = new PBStringField();
    }
}
