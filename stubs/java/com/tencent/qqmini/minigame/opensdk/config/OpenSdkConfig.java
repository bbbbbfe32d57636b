// Stand-in for the QQ mini-game SDK's open SDK (not served): its settings (OAuth or not, QQ / WeChat open app ids).
package com.tencent.qqmini.minigame.opensdk.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class OpenSdkConfig implements Parcelable {
    private boolean useOauth;
    private boolean isDebugEnv;
    private String qqOpenAppId;
    private String wxOpenAppId;
    /**
     * Set once a QQ or WeChat open app id is known.
     */
    public boolean isAppIdInit;

    private OpenSdkConfig() {
    }

    protected OpenSdkConfig(Parcel in) {
        useOauth = in.readInt() != 0;
        isDebugEnv = in.readInt() != 0;
        qqOpenAppId = in.readString();
        wxOpenAppId = in.readString();
        isAppIdInit = in.readInt() != 0;
    }

    public boolean isUseOauth() {
        return useOauth;
    }

    public boolean isDebugEnv() {
        return isDebugEnv;
    }

    public String getQqOpenAppId() {
        return qqOpenAppId;
    }

    public String getWxOpenAppId() {
        return wxOpenAppId;
    }

    /**
     * Changes this config in place, so every holder of it sees the new ids.
     */
    public void setAppIds(String qqOpenAppId, String wxOpenAppId) {
        this.qqOpenAppId = qqOpenAppId;
        this.wxOpenAppId = wxOpenAppId;
        this.isAppIdInit = !TextUtils.isEmpty(qqOpenAppId) || !TextUtils.isEmpty(wxOpenAppId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(useOauth ? 1 : 0);
        dest.writeInt(isDebugEnv ? 1 : 0);
        dest.writeString(qqOpenAppId);
        dest.writeString(wxOpenAppId);
        dest.writeInt(isAppIdInit ? 1 : 0);
    }

    public static final Creator<OpenSdkConfig> CREATOR = new Creator<OpenSdkConfig>() {
        @Override
        public OpenSdkConfig createFromParcel(Parcel in) {
            return new OpenSdkConfig(in);
        }

        @Override
        public OpenSdkConfig[] newArray(int size) {
            return new OpenSdkConfig[size];
        }
    };

    @Override
    public String toString() {
        return "OpenSdkConfig{useOauth=" + useOauth + ", isDebugEnv=" + isDebugEnv + ", qqOpenAppId=" + qqOpenAppId
                + ", wxOpenAppId=" + wxOpenAppId + ", isAppIdInit=" + isAppIdInit + "}";
    }

    public static class Builder {
        private boolean useOauth;
        private boolean isDebugEnv;
        private String qqOpenAppId;
        private String wxOpenAppId;

        public Builder setUseOauth(boolean useOauth) {
            this.useOauth = useOauth;
            return this;
        }

        public Builder setIsDebugEnv(boolean isDebugEnv) {
            this.isDebugEnv = isDebugEnv;
            return this;
        }

        public Builder setQqOpenAppId(String qqOpenAppId) {
            this.qqOpenAppId = qqOpenAppId;
            return this;
        }

        public Builder setWxOpenAppId(String wxOpenAppId) {
            this.wxOpenAppId = wxOpenAppId;
            return this;
        }

        public OpenSdkConfig build() {
            OpenSdkConfig config = new OpenSdkConfig();
            config.useOauth = useOauth;
            config.isDebugEnv = isDebugEnv;
            config.setAppIds(qqOpenAppId, wxOpenAppId);
            return config;
        }

        public OpenSdkConfig build(Context context) {
            return build();
        }
    }
}
