package com.lanlabex.and.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.lanlabex.and.PassWordEditText;
import com.lanlabex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The shortcut entry's notice / login-authorization dialog, the share sheet, the wait dialog and the pay-password field. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Records callback order. JUnit makes a new instance per test, so the list starts empty each
     * time.
     */
    private final List<String> calls = new ArrayList<>();

    private WxLoginDialog.Builder open(Activity activity, String title) {
        // The title decides the variant. "温馨提示" shows rl_check_confirm with one button, while
        // "登录授权" hides it and uses confirm/cancel instead.
        WxLoginDialog.Builder builder = new WxLoginDialog.Builder(activity, 4);
        builder.setMessage("请先完成实名认证");
        builder.setConfirmMsg("前往实名");
        builder.setTitle(title);
        builder.setOnClickListener(new WxLoginDialog.Builder.OnClick() {
            public void onCancelClick() { calls.add("cancel"); }
            public void onConfirmClick() { calls.add("confirm"); }
            public void onKnownClick() { calls.add("known"); }
        });
        builder.show();
        return builder;
    }

    @Test
    public void noticeShowsOneThemedButtonAndCannotBeCancelled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WxLoginDialog.Builder builder = open(activity, "温馨提示");
        assertTrue(builder.isShowing());
        assertEquals("请先完成实名认证", ((TextView) builder.findViewById(R.id.tv_dialog_msg)).getText().toString());
        assertEquals(View.VISIBLE, builder.findViewById(R.id.rl_check_confirm).getVisibility());
        assertEquals(View.GONE, builder.findViewById(R.id.ll_wx_confirm).getVisibility());
        TextView known = builder.findViewById(R.id.tv_known);
        assertEquals("前往实名", known.getText().toString());
        // This is the exact ARGB fill of the button's background shape.
        assertEquals(0xFFFC4C29, ((GradientDrawable) known.getBackground()).getColor().getDefaultColor());

        // The back press leaves the notice open; only its button answers it.
        activity.onBackPressed();
        assertTrue(builder.isShowing());
        known.performClick();
        assertEquals("[known]", calls.toString());
    }

    @Test
    public void authorizationConfirmsOrCancels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WxLoginDialog.Builder builder = open(activity, "登录授权");
        assertEquals(View.GONE, builder.findViewById(R.id.rl_check_confirm).getVisibility());
        ((TextView) builder.findViewById(R.id.tv_confirm)).performClick();
        // Confirm leaves the dialog open; only cancel dismisses it.
        assertTrue(builder.isShowing());
        ((TextView) builder.findViewById(R.id.tv_cancel)).performClick();
        assertEquals("[confirm, cancel]", calls.toString());
        assertFalse(builder.isShowing());
    }

    @Test
    public void shareSheetCopiesTheLink() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject params = new JSONObject().put("link", "http://share.example/g?appid=1")
                .put("title", "t").put("desc", "d").put("imgUrl", "");
        // Only the "link" value reaches the clipboard. title, desc and imgUrl go along unchecked
        // here.
        ShareDialog.Builder builder = new ShareDialog.Builder(activity).setShareLink(params);
        builder.show();
        ((View) builder.findViewById(R.id.ll_share_link)).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://share.example/g?appid=1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        // Copying also closes the sheet.
        assertFalse(builder.isShowing());
    }

    @Test
    public void waitDialogShowsAndHides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // create() hands back the BaseDialog itself, which is shown and dismissed directly.
        BaseDialog wait = new WaitDialog.Builder(activity).create();
        wait.show();
        assertTrue(wait.isShowing());
        wait.dismiss();
        assertFalse(wait.isShowing());
    }

    @Test
    public void payPasswordReportsEachChangeAndTheSixthDigit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PassWordEditText edit = new PassWordEditText(activity);
        edit.setOnPasswordFullListener(new PassWordEditText.PasswordFullListener() {
            public void passwordFull(String text) { calls.add("full:" + text); }
            public void passwordChanged(String password) { calls.add(password); }
        });
        // setText with five digits fires passwordChanged once. The sixth digit fires changed first
        // and then full, with the same text.
        edit.setText("12345");
        edit.append("6");
        assertEquals("[12345, 123456, full:123456]", calls.toString());
    }
}
