/*
 * Holds the player, role, product and display settings for the customer-service plugin, each with
 * a default so that a fresh instance is usable without setup. An instance reaches other components
 * in three ways: writeToParcel flattens it into a Parcel and CREATOR rebuilds it, it is saved to
 * and loaded from the private SharedPreferences file named CustomServiceBean, or it is held in the
 * static myBean slot. Each path carries its own subset of fields, so a value set on one instance
 * can be missing after a round trip through another path.
 */
package com.qk.plugin.customservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.qk.plugin.customservice.utils.ColorUtil;
import com.qk.plugin.customservice.utils.CommonUtils;
import com.qk.plugin.customservice.utils.ParamUtils;

import java.util.HashMap;
import java.util.Map;

public class CustomServiceBean implements Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side but not the other shifts every later read.
     */
    public static Creator<CustomServiceBean> CREATOR = new Creator<CustomServiceBean>() {
        @Override
        public CustomServiceBean createFromParcel(Parcel parcel) {
            CustomServiceBean bean = new CustomServiceBean();
            bean.setUid(parcel.readString());
            bean.setUsername(parcel.readString());
            bean.setUserBalance(parcel.readString());
            bean.setNickNameId(parcel.readString());
            bean.setNickName(parcel.readString());
            bean.setNickNameNote(parcel.readString());
            bean.setProductCode(parcel.readString());
            bean.setVipLevel(parcel.readString());
            // The first int is the ColorUtil ordinal and the second is the custom color int,
            // matching the two writeInt calls. An ordinal outside ColorUtil.values() throws.
            bean.setMainColor(ColorUtil.values()[parcel.readInt()]);
            bean.setMainColor(parcel.readInt());
            bean.setAppID_langMap(parcel.readHashMap(null));
            bean.setPlatform(parcel.readString());
            bean.setDeviceName(parcel.readString());
            bean.setSessionId(parcel.readString());
            bean.setTitle(parcel.readString());
            // The upload flag travels as the string "1" or "0", so any other value, including
            // null, reads as false.
            bean.setShowUploadPhoto("1".equals(parcel.readString()));
            bean.setIconUrl(parcel.readString());

            return bean;
        }

        @Override
        public CustomServiceBean[] newArray(int i) {
            return new CustomServiceBean[i];
        }
    };

    /* 用户id */
    private String uid = "";
    /* 用户昵称 */
    private String username = "游客";
    /* 用户余额 */
    private String userBalance = "0";
    /* 角色id */
    private String nickNameId = "1";
    /* 角色昵称 */
    private String nickName = "游客";
    /* 行会 */
    private String nickNameNote = "default";
    /* 服务器名称 */
    private String roleServerName = "default";
    /* appID */
    private String productCode = "0";
    /*平台*/
    private String platform = "";
    /*标题*/
    private String title = "";
    /*来源id*/
    private String sessionId = "";
    /*设备名称*/
    private String deviceName = "";
    /*游戏角色余额 */
    private String rolebalance = "0";
    /*产品对应的多语言appId*/
    private Map<String, String> appID_langMap = new HashMap<>();
    /* VIP等级 */
    private String vipLevel = "0";
    /* 颜色主题 */
    private ColorUtil mainColor = ColorUtil.DARK_BLUE;
    /* 自定义颜色 */
    private int color = 0xFF0000FF;
    /* 是否上传图片*/
    private boolean isShowUploadPhoto = true;
    /* 图标url */
    private String iconUrl = "";
    /*渠道码*/
    private String channelCode = "";
    /**
     * A process-wide instance shared through setBean and getBean; it stays null until setBean is
     * called.
     */
    public static CustomServiceBean myBean;


    public String getRolebalance() {
        return rolebalance;
    }

    public void setRolebalance(String rolebalance) {
        this.rolebalance = rolebalance;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserBalance() {
        return userBalance;
    }

    public void setUserBalance(String userBalance) {
        this.userBalance = userBalance;
    }

    public String getNickNameId() {
        return nickNameId;
    }

    public void setNickNameId(String nickNameId) {
        this.nickNameId = nickNameId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickNameNote() {
        return nickNameNote;
    }

    public void setNickNameNote(String nickNameNote) {
        this.nickNameNote = nickNameNote;
    }

    public String getRoleServerName() {
        return roleServerName;
    }

    public void setRoleServerName(String roleServerName) {
        this.roleServerName = roleServerName;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public Map<String, String> getAppID_langMap() {
        return appID_langMap;
    }

    public void setAppID_langMap(Map<String, String> appID_langMap) {
        this.appID_langMap = appID_langMap;
    }

    /**
     * An alias for setProductCode, because the app id and the product code share one field.
     */
    public void setAppId(String appId) {
        this.productCode = appId;
    }

    /**
     * Folds English and Japanese region variants into one key each, then lowercases the key. For
     * example, "en-GB" becomes "en-us" and "zh-CN" becomes "zh-cn", while "EN-GB" fails the
     * case-sensitive prefix check and is stored as "en-gb". A later call with the same normalised
     * key replaces the earlier app id, and a null lang throws NullPointerException.
     */
    public void setLanguageAppId(String lang, String appId) {
        if (lang.startsWith("en-")) {
            lang = "en-us";
        } else if (lang.startsWith("ja-")) {
            lang = "ja-jp";
        }
        appID_langMap.put(lang.toLowerCase(), appId);
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getColor() {
        return color;
    }

    public ColorUtil getMainColor() {
        return mainColor;
    }

    @Deprecated
    public void setMainColor(ColorUtil mainColor) {
        this.mainColor = mainColor;
    }

    /**
     * Despite its name, this overload sets the custom color int rather than the mainColor enum;
     * getColor returns the value.
     */
    public void setMainColor(int color) {
        this.color = color;
    }

    public boolean isShowUploadPhoto() {
        return isShowUploadPhoto;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setShowUploadPhoto(boolean showUploadPhoto) {
        isShowUploadPhoto = showUploadPhoto;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    @Override
    public int describeContents() {
        // No file descriptors are parcelled, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(uid);
        parcel.writeString(username);
        parcel.writeString(userBalance);
        parcel.writeString(nickNameId);
        parcel.writeString(nickName);
        parcel.writeString(nickNameNote);
        parcel.writeString(productCode);
        parcel.writeString(vipLevel);
        // The enum is written as its ordinal, so reordering the ColorUtil constants changes which
        // theme a receiver rebuilds.
        parcel.writeInt(mainColor.ordinal());
        parcel.writeInt(color);
        parcel.writeMap(appID_langMap);
        parcel.writeString(platform);
        parcel.writeString(deviceName);
        parcel.writeString(sessionId);
        parcel.writeString(title);
        parcel.writeString(isShowUploadPhoto ? "1" : "0");
        parcel.writeString(iconUrl);

    }



    /**
     * 保存到SharedPreferences
     *
     * @param context      上下文
     * @param customBean   要保存的数据
     */
    public static void saveToSharedPreferences(Context context, CustomServiceBean customBean) {
        // Several keys differ from the field names: userBalance is stored as roleBalance,
        // nickNameId as roleId, nickName as roleName and nickNameNote as rolePartyName.
        // getFromSharedPreferences must read the same keys.
        SharedPreferences.Editor editor = context.getSharedPreferences("CustomServiceBean", Context.MODE_PRIVATE).edit();
        editor.putString("uid", customBean.getUid());
        editor.putString("username", customBean.getUsername());
        editor.putString("roleBalance", customBean.getUserBalance());
        editor.putString("roleId", customBean.getNickNameId());
        editor.putString("roleName", customBean.getNickName());
        editor.putString("rolePartyName", customBean.getNickNameNote());
        editor.putString("productCode", customBean.getProductCode());
        editor.putString("vipLevel", customBean.getVipLevel());
        editor.putInt("mainColor", customBean.getMainColor().ordinal());
        editor.putInt("color", customBean.getColor());
        editor.putString("channelCode",customBean.getChannelCode());
        // Stored as the text "1" or "0" rather than a boolean, and the loader compares it against
        // "1".
        editor.putString("isShowUploadPhoto", customBean.isShowUploadPhoto() ? "1" : "0");
        editor.putString("iconUrl", customBean.getIconUrl());
        editor.putString("title", customBean.getTitle());
        editor.putString("platform", customBean.getPlatform());
        editor.putString("deviceName", customBean.getDeviceName());
        editor.putString("sessionId", customBean.getSessionId());

        // commit writes synchronously, and its success result is ignored.
        editor.commit();
    }

    /**
     * 从SharedPreferences获取
     *
     * @param context      上下文
     */
    public static CustomServiceBean getFromSharedPreferences(Context context) {
        // A missing key falls back to a default that can differ from the field initialiser; for
        // example, uid becomes "testuid" instead of "" and title becomes "客服中心" instead of "".
        SharedPreferences sp = context.getSharedPreferences("CustomServiceBean", Context.MODE_PRIVATE);
        CustomServiceBean customBean = new CustomServiceBean();
        if (sp != null) {
            customBean.setUid(sp.getString("uid", "testuid"));
            customBean.setUsername(sp.getString("username", "default"));
            customBean.setUserBalance(sp.getString("roleBalance", "0"));
            customBean.setNickNameId(sp.getString("roleId", "1"));
            customBean.setNickName(sp.getString("roleName", "default"));
            customBean.setNickNameNote(sp.getString("rolePartyName", "default"));
            customBean.setProductCode(sp.getString("productCode", ""));
            customBean.setVipLevel(sp.getString("vipLevel", "0"));
            // The stored ordinal indexes ColorUtil.values() and defaults to index 1, so a stored
            // ordinal outside the current enum's range throws ArrayIndexOutOfBoundsException. The
            // next line defaults the custom color to 0 when it is absent.
            customBean.setMainColor(ColorUtil.values()[sp.getInt("mainColor", 1)]);
            customBean.setMainColor(sp.getInt("color", 0));
            customBean.setChannelCode(sp.getString("channelCode","1"));
            customBean.setShowUploadPhoto("1".equals(sp.getString("isShowUploadPhoto", "1")));
            customBean.setIconUrl(sp.getString("iconUrl", "default"));
            customBean.setTitle(sp.getString("title", "客服中心"));
            customBean.setPlatform(sp.getString("platform", "android"));
            // Java evaluates the default arguments on every call, so CommonUtils.getDeviceName and
            // ParamUtils.getSessionID run even when the keys exist.
            customBean.setDeviceName(sp.getString("deviceName", CommonUtils.getDeviceName()));
            customBean.setSessionId(sp.getString("sessionId", ParamUtils.getSessionID()));
        }
        return customBean;
    }


    /**
     * Replaces the shared instance. Passing null makes getBean fall back to fresh defaults again.
     */
    public static void setBean(CustomServiceBean bean) {
        CustomServiceBean.myBean = bean;
    }

    /**
     * Returns the shared instance if one is set. Otherwise it builds a new default bean on each
     * call without storing it, so later callers do not see changes made to the returned bean.
     */
    public static CustomServiceBean getBean(CustomServiceBean bean) {
        return myBean != null ? myBean : new CustomServiceBean();
    }
}
