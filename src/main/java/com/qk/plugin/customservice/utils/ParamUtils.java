/*
 * Reads user and product values from classes that are looked up by name at runtime, so none of
 * them is needed at compile time. Each getter loads its class, reaches a singleton through
 * getInstance or calls a static method, and invokes the value method by reflection. On any
 * exception it prints the stack trace, logs, and falls back to an empty string, or to "0" in
 * getProductCode. getSessionID is separate: it keeps one random id for the life of the process in
 * a static field.
 */
package com.qk.plugin.customservice.utils;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.security.SecureRandom;

public class ParamUtils {
    /**
     * Null until the first getSessionID call; after that it is never reassigned.
     */
    private static String SessionID;

    /**
     * Returns paramsProductCode unchanged when it is non-empty, and only otherwise asks the
     * extension singleton's getExtrasConfig for "qk_plugin_product_code". Example: null in, with a
     * lookup that throws or returns "", gives "0".
     */
    public static String getProductCode(String paramsProductCode){
        String productCode = paramsProductCode;
        if(TextUtils.isEmpty(productCode)){
            try{
                Class<?> clazz = Class.forName("com.quicksdk.Extend");
                Method methodGetInstance = clazz.getDeclaredMethod("getInstance");
                // getInstance is looked up as a static method, so the null receiver is ignored.
                Object obj = methodGetInstance.invoke(null);
                Method methodGetProduct = clazz.getDeclaredMethod("getExtrasConfig",String.class);
                // A null result stays null and so falls back to "0" below.
                productCode = (String) methodGetProduct.invoke(obj,"qk_plugin_product_code");
            }catch (Exception e) {
                e.printStackTrace();
                Log.e("qk.cs","getProductCode fail,qk class is null");
            }
            if(TextUtils.isEmpty(productCode)){
                productCode = "0";
            }
        }
        return productCode;
    }

    /**
     * Walks getInstance, then getUserInfo, then getUID on the object that call returns.
     * String.valueOf runs before the emptiness check, so a null UID comes back as the text "null".
     * A null user-info object makes getClass throw, which gives "".
     */
    public static String getJuHeUid(){
        String uid = "";

        try{
            Class<?> clazz = Class.forName("com.quicksdk.User");
            Method methodGetInstance = clazz.getDeclaredMethod("getInstance");
            Object obj = methodGetInstance.invoke(null);
            Method methodGetUserInfo = clazz.getDeclaredMethod("getUserInfo");
            methodGetUserInfo.setAccessible(true);
            Object userInfo = methodGetUserInfo.invoke(obj);
            // getDeclaredMethod searches only the exact runtime class of userInfo, not its
            // superclasses, and setAccessible lets a non-public getUID be called.
            Method methodGetUID = userInfo.getClass().getDeclaredMethod("getUID");
            methodGetUID.setAccessible(true);
            uid = String.valueOf(methodGetUID.invoke(userInfo));

        }catch (Exception e) {
            e.printStackTrace();
            Log.e("qk.cs","getProductCode fail,qk class is null");
        }
        if(!TextUtils.isEmpty(uid))
            return uid;
        else
            return "";
    }
    /**
     * Same reflective path as getJuHeUid, ending in getToken instead of getUID.
     */
    public static String getJuHeToken(){
        String token = "";

        try{
            Class<?> clazz = Class.forName("com.quicksdk.User");
            Method methodGetInstance = clazz.getDeclaredMethod("getInstance");
            Object obj = methodGetInstance.invoke(null);
            Method methodGetUserInfo = clazz.getDeclaredMethod("getUserInfo");
            methodGetUserInfo.setAccessible(true);
            Object userInfo = methodGetUserInfo.invoke(obj);
            Method methodGetToken = userInfo.getClass().getDeclaredMethod("getToken");
            methodGetToken.setAccessible(true);
            token = String.valueOf(methodGetToken.invoke(userInfo));

        }catch (Exception e) {
            e.printStackTrace();
            Log.e("qk.cs","getProductCode fail,qk class is null");
        }
        if(!TextUtils.isEmpty(token))
            return token;
        else
            return "";
    }
    /**
     * Asks the config singleton's getConfigValue for key "product_code"; getJuHeChannelType does
     * the same for "channel_type".
     */
    public static String getJuHeProductCode(){
        String productCode = "";

        try{

            Class<?> clazz = Class.forName("com.quicksdk.utility.AppConfig");
            Method methodGetInstance = clazz.getDeclaredMethod("getInstance");
            Object obj = methodGetInstance.invoke(null);
            Method methodGetProductCode = clazz.getDeclaredMethod("getConfigValue",String.class);
            methodGetProductCode.setAccessible(true);
            productCode = String.valueOf(methodGetProductCode.invoke(obj,"product_code"));

        }catch (Exception e) {
            e.printStackTrace();
            Log.e("qk.cs","getProductCode fail,qk class is null");
        }

        if(!TextUtils.isEmpty(productCode))
            return productCode;
        else
            return "";

    }
    public static String getJuHeChannelType(){
        String channelType = "";

        try{
            Class<?> clazz = Class.forName("com.quicksdk.utility.AppConfig");
            Method methodGetInstance = clazz.getDeclaredMethod("getInstance");
            Object obj = methodGetInstance.invoke(null);
            Method methodGetConfigValue = clazz.getDeclaredMethod("getConfigValue",String.class);
            methodGetConfigValue.setAccessible(true);
            channelType = String.valueOf(methodGetConfigValue.invoke(obj,"channel_type"));

        }catch (Exception e) {
            e.printStackTrace();
            Log.e("qk.cs","getProductCode fail,qk class is null");
        }

        if(!TextUtils.isEmpty(channelType))
            return channelType;
        else
            return "";

    }


    /**
     * Passes the Class object as receiver, which Method.invoke ignores only when getAuthToken is
     * static; for an instance method invoke throws and the result is "". getQuickGameUID and
     * getQuickGameProductCode follow the same pattern.
     */
    public static String getQuickGameToken(){
        String token = "";

        try{
            Class<?> clazz = Class.forName("com.quickgamesdk.QGManager");
            Method methodGetToken = clazz.getDeclaredMethod("getAuthToken");
            methodGetToken.setAccessible(true);
            token = String.valueOf(methodGetToken.invoke(clazz));
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("qk.cs","getProductCode fail,qk class is null");
        }
        if(!TextUtils.isEmpty(token))
            return token;
        else return "";
    }
    public static String getQuickGameUID(){
        String uid = "";

        try{
            Class<?> clazz = Class.forName("com.quickgamesdk.QGManager");
            Method methodGetUID = clazz.getDeclaredMethod("getUID");
            methodGetUID.setAccessible(true);
            uid = String.valueOf(methodGetUID.invoke(clazz));
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("qk.cs","getProductCode fail,qk class is null");
        }
        if(!TextUtils.isEmpty(uid))
            return uid;
        else return "";
    }
    public static String getQuickGameProductCode(){
        String productCode = "";

        try{
            Class<?> clazz = Class.forName("com.quickgamesdk.QGManager");
            Method methodGetProductCode = clazz.getDeclaredMethod("getProductCode");
            methodGetProductCode.setAccessible(true);
            productCode = String.valueOf(methodGetProductCode.invoke(clazz));
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("qk.cs","getProductCode fail,qk class is null");
        }

        if(!TextUtils.isEmpty(productCode))
            return productCode;
        else
            return "";
    }
    /**
     * Builds nine SecureRandom digits from 0 to 9, so leading zeros are kept, for example
     * "041779230". The string is cached in SessionID and each later call returns it unchanged.
     */
    public static String getSessionID(){
        if(SessionID == null) {
            SecureRandom r = new SecureRandom();
            int digit = 9;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digit; i++) {
                sb.append(r.nextInt(10));
            }
            SessionID = new String(sb);
        }
        return SessionID;
    }

}
