// Stand-in for the QQ mini-game SDK (not served): extra launch parameters of a mini game.
package com.tencent.qqmini.sdk.launcher.model;

import android.os.ResultReceiver;

public class ExtParams {
    private int scene;
    private String customInfo;

    public void setScene(int scene) {
        this.scene = scene;
    }

    public int getScene() {
        return scene;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    /**
     * No receiver unless a subclass supplies one.
     */
    public ResultReceiver getResultReceiver() {
        return null;
    }

    @Override
    public String toString() {
        return "ExtParams{scene=" + scene + ", customInfo=" + customInfo + "}";
    }
}
