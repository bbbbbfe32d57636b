package com.lanlabex.and;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlabex.and.activity.MainActivity;
import com.lanlabex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The start (README): runs the launcher, MainActivity, with the box server's replacement running,
 * taps "agree" on the first-run consent, prints the text on screen and the toasts and writes screenshots of the
 * consent (target/consent.png) and of the screen after it (target/screenshot.png).
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        BoxPage.serve();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() runs create, start and resume, so the first-run consent is already the latest
        // dialog here; with no dialog shown, the next line fails on null.
        android.app.Dialog consent = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        collect(consent.getWindow().getDecorView(), text);
        System.out.println("== consent dialog ==\n" + text);
        shot(consent.getWindow().getDecorView(), "target/consent.png");
        consent.findViewById(R.id.tv_agreen).performClick();
        // The WebView's id is looked up from its name string at run time, the same way the other
        // tests do it.
        WebView page = activity.findViewById(com.lanlabex.and.utils.GBUtils.getResId(activity, "R.id.mainWebview"));
        System.out.println("== page loaded == " + Shadows.shadowOf(page).getLastLoadedUrl());
        // Robolectric's WebView runs no page: say "loaded" and answer onPageLoadSuccess() as the page does.
        BoxPage.call(page, "{\"action\":\"pageLoaded\"}");
        // The value "null" is what a page function that returns nothing yields to
        // evaluateJavascript.
        Shadows.shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        // The condition is never true, so this always waits the full 100 rounds of 50 ms, about 5
        // s.
        BoxPage.await(() -> false); // lets the init config reply and the splash change arrive
        View root = activity.getWindow().getDecorView();
        text.setLength(0);
        collect(root, text);
        System.out.println("== screen ==\n" + text);
        System.out.println("== toasts == " + ShadowToast.shownToastCount() + " shown, the latest: " + ShadowToast.getTextOfLatestToast());
        shot(root, "target/screenshot.png");
        System.out.println("== screenshots: target/consent.png, target/screenshot.png ==");
    }

    private static void shot(View view, String file) throws Exception {
        // Drawing needs a measured and laid-out view. The fixed 720×1280 matches the bitmap, so
        // nothing is clipped or left blank.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth first, in child order. An INVISIBLE or GONE view is skipped with its whole subtree,
     * and empty texts add no line.
     */
    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
