// Stand-in for the QQ mini-game SDK (not served): the running mini game as the SDK passes it to proxies.
package com.tencent.qqmini.sdk.launcher.core;

public interface IMiniAppContext {
}
