/*
 * Builds a dialog that shows a LoadingView above a text label, both driven by one integer progress
 * value. create lays out the views, takes the label text from a TextFormatter and wraps the
 * dialog. setProgress later posts updates that recolour the LoadingView and reformat the label. A
 * dismiss listener sets a flag that isDismissed reports. The dialog is not shown here; callers
 * reach it through getDialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ViewHelper;
import app.util.ViewUtils;

import com.melnofen.akebifree.views.holo.LoadingView;

public class LoadingDialog {
	/**
	 * Turns a progress value into label text. It is called with 0 when the dialog is built and
	 * with each value passed to setProgress.
	 */
	public static abstract interface TextFormatter {
		public abstract String format(int value, Context context);
	}

	Dialog dialog;
	/**
	 * Created without a looper argument, so it posts to the looper of the thread that constructs
	 * the LoadingDialog; setProgress's view changes run there.
	 */
	Handler handler = new Handler();

	/**
	 * Set by the dismiss listener and never reset to false.
	 */
	boolean dismissed = false;
	TextFormatter formatter;
	LinearLayout layout;

	private LoadingDialog(Dialog dialog, LinearLayout layout,
			TextFormatter formatter) {
		this.dialog = dialog;
		this.layout = layout;
		this.formatter = formatter;

		this.dialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialogInterface) {
						LoadingDialog.this.dismissed = true;
					}
				});
	}

	public static LoadingDialog create(Context context,
			TextFormatter textFormatter) {
		android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
				context);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(ViewHelper.getWhiteColor());

		LoadingView loadingView = new LoadingView(context);
		loadingView.setColourBasedOnProgress(0);
		loadingView.setShowText(false);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewUtils.dpToPx(150.0F, context),
				ViewUtils.dpToPx(150.0F, context));
		layoutParams.gravity = Gravity.CENTER;
		layout.addView(loadingView, layoutParams);

		TextView textView = new TextView(context);
		textView.setTextAppearance(context,
				android.R.style.TextAppearance_Large);
		textView.setText(textFormatter.format(0, context));
		textView.setGravity(Gravity.CENTER);
		int dpValue = ViewUtils.dpToPx(16.0F, context);
		textView.setPadding(dpValue, 0, dpValue, dpValue);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER;
		layout.addView(textView, textParams);

		alertDialogBuilder.setView(layout);
		AlertDialog alertDialog = alertDialogBuilder.create();

		return new LoadingDialog(alertDialog, layout, textFormatter);
	}

	public Dialog getDialog() {
		return this.dialog;
	}

	public void setProgress(final int progress) {
		this.handler.post(new Runnable() {
			// Reads the children by position, so create must keep adding the LoadingView first and
			// the TextView second.
			public void run() {
				((LoadingView) LoadingDialog.this.layout.getChildAt(0))
						.setColourBasedOnProgress(progress);
				((TextView) LoadingDialog.this.layout.getChildAt(1))
						.setText(LoadingDialog.this.formatter.format(progress,
								LoadingDialog.this.dialog
										.getContext()));
			}
		});
	}

	public Handler getHandler() {
		return handler;
	}

	public boolean isDismissed() {
		return this.dismissed;
	}
}
