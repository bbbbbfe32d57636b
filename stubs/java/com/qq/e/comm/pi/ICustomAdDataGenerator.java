// Stand-in for the GDT/Tangram ad SDK (not served): the app's own route for ad requests.
package com.qq.e.comm.pi;

import java.util.Map;

public interface ICustomAdDataGenerator {

    boolean loadAD(String cgi, Map<String, String> data, LoadADCallback callback);

    interface LoadADCallback {
        void onADLoadSucc(String adJson);

        void onADLoadErr(int code);
    }
}
