/*
 * Builds a styled text report of how much of each language's data covers three dictionary
 * descriptors, then shows it in a dialog. For every entry in the index's first group it writes an
 * underlined, enlarged title, followed by one bulleted row per descriptor giving count, total and
 * percentage. Totals come from each descriptor's size. Per-language counts come from the entry's
 * token-id array, indexed by descriptor position.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melnofen.akebifree.R;

import app.dict.index.DictionaryIndex;
import app.dict.index.LanguageEntry;
import app.dict.loader.DictionarySession;
import app.text.span.BulletSpan;
import app.ui.ViewHelper;
import app.util.AppUtils;

public class LanguageCoverageDialog {
	/**
	 * titles and values are paired by index, and a length mismatch throws AssertionError. Each row
	 * gets one bullet span over its label and value. A spaced line goes between rows but not after
	 * the last, so the caller controls the gap that follows.
	 */
	private static void appendCoverageRows(Context context, SpannableStringBuilder b,
			int[] titles, String[] values) {
		if (titles.length != values.length) throw new AssertionError();

		for (int i = 0; i < titles.length; i++) {
			int old = b.length();
			AppUtils.appendLabeledField(context, b, titles[i], values[i], context.getString(R.string.kanji_view_unset));

			BulletSpan.applyBullet(context, b, old, b.length());

			if (i != titles.length - 1)
				AppUtils.appendSpacedLine(context, b, 3);
		}
	}

	public static void showLanguageCoverage(Context context, DictionarySession dict) {
		DictionaryIndex converter = dict.getDictionary().getConverter();

		SpannableStringBuilder b = new SpannableStringBuilder();

		String description = context.getString(R.string.language_coverage_dialog_explanation);
		b.append(description);
		b.append("\n");

		LanguageEntry[] entries = converter.getFirstGroup();

		// The three descriptor indexes are resolved by name and must line up position for position
		// with titles below: words, examples, kanji.
		int[] tokenIds = new int[] {
			converter.indexOfName("JMDictWord"), converter.indexOfName("Tatoeba"), converter.indexOfName("KanjiDict")
		};

		int[] titles = new int[] {
				R.string.language_coverage_dialog_word_coverage,
				R.string.language_coverage_dialog_examples_coverage,
				R.string.language_coverage_dialog_kanji_coverage
		};

		int[] coverageTotals = new int[tokenIds.length];
		for (int i = 0; i < coverageTotals.length; i++) {
			long value = converter.getDescriptor(tokenIds[i]).getSize();
			coverageTotals[i] = (int) value;
		}

		for (int i = 0; i < entries.length; i++) {
			LanguageEntry e = entries[i];
			String[] coverageValues = new String[tokenIds.length];
			for (int j = 0; j < tokenIds.length; j++) {
				int total = coverageTotals[j];
				long value = e.getTokenIds()[tokenIds[j]];
				// value is a long, so value * 100 is computed in long arithmetic. The percentage
				// truncates: 250 of 1000 gives "250/1000 (25%)", and 999 of 1000 gives 99%, not
				// 100%.
				coverageValues[j] = value + "/" + total + " (" + (value * 100 / total) + "%)";
			}

			String fullTitle = e.label + " (" + e.shortLabel + ")";

			appendUnderlinedTitle(b, fullTitle);

			AppUtils.appendSpacedLine(context, b, 6);

			appendCoverageRows(context, b, titles, coverageValues);

			// Also separate different chunks between languages
			if (i != entries.length - 1)
				AppUtils.appendSpacedLine(context, b, 6);
		}

		View v = LayoutInflater.from(context).inflate(R.layout.language_coverage_dialog, null);
		v.setBackgroundColor(ViewHelper.getWhiteColor());
		((TextView) v.findViewById(R.id.language_coverage_dialog_text)).setText(b, TextView.BufferType.SPANNABLE);

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.language_coverage_dialog_title);
		dialog.setView(v);
		dialog.show();
	}

	/**
	 * Both spans cover only the text just appended and are INCLUSIVE_EXCLUSIVE, so text appended
	 * later is neither underlined nor enlarged.
	 */
	private static void appendUnderlinedTitle(SpannableStringBuilder b, String s) {
		int old = b.length();
		b.append(s);
		b.setSpan(new UnderlineSpan(), old, b.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		b.setSpan(new RelativeSizeSpan(1.5f), old, b.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	}
}
