// Stand-in for the QQ mini-game SDK (not served): builds a mini game's "more" menu.
package com.tencent.qqmini.sdk.launcher.ui;

import java.util.ArrayList;

public class MoreItemList {

    public static class Builder {
        private static final int ID_SHARE_QQ = 1;
        private static final int ID_SHARE_QZONE = 2;
        private static final int ID_SHARE_WX_FRIENDS = 3;
        private static final int ID_SHARE_WX_MOMENTS = 4;
        private static final int ID_SHORTCUT = 7;
        private static final int ID_RESTART = 8;

        private final ArrayList<MoreItem> items = new ArrayList<>();

        public Builder addShareQQ(String text, int drawable) {
            return add(ID_SHARE_QQ, text, drawable);
        }

        public Builder addShareQzone(String text, int drawable) {
            return add(ID_SHARE_QZONE, text, drawable);
        }

        public Builder addShareWxFriends(String text, int drawable) {
            return add(ID_SHARE_WX_FRIENDS, text, drawable);
        }

        public Builder addShareWxMoments(String text, int drawable) {
            return add(ID_SHARE_WX_MOMENTS, text, drawable);
        }

        public Builder addShortcut(String text, int drawable) {
            return add(ID_SHORTCUT, text, drawable);
        }

        public Builder addRestart(String text, int drawable) {
            return add(ID_RESTART, text, drawable);
        }

        public ArrayList<MoreItem> build() {
            return new ArrayList<>(items);
        }

        private Builder add(int id, String text, int drawable) {
            MoreItem item = new MoreItem();
            item.id = id;
            item.text = text;
            item.drawable = drawable;
            items.add(item);
            return this;
        }
    }
}
