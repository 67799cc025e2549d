/*
 * Renders conjugation data for the word dialogs. buildWordsText deinflects a word through every
 * grammar rule named by a conjugation form and joins the candidates into one styled line with ruby
 * text and highlights. showDetails opens a scrolling dialog whose grid groups the adapter's
 * conjugation forms into one labelled row per category.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.ConjugationAdapter;
import com.melnofen.akebifree.views.holo.InfoGridLayout;
import com.melnofen.akebifree.views.holo.InfoGridView;

import java.util.ArrayList;

import app.backup.ConjugationForm;
import app.backup.FuriganaSplitter;
import app.backup.ParsedWordInfo;
import app.backup.PartOfSpeechMapper;
import app.dict.loader.DictionarySession;
import app.grammar.GrammarForms;
import app.handwriting.ServiceProvider;
import app.honorific.CandidateList;
import app.honorific.DeinflectRule;
import app.honorific.Deinflector;
import text.furigana.Furigana;
import text.furigana.InflectedWord;
import text.furigana.ReadingQuality;
import app.text.span.StackedSpan;
import app.ui.ViewHelper;
import app.util.ColorUtils;
import app.util.ViewUtils;

public class ConjugateDialog {
	public static SpannableStringBuilder buildWordsText(Context context,
                                                        Deinflector deinflector, ConjugationForm form) {
        ArrayList<InflectedWord> rules = new ArrayList<>();
        int count;
        // Names without a matching rule are skipped; every candidate of every matched rule is
        // kept, in rule order.
        for (String title : form.names) {
            DeinflectRule rule = GrammarForms.find(title);
            if (rule != null) {
                CandidateList deinfl = deinflector.deinflect(rule);
                for (int i = 0, len = deinfl.size(); i < len; ++i)
                    rules.add(deinfl.get(i));
            }
        }
		// Returns null, not an empty builder, when no rule produced a candidate.
		if ((count = rules.size()) == 0)
			return null;
		int color = ColorUtils.getColor(context, R.attr.akebiHighlightedWordColour);

		SpannableStringBuilder builder = new SpannableStringBuilder();
		for (int i = 0; i < count; ++i) {
            for (Furigana.Part part : rules.get(i).key.reading) {
                int start = builder.length();
                // Parts whose reading differs from the surface get ruby text; highlighted parts
                // use the theme colour and the rest opaque black, and for flagTwo parts the first
                // piece is drawn at alpha 128 of 255.
                if (!part.surface.equals(part.reading)) {
                    for (StackedSpan span : FuriganaSplitter.appendAlignedRuby(
                            builder, part.reading, part.surface, part.flagTwo)) {
                        span.setTextColor(part.flagOne ? color : 0xff000000);
                        if (part.flagTwo)
                            span.getPiece(0).alpha = 128;
                    }
                } else {
                    builder.append(part.surface);
                }
                int end = builder.length();
                // The colour span is skipped for an empty part, where start equals end.
                if (part.flagOne && start != end)
                    builder.setSpan(new ForegroundColorSpan(color),
                            start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            ReadingQuality[] forms = rules.get(i).forms;
            // Appends the notes for the candidate's forms in brackets, so two forms give "word (A,
            // B)"; candidates are then separated by ", ", giving "word (A, B), other".
            if (forms.length > 0) {
                builder.append(" (");
                for (int j = 0; j < forms.length; j++) {
                    builder.append(context.getString(PartOfSpeechMapper.noteResource(forms[j])));
                    if (j != forms.length - 1)
                        builder.append(", ");
                }
                builder.append(")");
            }
			if (i != count - 1)
				builder.append(", ");
		}
		return builder;
	}
	/**
	 * Groups the adapter's items by category, one grid row per category in first-seen order.
	 */
	private static class GridAdapter extends ConjugationAdapter
			implements InfoGridLayout.InfoGridSource {
        private int[] titleResIds;
        private int[][] groupIndices;
		public GridAdapter(DictionarySession service, Context context, ParsedWordInfo info) {
			super(service, context, info);
            // Maps each category to its group index in the order it first appears.
            SparseIntArray categories = new SparseIntArray();
            for (ConjugationForm form : items)
                if (categories.get(form.category, -1) == -1)
                    categories.put(form.category, categories.size());
            titleResIds = new int[categories.size()];
            for (int i = 0; i < categories.size(); ++i)
                titleResIds[categories.valueAt(i)] = categories.keyAt(i);
            int[] counts = new int[titleResIds.length];
            for (ConjugationForm form : items)
                counts[categories.get(form.category)]++;
            groupIndices = new int[titleResIds.length][];
            for (int i = 0; i < groupIndices.length; ++i)
                groupIndices[i] = new int[counts[i]];
            // Fills each group from the front: the slot is its length minus the remaining count,
            // so item indices stay ascending. For categories X, Y, X the groups are X→0 and Y→1
            // with counts [2, 1], and the fill gives group 0 = [0, 2] and group 1 = [1].
            for (int i = 0; i < items.length; ++i) {
                int category = categories.get(items[i].category);
                groupIndices[category][groupIndices[category].length - counts[category]] = i;
                counts[category]--;
            }
        }
		@Override
		public void bindRow(InfoGridLayout view, int position) {
			int _8dp = ViewUtils.dpToPx(8, view.getContext());
            InfoGridView grid = new InfoGridView(context);
            // Each row is its own grid showing only that category's items.
            grid.setSource(this, groupIndices[position]);
            grid.setPadding(_8dp, _8dp, _8dp, _8dp);
			view.addView(grid);
		}
		@Override
		public int getInfoRowCount() {
			return titleResIds.length;
		}
		@Override
		public String getInfoRowLabel(int position) {
			// A category of 0 gives a row without a label.
			return titleResIds[position] == 0 ? null : context.getString(titleResIds[position]);
		}
	}

	private static View createDetailView(Context context, ParsedWordInfo info) {
		InfoGridLayout grid = new InfoGridLayout(context);
		// Without a dictionary session the grid gets no source and the dialog opens empty.
		DictionarySession service = ServiceProvider.provider.getSession(context);
		if (service != null)
			grid.setInfoGridsSource(new GridAdapter(service, context, info));
		grid.setBackgroundColor(ViewHelper.getWhiteColor());
		int _8dp = ViewUtils.dpToPx(8, context);
		grid.setPadding(_8dp, _8dp, _8dp, _8dp);
		return grid;
	}

	public static void showDetails(Context context, ParsedWordInfo info,
			DialogInterface.OnDismissListener dismiss) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The title is the conjugation details format filled with the word's base form.
		builder.setTitle(String.format(context.getResources().getString(
				R.string.conjugate_more_details), info.form.base));
		ScrollView scroll = new ScrollView(context);
		scroll.setBackgroundColor(ViewHelper.getWhiteColor());
		scroll.addView(createDetailView(context, info));
		builder.setView(scroll);
		final android.app.Dialog dialog = builder.create();
		dialog.setOnDismissListener(dismiss);
		dialog.show();
	}

}
