/*
 * Builds a modal dialog whose content is a PrivaceDialogLayout, with a title, a left and a right
 * button, and a style found by name at runtime. The Builder makes the dialog and layout up front,
 * collects text and listeners, then create() writes them into the layout and wires the buttons.
 * The right button either reloads the layout or calls the positive listener without dismissing;
 * the left button calls the negative listener and then dismisses.
 */
package com.lanlabex.and.privace;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class PrivaceDialog extends Dialog{
	public PrivaceDialog(Context context) {
		// The theme is resolved by resource name in the host package rather than through a
		// compiled R reference.
		super(context, context.getResources().getIdentifier("gamebox_privace_style", "style", context.getPackageName()));
		this.setCanceledOnTouchOutside(false);
	}


	public static class Builder {
		private Context context;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private PrivaceDialog privaceDialog;
		private PrivaceDialogLayout privaceDialogLayout;


		/**
		 * Creating the dialog here lets setOnCancelListener act on the same instance that create()
		 * later returns.
		 */
		public Builder(Context context) {
			this.context = context;
			privaceDialog = new PrivaceDialog(context);
			privaceDialogLayout = new PrivaceDialogLayout(context);
		}

		public Builder setTitle(int title) {
			// The resource text is cast to String, so a styled CharSequence would fail here.
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
			privaceDialog.setOnCancelListener(onCancelListener);
			return this;
		}

		/**
		 * Both click listeners are called without a null check, so setPositiveButton and
		 * setNegativeButton must be called before the buttons are clicked.
		 */
		public PrivaceDialog create() {

			privaceDialogLayout.setTitle(title);

			privaceDialogLayout.setRightButton(positiveButtonText);
			privaceDialogLayout.getRightButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When the right button shows this fixed label, the click only reloads the
					// layout and the positive listener is not called.
					if (privaceDialogLayout.getRightButton().getText().equals("返回")){
						privaceDialogLayout.reLoad();
					}else{
						// The positive branch leaves the dialog open; only the caller's listener
						// can dismiss it.
						positiveButtonClickListener.onClick(privaceDialog, DialogInterface.BUTTON_POSITIVE);
					}
				}
			});

			privaceDialogLayout.getLeftButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeButtonClickListener.onClick(privaceDialog, DialogInterface.BUTTON_NEGATIVE);
					// Dismiss runs after the negative listener, so that listener sees the dialog
					// still showing.
					privaceDialog.dismiss();
				}
			});
			privaceDialogLayout.setLeftButton(negativeButtonText);

			privaceDialog.setContentView(privaceDialogLayout);
			return privaceDialog;
		}

	}
}
