// Stand-in for the QQ mini-game SDK (not served): finds the app's proxy implementations by their @ProxyService.
package com.tencent.qqmini.sdk.core.proxy;

import com.tencent.qqmini.sdk.annotation.ProxyService;
import com.tencent.qqmini.sdk.core.proxy.service.ChannelProxyDefault;
import com.tencent.qqmini.sdk.core.proxy.service.MiniAppProxyDefault;
import com.tencent.qqmini.sdk.core.proxy.service.PrivacyProxyDefault;
import com.tencent.qqmini.sdk.core.proxy.service.RequestProxyDefault;
import com.tencent.qqmini.sdk.launcher.core.proxy.ChannelProxy;
import com.tencent.qqmini.sdk.launcher.core.proxy.MiniAppProxy;
import com.tencent.qqmini.sdk.launcher.core.proxy.PrivacyProxy;
import com.tencent.qqmini.sdk.launcher.core.proxy.RequestProxy;
import com.tencent.qqmini.sdk.launcher.log.QMLog;

import java.util.HashMap;
import java.util.Map;

/**
 * get(X) gives the app's class annotated @ProxyService(proxy = X), made once; without one, the
 * SDK's plain default for X, or null if the SDK has none.
 */
public class ProxyManager {
    private static final String TAG = "ProxyManager";

    /**
     * The app's proxy implementations (a class not in the build is skipped).
     */
    private static final String[] APP_PROXY_CLASSES = {
            "com.tencent.qqmini.ad.proxyimpl.AdProxyDefault",
            "com.tencent.qqmini.minigame.opensdk.proxy.ChannelProxyImpl",
            "com.quicksdk.proxy.impl.ShareProxyImpl",
            "com.quicksdk.proxy.impl.MiniGameStartupProxyImpl",
            "com.quicksdk.proxy.impl.WebSocketProxyImpl",
    };

    private static final Map<Class<?>, Object> PROXIES = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(Class<T> proxyClass) {
        if (PROXIES.containsKey(proxyClass)) {
            return (T) PROXIES.get(proxyClass);
        }
        Object proxy = null;
        Class<?> impl = findAppProxy(proxyClass);
        if (impl != null) {
            try {
                proxy = impl.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + impl.getName(), e);
            }
        } else {
            proxy = createDefault(proxyClass);
        }
        PROXIES.put(proxyClass, proxy);
        QMLog.i(TAG, "get " + proxyClass.getSimpleName() + " -> " + (proxy != null ? proxy.getClass().getName() : null));
        return (T) proxy;
    }

    private static Class<?> findAppProxy(Class<?> proxyClass) {
        for (String name : APP_PROXY_CLASSES) {
            Class<?> impl;
            try {
                impl = Class.forName(name, false, ProxyManager.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            ProxyService service = impl.getAnnotation(ProxyService.class);
            if (service != null && service.proxy() == proxyClass) {
                return impl;
            }
        }
        return null;
    }

    private static Object createDefault(Class<?> proxyClass) {
        if (proxyClass == ChannelProxy.class) {
            return new ChannelProxyDefault();
        }
        if (proxyClass == MiniAppProxy.class) {
            return new MiniAppProxyDefault();
        }
        if (proxyClass == PrivacyProxy.class) {
            return new PrivacyProxyDefault();
        }
        if (proxyClass == RequestProxy.class) {
            return new RequestProxyDefault();
        }
        return null;
    }
}
