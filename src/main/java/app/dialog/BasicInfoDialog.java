/*
 * Builds a detail dialog for one page of an InfoGridView source. The constructor does all the work
 * up front: it inflates the layout, fills its text from the source's name, value and optional
 * hint, wires a pin toggle that writes back to the source, and adds a copy button only when a
 * value exists. show() then turns the stored builder into a dialog and runs the optional dismiss
 * action when it closes.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.holo.InfoGridView;

import app.ui.ViewHelper;
import app.util.AppUtils;
import app.util.compat.ClipboardUtil;

public abstract class BasicInfoDialog {
	protected Context context;
	protected AlertDialog.Builder builder;
	/**
	 * Runs after the dialog is dismissed by any means; null means nothing runs.
	 */
	private Runnable dismissAction;
	final String label;
	/**
	 * Lower-cased form of label, used mid-sentence in the pin and clipboard strings.
	 */
	final String lowerLabel;
	final String typeName;

	public BasicInfoDialog(final Context context, int page,
						   final InfoGridView.InfoSource source, Runnable dismissAction, int typeDescription) {
		this.dismissAction = dismissAction;
		this.context = context;
		label = context.getString(typeDescription);
		lowerLabel = label.toLowerCase();
		typeName = context.getString(source.getTitleResId());

		builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.basic_info_dialog_title, label));
		View view = View.inflate(context, R.layout.basic_info_detail_dialog, null);
		view.setBackgroundColor(ViewHelper.getWhiteColor());
		bindViews(context, page, source, view);
		builder.setView(view);

		// The value is read once here, so the clipboard gets the text as it was when the dialog
		// was built.
		final CharSequence copy = source.getValue(page);
		if (copy != null) {
			builder.setNegativeButton(R.string.basic_info_dialog_copy,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,  int whichButton) {
						ClipboardUtil.copyWithToast(context,
							context.getString(R.string.basic_info_dialog_clipboard_id, label),
							context.getString(R.string.basic_info_dialog_clipboard_toast, lowerLabel),
							copy.toString());
					}
				});
		}

		// A null listener is enough, because AlertDialog closes itself after a button press.
		builder.setPositiveButton(R.string.basic_info_dialog_ok, null);
	}

	private SpannableStringBuilder buildInfoText(Context context, int page, InfoGridView.InfoSource source) {
		SpannableStringBuilder builder = new SpannableStringBuilder();

		AppUtils.appendLabeledField(context, builder, R.string.basic_info_dialog_name
				, source.getName(page), typeName);
		AppUtils.appendLabeledField(context, builder, R.string.basic_info_dialog_value
				, source.getValue(page), typeName);

		CharSequence hint = source.getHint(page);
		if (hint != null) {
			AppUtils.appendSpacedLine(context, builder, 6);
			builder.append(hint);
		}

		return builder;
	}

	/**
	 * Reads the source's current pin state on each call, so the label stays correct after a
	 * toggle.
	 */
	private String pinLabel(int position, InfoGridView.InfoSource source) {
		return source.isPinned(position) ? context.getString(R.string.basic_info_dialog_currently_pinned, lowerLabel)
			: context.getString(R.string.basic_info_dialog_currently_unpinned, lowerLabel);
	}

	private void bindViews(Context context, final int position, final InfoGridView.InfoSource source, View view) {
		TextView text = (TextView) view.findViewById(R.id.basic_info_detail_dialog_text);
		text.setText(buildInfoText(context, position, source), TextView.BufferType.SPANNABLE);
		text.setMovementMethod(LinkMovementMethod.getInstance());

		final Button pinButton = (Button) view.findViewById(R.id.basic_info_detail_dialog_toggle_pinned);
		pinButton.setText(pinLabel(position, source));
		// The toggle is a plain view button, not a dialog button, so pressing it flips the
		// source's pin state and relabels itself without closing the dialog.
		pinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				source.setPinned(position, !source.isPinned(position));
				pinButton.setText(pinLabel(position, source));
			}
		});
	}

	public final void show() {
		// Each call creates a new dialog from the same builder, and attaches the dismiss hook only
		// when an action was given.
		Dialog curDialog = builder.create();
		if (dismissAction != null) {
			curDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dismissAction.run();
				}
			});
		}
		curDialog.show();
	}
}
