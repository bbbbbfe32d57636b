// Stand-in for the GDT/Tangram ad SDK (not served): device values the app hands to the SDK, by key.
package com.qq.e.comm.managers.status;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoSetting {

    final Map<Integer, String> values = new HashMap<>();

    public void setDeviceInfoValue(int key, String value) {
        values.put(key, value);
    }
}
