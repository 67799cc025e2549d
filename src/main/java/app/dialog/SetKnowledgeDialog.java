/*
 * Lets the user pick one knowledge level on a seek bar and, on OK, applies it to every given
 * KanjiEntry. The bar's maximum comes from the committedMinimum preference, so levels run from 0
 * to that value. The label follows the bar through the change listener. On OK, all setLevel calls
 * share one cache transaction, which is marked successful only after every entry has been set.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.handwriting.ServiceProvider;
import app.kanji.cache.KanjiEntry;
import app.kanji.cache.KanjiEntryCache;
import app.prefs.store.Prefs;
import app.ui.ViewHelper;

import com.melnofen.akebifree.R;

public class SetKnowledgeDialog {
	public static void show(final Context context,
			final KanjiEntry[] kanjiEntries) {
		// The preference value becomes both the top of the seek bar and the number after the slash
		// in the label.
		int maxKnowledge = ServiceProvider.provider.query(context,
				Prefs.committedMinimum).intValue();

		final AlertDialog alertDialog;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(
				R.string.set_set_knowledge));

		View view = View.inflate(context, R.layout.set_knowledge, null);
		view.setBackgroundColor(ViewHelper.getWhiteColor());
		final SeekBar seekBar = (SeekBar) view
				.findViewById(R.id.set_knowledge_seek);
		final TextView valueText = (TextView) view
				.findViewById(R.id.set_knowledge_value);
		seekBar.setMax(maxKnowledge);
		builder.setView(view);

		SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Builds the label as the value string, a space, then progress/max; progress 3
				// with a maximum of 5 ends in "3/5".
				valueText.setText(seekBar.getContext().getString(
						R.string.set_knowledge_value_text)
						+ " "
						+ progress
						+ "/"
						+ maxKnowledge);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		// Called once directly so the label shows the starting value before the user touches the
		// bar.
		seekBarListener.onProgressChanged(seekBar, seekBar.getProgress(), true);

		builder.setPositiveButton(context.getResources().getString(
				R.string.dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int progress = seekBar.getProgress();

				KanjiEntryCache cache = ServiceProvider.getDictionary(context);
				// Without a cache no level is written, but the dialog still closes.
				if (cache != null) {
					cache.beginTransaction();
					try {
						for (KanjiEntry entry : kanjiEntries)
							entry.setLevel(progress);
						// Reached only after every entry is updated; if setLevel throws, this is
						// skipped and the transaction ends unmarked.
						cache.setTransactionSuccessful();
					} finally {
						// endTransaction runs in finally, so it follows beginTransaction() even if a
						// setLevel call throws.
						cache.endTransaction();
					}
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(context.getResources().getString(
				R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog = builder.create();
		alertDialog.show();
	}
}
