/*
 * Opens a dialog showing the decomposition tree of a kanji, with a details view below the tree
 * that stays hidden until a kanji in the tree is tapped. The tree sits in a horizontal scroller
 * and both sit in a vertical scroller, so wide and tall trees stay reachable.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.holo.DecompositionView;
import com.melnofen.akebifree.views.holo.KanjiView;

import app.dict.loader.NativeDictionary;
import app.handwriting.ServiceProvider;
import app.kanji.cache.KanjiEntry;
import app.ui.ViewHelper;
import app.util.ViewUtils;

/** Shows a dialog with a decomposition tree of the given kanji. */
public class DecompositionDialog {
	public static void showDecomposition(final Context context,
                                         KanjiEntry kanji, DialogInterface.OnDismissListener dismiss) {
        // Returns without showing anything when there is no dictionary engine or when the kanji's
        // word is not locked.
        NativeDictionary dictionary = ServiceProvider.getEngine(context);
        if (dictionary == null)
            return;
		if (!kanji.getWord(dictionary).isLocked())
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String title = context.getResources().getString(R.string.kanjiview_decomposition);
		builder.setTitle(title);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ViewHelper.getWhiteColor());
        layout.setGravity(Gravity.CENTER);

		ScrollView scroll = new ScrollView(context);
		scroll.addView(layout);

		final KanjiView kanjiView = new KanjiView(context);

		final DecompositionView view = new DecompositionView(context);
		HorizontalScrollView scrollAlt = new HorizontalScrollView(context);

        view.setKanji(kanji.getKey());
        view.setOnKanjiClickListener(new DecompositionView.OnKanjiClickListener() {
			@Override
			public void onKanjiClick(KanjiEntry clicked, DecompositionView v) {
				// Fills the details view with the tapped kanji, reveals it with a 64 dp minimum
				// height and asks the scroll parents to bring it on screen.
				kanjiView.setKanji(clicked);
				kanjiView.setVisibility(View.VISIBLE);
				kanjiView.setMinimumHeight(ViewUtils.dpToPx(64, context));
				kanjiView.requestRectangleOnScreen(new Rect(0, 0,
                        kanjiView.getWidth(), kanjiView.getHeight()), false);
			}
		});

		scrollAlt.addView(view, new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        // GONE, not INVISIBLE, so it takes no space until a tap reveals it.
        kanjiView.setVisibility(View.GONE);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		params.gravity = Gravity.CENTER;
		layout.addView(scrollAlt, params);
		layout.addView(kanjiView, new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
		builder.setView(scroll);
		final android.app.Dialog dialog = builder.create();
		dialog.setOnDismissListener(dismiss);
		dialog.show();
	}
}
