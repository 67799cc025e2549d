/*
 * Shows a progress dialog that cannot be cancelled and takes a background task's progress and
 * result through the ValueListener callbacks. onFloat stores a fraction and posts progressUpdater
 * to the main thread, which turns off the indeterminate mode and scales the fraction by the bar's
 * maximum. onBoolean shows an optional toast and dismisses the dialog.
 */
package app.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.ui.ViewHelper;
import app.util.ValueListener;

import com.melnofen.akebifree.R;

public class AsyncTaskDialog implements ValueListener {
	private final Context context;
	private final int messageResId;
	private final int successMessageResId;
	private androidx.appcompat.app.AlertDialog dialog;
	/**
	 * Written by onFloat and read later by progressUpdater; 0.5 with a maximum of 100 sets the bar
	 * to 50.
	 */
	private float progress;
	private ProgressBar progressBar;
	private Handler handler;
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if (AsyncTaskDialog.this.progressBar != null) {
				AsyncTaskDialog.this.progressBar.setIndeterminate(false);
				AsyncTaskDialog.this.progressBar
						.setProgress(Math.round(AsyncTaskDialog.this.progress
								* AsyncTaskDialog.this.progressBar
										.getMax()));
			}
		}
	};

	public AsyncTaskDialog(Context context, int messageResId,
			int successMessageResId, int titleResId) {
		this.context = context;
		this.messageResId = messageResId;
		this.successMessageResId = successMessageResId;
		// Bound to the main looper, so onFloat may run on any thread while the bar changes still
		// run on the UI thread.
		this.handler = new Handler(Looper.getMainLooper());

		// With no context, dialog and progressBar stay null, and onFloat then posts nothing.
		if (context == null) {
			return;
		}

		View view = View.inflate(context,
				R.layout.async_task_dialog, null);
		view.setBackgroundColor(ViewHelper.getWhiteColor());

		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
				context);
		builder.setTitle(titleResId);
		builder.setView(view);
		builder.setCancelable(false);

		this.dialog = builder.create();

		this.progressBar = ((ProgressBar) view
				.findViewById(R.id.async_task_dialog_progress_bar));
		this.progressBar.setIndeterminate(true);
		this.progressBar.setProgress(0);
	}

	public void show() {
		this.dialog.show();
	}

	@Override
	public void onFloat(float progress) {
		this.progress = progress;

		if (this.progressBar != null) {
			this.handler.post(this.progressUpdater);
		}
	}

	@Override
	public void onBoolean(boolean success) {
		// Success picks successMessageResId and failure picks messageResId; an id of 0 means no
		// toast.
		int i = success ? this.successMessageResId : this.messageResId;
		if (i != 0) {
			// Duration 1 is Toast.LENGTH_LONG and 0 is LENGTH_SHORT, so failure toasts stay on
			// screen longer.
			Toast.makeText(this.context, i, !success ? 1 : 0).show();
		}

		this.dialog.dismiss();
	}
}
