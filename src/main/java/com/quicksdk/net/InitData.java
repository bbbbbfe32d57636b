package com.quicksdk.net;

/**
 * The box's init config (NetUtil.getUrl), read from the "data" object of the reply.
 */
public class InitData {

    /**
     * 1: only SMS-code login, 2: no registration.
     */
    private int accountLgStatus;
    /**
     * Login type of the shortcut entry; 3 is one-key (carrier) login.
     */
    private int mainLoginType;
    /**
     * Gson matches these fields to the reply's keys by name, so renaming a field loses its value.
     * Missing keys leave the ints 0 and this false.
     */
    private boolean showAliPhoneLogin;
    /**
     * Base URL of the share landing page.
     */
    private String shareDomain;
    /**
     * Each of these three is null when the reply lacks that object.
     */
    private AppAuthInfo appAuthInfo;
    private OaidCert oaidCert;
    private MaxVersionInfo maxVersionInfo;

    public int getAccountLgStatus() {
        return accountLgStatus;
    }

    public int getMainLoginType() {
        return mainLoginType;
    }

    public boolean isShowAliPhoneLogin() {
        return showAliPhoneLogin;
    }

    public String getShareDomain() {
        return shareDomain;
    }

    public AppAuthInfo getAppAuthInfo() {
        return appAuthInfo;
    }

    public OaidCert getOaidCert() {
        return oaidCert;
    }

    public MaxVersionInfo getMaxVersionInfo() {
        return maxVersionInfo;
    }

    public static class AppAuthInfo {
        /**
         * Theme colour without '#', e.g. 07C160.
         */
        private String theme;

        public String getTheme() {
            return theme;
        }
    }

    public static class OaidCert {
        /**
         * The file name is the last path segment.
         */
        private String downloadUrl;

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }

    /**
     * The newest app version. appVersionNo is empty when there is none.
     */
    public static class MaxVersionInfo {
        /**
         * Like the other fields here, these stay strings as the server sends them.
         */
        private String appVersionNo;
        private String appVersionName;
        private String appLink;
        private String size;
        /**
         * "1" for a forced update.
         */
        private String isFocus;
        private String remark;

        public String getAppVersionNo() {
            return appVersionNo;
        }

        public String getAppVersionName() {
            return appVersionName;
        }

        public String getAppLink() {
            return appLink;
        }

        public String getSize() {
            return size;
        }

        public String getIsFocus() {
            return isFocus;
        }

        public String getRemark() {
            return remark;
        }
    }
}
