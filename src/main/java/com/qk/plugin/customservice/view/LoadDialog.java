package com.qk.plugin.customservice.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The spinner shown while picked media are turned into data for the page. One at a time.
 */
public class LoadDialog {

    private static Dialog sDialog;

    public static void showDialog(Activity activity) {
        // Any earlier spinner is dismissed first, so only one is ever held.
        cancelDialog();
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back does not close the spinner; only cancelDialog does.
        dialog.setCancelable(false);
        dialog.show();
        sDialog = dialog;
    }

    public static void cancelDialog() {
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                sDialog.dismiss();
            }
            // Cleared so that a later call does nothing and the activity is no longer held.
            sDialog = null;
        }
    }
}
