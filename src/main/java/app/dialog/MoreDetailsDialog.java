/*
 * Shows a scrollable dialog of detailed kanji information for one KanjiEntry, titled with the
 * entry's key. An InfoGridLayout asks its InfoGridSource for a row count, row labels and row
 * views. The nested adapter supplies a radicals view as row 0 and one InfoGridView per
 * KanjiInfoRegistry category after it. The caller's dismiss listener is attached to the created
 * dialog so it learns when the dialog closes.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.KanjiInfoAdapter;
import com.melnofen.akebifree.views.holo.InfoGridView;
import com.melnofen.akebifree.views.holo.InfoGridLayout;
import com.melnofen.akebifree.views.holo.RmGroupsView;

import app.dict.loader.DictionarySession;
import app.handwriting.ServiceProvider;
import app.kanji.cache.KanjiEntry;
import app.kanji.display.KanjiInfoRegistry;
import app.ui.ViewHelper;
import app.util.ViewUtils;

public class MoreDetailsDialog {
    /**
     * When ServiceProvider has no DictionarySession, the layout is returned with padding and
     * background but no grid source.
     */
    private static View buildDetailsView(Context context, KanjiEntry entry) {
        InfoGridLayout grids = new InfoGridLayout(context);

        DictionarySession d = ServiceProvider.provider.getSession(context);
        if (d != null)
            grids.setInfoGridsSource(new InfoGridsAdapter(d, context, entry));

        grids.setBackgroundColor(ViewHelper.getWhiteColor());

        int eight = ViewUtils.dpToPx(8f, context);
        grids.setPadding(eight, eight, eight, eight);
        return grids;

    }

    public static void showDetails(final Context context, final KanjiEntry entry,
                                           final DialogInterface.OnDismissListener notify) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String titleFormat = context.getResources().getString(R.string.kanjiview_more_details);
        // The title resource is a format pattern filled with the entry's key.
        String title = String.format(titleFormat, entry.getKey());
        builder.setTitle(title);

        // Wrapping the grids in a ScrollView lets their content be taller than the dialog.
        ScrollView v = new ScrollView(context);
        v.setBackgroundColor(ViewHelper.getWhiteColor());
        v.addView(buildDetailsView(context, entry));
        builder.setView(v);
        Dialog dialog = builder.create();
        dialog.setOnDismissListener(notify);

        dialog.show();
    }

    /**
     * Row 0 is the radicals view. Rows 1..n map to category index row - 1, which is why getInfoRowCount
     * is the category count + 1.
     */
    private static class InfoGridsAdapter extends KanjiInfoAdapter implements InfoGridLayout.InfoGridSource {
        /**
         * Reorders the arguments for KanjiInfoAdapter, whose constructor takes the entry first;
         * the session, context and source fields used below are inherited from it.
         */
        public InfoGridsAdapter(DictionarySession session, Context context, KanjiEntry source) {
            super(source, context, session);
        }

        @Override
        public void bindRow(InfoGridLayout l, int row) {
            Context con = l.getContext();
            int px = ViewUtils.dpToPx(8f, con);
            if (row == 0) { // Special radicals
                // The radicals view is built with the adapter's context, while padding is computed
                // from the layout's context; its text is forced black to suit the white background
                // set on the dialog views.
                RmGroupsView view = new RmGroupsView(context);

                // Force black text
                view.setTextColor(Color.BLACK);
                view.setRmGroupsSource(new RmGroupsView.GroupedKanjiSource(session, source));

                // Full width with centred gravity, so the radical groups sit in the middle of the
                // row.
                LinearLayout.LayoutParams flowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                flowParams.gravity = Gravity.CENTER;

                view.setPadding(px, px, px, px);

                l.addView(view, flowParams);
            }
            else {
                InfoGridView g = new InfoGridView(context);
                // Row r shows category r - 1, so row 1 is categoryCodes[0]; this relies on
                // categoryCodes having at least as many entries as categoryTitles, which sets the
                // row count.
                g.setSource(this, KanjiInfoRegistry.categoryCodes[row - 1]);
                g.setPadding(px, px, px, px);
                l.addView(g);
            }
        }

        @Override
        public int getInfoRowCount() {
            return KanjiInfoRegistry.categoryTitles.length + 1;
        }

        @Override
        public String getInfoRowLabel(int row) {
            // Special radical should have no name
            if (row == 0) return null;
            return context.getString(KanjiInfoRegistry.categoryTitles[row - 1]);
        }
    }
}
