/*
 * Lists the senses of the current word's parent group as recycled TranslationViews, placing senses
 * that have items before senses that have none. A long press on a sense copies its formatted text
 * to the clipboard with a toast. refresh walks the group twice between beginRecycle and
 * endRecycle, so views from earlier refreshes are reused. When isNotPlaceholder is false and
 * queueWhenReady returns false, refresh stops, and the queued runnable calls it again later on the
 * main thread.
 */
package com.melnofen.akebifree.views.holo.wordview;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import app.ui.model.Group;
import app.ui.model.Selection;
import app.settings.EntryOrdering;
import app.handwriting.ServiceProvider;
import app.ui.view.ViewFactoryRow;
import app.util.compat.ClipboardUtil;

import com.melnofen.akebifree.R;

class DefinitionsSection extends Section {
	/**
	 * This is handed to queueWhenReady. Whatever thread runs it, refresh itself only runs on the main
	 * thread; from any other thread it reposts itself to the handler.
	 */
	private Runnable refreshOnMainThread = new Runnable() {
		@Override
		public void run() {
			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				refresh();
			} else {
				getHandler().post(this);
			}
		}
	};

	private LinearLayout definitionsLayout =
			(LinearLayout) findView(R.id.wordview_definitions);

	/**
	 * Pool of TranslationViews inside the definitions layout; obtain hands them out in order
	 * between beginRecycle and endRecycle.
	 */
	private ViewFactoryRow<TranslationView> definitionList;

	protected DefinitionsSection(WordView wordView) {
		super(wordView);

		LinearLayout definitionLayout =
				(LinearLayout) findView(R.id.wordview_layout_definitions);
		definitionList = new ViewFactoryRow<TranslationView>(definitionLayout) {
			@Override
			protected TranslationView createView(Context context) {
				final TranslationView translationView = new TranslationView(context);
				translationView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						// Reads the sense the pressed view shows at the moment of the press,
						// because pooled views are given new senses on each refresh.
						TranslationView translationView = (TranslationView) view;
						app.ui.model.Section sense = translationView.getCurrentSense();
						// Each early false leaves the long press unhandled, so nothing is copied
						// and no toast appears.
						if(sense == null) return false;

						EntryOrdering ordering = ServiceProvider.getRenderer(view.getContext());
						if(ordering == null) return false;

						String text = sense.format(ordering);
						if(text == null || text.length() == 0)
							return false;

						ClipboardUtil.copyResWithToast(view.getContext(),
								R.string.sendto_translation_clipboard_label,
								R.string.sendto_copied_translation, text);
						return true;
					}
				});
				return translationView;
			}
		};
		definitionList.setDefaultParams(-1, -2, 0, 0, 0, 2);
	}

	@Override
	public View getView() { return definitionsLayout; }

	@Override
	public void refresh() {
		Selection selection = getWord();
		Group group = selection.getNode().getParent();

		// Stops only when isNotPlaceholder is false and queueWhenReady returns false; in that case
		// refreshOnMainThread has been queued to run refresh later.
		if(!getWord().isNotPlaceholder()
				&& !ServiceProvider.provider.queueWhenReady(refreshOnMainThread)) {
			return;
		}

		// endRecycle sits in finally, so it runs even if setting up a sense throws, and the pool
		// is not left mid-recycle.
		definitionList.beginRecycle();
		try {
			int i;
			// Senses that have items are shown before the ones that have none.
			for (i = 0; i < group.getSectionCount(); i++) {
				app.ui.model.Section sense = group.getSectionAt(i);

				// Senses without relations are skipped in both passes; this first pass takes only
				// the senses that have at least one item.
				if (!TranslationView.hasRelations(sense)
						|| sense.getItemCount() == 0)
					continue;

				TranslationView translationView = definitionList.obtain();
				translationView.setSense(sense);
				translationView.setReferenceSelectedListener(wordView);
			}

			for (i = 0; i < group.getSectionCount(); i++) {
				app.ui.model.Section sense = group.getSectionAt(i);

				// Second pass: senses with relations but zero items, appended after every view
				// from the first pass.
				if (!TranslationView.hasRelations(sense)
						|| sense.getItemCount() != 0)
					continue;

				TranslationView translationView = definitionList.obtain();
				translationView.setSense(sense);
				translationView.setReferenceSelectedListener(wordView);
			}
		} finally {
			definitionList.endRecycle();
		}
	}
}
