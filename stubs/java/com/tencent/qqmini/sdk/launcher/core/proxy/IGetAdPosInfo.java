// Stand-in for the QQ mini-game SDK (not served): where a banner ad sits, as the SDK passes it to AdProxy.
package com.tencent.qqmini.sdk.launcher.core.proxy;

public interface IGetAdPosInfo {
}
