package com.lanlabex.and.privace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlabex.and.Constant;
import com.lanlabex.and.utils.GBUtils;
import com.lanlabex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** First-run consent (PrivaceDialog_New): links, agree and disagree. */
@RunWith(RobolectricTestRunner.class)
public class PrivaceDialogNewTest {

    /**
     * Records callback order, starting empty for each test.
     */
    private final List<String> calls = new ArrayList<>();

    private PrivaceDialog_New.Builder open(Activity activity) {
        PrivaceDialog_New.Builder builder = new PrivaceDialog_New.Builder(activity);
        builder.setOnClickListener(new PrivaceDialog_New.Builder.OnClick() {
            @Override
            public void onConfirmClick(String text) {
                calls.add("confirm:" + text);
            }

            @Override
            public void onCancelClick() {
                calls.add("cancel");
            }
        });
        builder.show();
        return builder;
    }

    @Test
    public void linksOpenTheAgreementAndAgreeConfirms() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Saved before the dialog opens, because both the agree color and the policy URL suffix
        // follow "theme".
        GBUtils.saveString(activity, "theme", "2");
        PrivaceDialog_New.Builder builder = open(activity);
        assertTrue(builder.isShowing());

        TextView agree = builder.findViewById(R.id.tv_agreen);
        TextView disagree = builder.findViewById(R.id.tv_unagreen);
        TextView text = builder.findViewById(R.id.tv_1);
        WebView web = builder.findViewById(R.id.web_view);
        // This is the exact ARGB fill of the agree button's background.
        assertEquals(0xFF07C160, ((GradientDrawable) agree.getBackground()).getColor().getDefaultColor());
        // Each range covers a six-character bracketed link title, and the two are one character
        // apart. Any edit to the notice text before them shifts these indices.
        assertEquals("【用户协议】", text.getText().subSequence(43, 49).toString());
        assertEquals("【隐私政策】", text.getText().subSequence(50, 56).toString());

        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // The second span opens the user agreement: Constant.PRIVACE_USER followed by the theme
        // "2".
        links[1].onClick(text);
        assertEquals(Constant.PRIVACE_USER + "2", Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        // While a policy is shown, disagree is hidden and agree becomes a back button.
        assertEquals(View.GONE, disagree.getVisibility());
        assertEquals("返回", agree.getText().toString());

        // The first click only goes back: the web view is hidden, the buttons are restored and no
        // callback fires.
        agree.performClick();
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, disagree.getVisibility());
        assertEquals("同意", agree.getText().toString());
        assertTrue(calls.isEmpty());

        // The second click confirms, passing the button's current text.
        agree.performClick();
        assertEquals("[confirm:同意]", calls.toString());
        assertFalse(builder.isShowing());
    }

    @Test
    public void disagreeCancels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrivaceDialog_New.Builder builder = open(activity);
        ((TextView) builder.findViewById(R.id.tv_unagreen)).performClick();
        assertEquals("[cancel]", calls.toString());
        assertFalse(builder.isShowing());
    }

    @Test
    public void olderDialogGoesBackFromAPolicyBeforeAgreeing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrivaceDialog dialog = new PrivaceDialog.Builder(activity)
                .setTitle("用户协议和隐私政策")
                .setPositiveButton("同意", (d, which) -> calls.add("agree"))
                .setNegativeButton("不同意", (d, which) -> calls.add("disagree"))
                .create();
        dialog.show();
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // The dialog's layout is the first child of the content frame.
        PrivaceDialogLayout layout = (PrivaceDialogLayout) content.getChildAt(0);
        TextView right = layout.getRightButton();
        assertEquals("同意", right.getText().toString());

        // The notice text sits as the first child of the layout's second child. A layout change
        // breaks this lookup.
        TextView notice = (TextView) ((ViewGroup) layout.getChildAt(1)).getChildAt(0);
        ((Spanned) notice.getText()).getSpans(0, notice.length(), ClickableSpan.class)[0].onClick(notice);
        assertEquals("返回", right.getText().toString());
        // The left (disagree) button is hidden while a policy is open, as in the newer dialog.
        assertEquals(View.GONE, layout.getLeftButton().getVisibility());
        right.performClick();
        assertEquals("同意", right.getText().toString());
        assertTrue(calls.isEmpty());

        // Agree and then disagree each fire their listener in turn, and the dialog is gone
        // afterwards.
        right.performClick();
        layout.getLeftButton().performClick();
        assertEquals("[agree, disagree]", calls.toString());
        assertFalse(dialog.isShowing());
    }
}
