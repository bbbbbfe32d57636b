// Stand-in for the QQ mini-game SDK (not served): one entry of a mini game's "more" menu.
package com.tencent.qqmini.sdk.launcher.ui;

public class MoreItem {
    /**
     * Ids from here up are the host app's own items; lower ids are the SDK's built-in ones.
     */
    private static final int EXTENDED_ITEM_ID_MIN = 100;

    public int id;
    public String text;
    public int drawable;
    public boolean shareInMiniProcess;

    public static boolean isValidExtendedItemId(int id) {
        return id >= EXTENDED_ITEM_ID_MIN;
    }
}
