/*
 * Shows a RestrictionsTabView for a document's restrictions and, on OK, copies the UUIDs chosen
 * there into the caller's observable set. Cancel leaves the set untouched.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

import app.data.ref.Document;
import app.observable.ObservableSet;
import app.ui.ViewHelper;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.holo.RestrictionsTabView;

import java.util.UUID;

public class RestrictionsDialog {
	public static void show(final Context context, Document document,
			boolean showReadings,
			final ObservableSet<UUID> restrictionUuids) {
		final RestrictionsTabView tabView = new RestrictionsTabView(context);
		tabView.setBackgroundColor(ViewHelper.getWhiteColor());
		tabView.setShowReadings(showReadings);
		tabView.setRestrictions(document, restrictionUuids);

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// -1 is the positive button
				if (which == -1) {
					// clear and addAll run inside one batch. The finally block ends that batch
					// even if either call throws, so the replacement forms a single batch that is
					// always closed.
					restrictionUuids.beginBatch();
					try {
						restrictionUuids.clear();
						restrictionUuids.addAll(tabView.getRestrictionUuids());
					} finally {
						restrictionUuids.endBatch();
					}
				}
				dialog.dismiss();
			}
		};

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				context);
		builder.setTitle(R.string.word_edit_edit_restrictions_title);
		builder.setView(tabView);
		builder.setNegativeButton(R.string.dialog_cancel, onClickListener);
		builder.setPositiveButton(R.string.dialog_ok, onClickListener);
		builder.show();
	}
}
