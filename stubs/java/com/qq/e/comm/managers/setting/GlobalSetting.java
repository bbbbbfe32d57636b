// Stand-in for the GDT/Tangram ad SDK (not served): process-wide settings, kept as given.
package com.qq.e.comm.managers.setting;

import com.qq.e.comm.managers.status.DeviceInfoSetting;
import com.qq.e.comm.pi.ICustomAdDataGenerator;

public class GlobalSetting {

    static DeviceInfoSetting deviceInfoSetting;
    static ICustomAdDataGenerator customAdDataGenerator;
    static String customADActivityClassName;
    static String customRewardvideoPortraitActivityClassName;
    static String customRewardvideoLandscapeActivityClassName;

    public static void setDeviceInfoSetting(DeviceInfoSetting setting) {
        deviceInfoSetting = setting;
    }

    public static void setiCustomAdDataGenerator(ICustomAdDataGenerator generator) {
        customAdDataGenerator = generator;
    }

    public static void releaseCustomAdDataGenerator() {
        customAdDataGenerator = null;
    }

    public static void setCustomADActivityClassName(String name) {
        customADActivityClassName = name;
    }

    public static void setCustomRewardvideoPortraitActivityClassName(String name) {
        customRewardvideoPortraitActivityClassName = name;
    }

    public static void setCustomRewardvideoLandscapeActivityClassName(String name) {
        customRewardvideoLandscapeActivityClassName = name;
    }
}
