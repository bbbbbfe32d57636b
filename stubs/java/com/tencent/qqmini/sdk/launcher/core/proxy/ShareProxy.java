// Stand-in for the QQ mini-game SDK (not served): the host app's share menu and share actions.
package com.tencent.qqmini.sdk.launcher.core.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.qqmini.sdk.launcher.model.ShareData;
import com.tencent.qqmini.sdk.launcher.ui.MoreItem;
import com.tencent.qqmini.sdk.launcher.ui.MoreItemList;

import java.util.ArrayList;

public abstract class ShareProxy {
    public abstract int getDefaultShareTarget();

    public abstract boolean isShareTargetAvailable(Context context, int shareTarget);

    public abstract ArrayList<MoreItem> createMoreItems(MoreItemList.Builder itemListBuilder);

    public abstract void share(Activity activity, ShareData data);

    public abstract void onShareActivityResult(int requestCode, int resultCode, Intent data);
}
