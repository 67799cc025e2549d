/*
 * Builds the component tree of one kanji from the dictionary's index pages, draws it, and reports
 * taps on its circles to a listener. setKanji resolves the kanji to a page and calls
 * buildKanjiTree, which recurses through each locked page's footer item. onMeasure sizes the view
 * from the root's dp width and height. onDraw and onTouchEvent walk the same nodes with the same
 * geometry, so draw and hitTest must change together. A tree must exist before the view draws or
 * is touched.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.melnofen.akebifree.R;
import com.melnofen.akebimodel.swig.Document2;
import com.melnofen.akebimodel.swig.Document3;
import com.melnofen.akebimodel.swig.Metrics;

import app.dict.loader.DictionarySession;
import app.handwriting.ServiceProvider;
import app.kanji.cache.KanjiEntry;
import app.kanji.cache.KanjiEntryCache;
import app.ui.TypefaceCache;
import app.ui.view.TextLocale;
import app.util.ColorUtils;
import app.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Draws a kanji's component tree: each node is a circle with its components side by side below it,
 * joined by lines. Tapping a circle reports that kanji to the listener.
 */
public class DecompositionView extends View {
	/**
	 * Null until setKanji builds a tree; a later kanji without components sets it back to null.
	 */
	private KanjiNode rootNode;
	private Paint linePaint, circlePaint, textPaint;
	/**
	 * Reused by every node's draw, so it only ever holds the bounds of the glyph measured last.
	 */
	private Rect textBounds = new Rect();
	/**
	 * Called without a null check when a tap ends on a kanji, so it must be set before then.
	 */
	private OnKanjiClickListener clickListener;

	public interface OnKanjiClickListener {
		void onKanjiClick(KanjiEntry kanji, DecompositionView view);
	}

	/**
	 * One node of the tree. Sizes are in dp and cached on first use, so all children must be added
	 * before width() or height() is first called.
	 */
	private class KanjiNode {
		/**
		 * The cached entry for this page; its key is the text in the circle, and its word decides
		 * the circle colour.
		 */
		private KanjiEntry entry;
		private ArrayList<KanjiNode> children = new ArrayList<KanjiNode>();
		private float cachedHeight = Float.NaN, cachedWidth = Float.NaN;

		/* get the height of the node in dp */
		private float height () {
			// NaN marks "not computed yet".
			if (Float.isNaN(cachedHeight)) {
				cachedHeight = 0;

				for (int i = 0; i < children.size(); i++) {
					cachedHeight = Math.max(cachedHeight, children.get(i).height());
				}

				// The height is the tallest child plus 80 dp for this node's own row. A leaf is 80
				// dp; a node over two leaves is 160 dp.
				cachedHeight += 80;
			}

			return cachedHeight;
		}

		private float heightPx () {
			return ViewUtils.dpToPxFloat(height(), getContext());
		}

		/* get the width of the node in dp */
		private float width () {
			if (Float.isNaN(cachedWidth)) {
				cachedWidth = 0;

				for (int i = 0; i < children.size(); i++) {
					// Summed, not maxed, because children sit side by side without gaps. Example:
					// children 64 and 128 dp wide give 192 dp.
					cachedWidth += children.get(i).width();
				}

				// The width is the children's widths laid side by side, with at least 64 dp for
				// the circle. Two leaf children give 128 dp.
				cachedWidth = Math.max(64, cachedWidth);
			}

			return cachedWidth;
		}

		private float widthPx () {
			return ViewUtils.dpToPxFloat(width(), getContext());
		}

		/**
		 * x and y are in px, relative to this node's top-left corner. Returns the entry whose
		 * circle contains the point, or null.
		 */
		public KanjiEntry hitTest (float x, float y) {
			final float width      = widthPx(),
			            height     = heightPx(),
			            diameter   = ViewUtils.dpToPxFloat(64, getContext());

			// Points outside this node's box never match, and a child is only tried where it lies
			// inside the parent's box.
			if (x >= 0 && y >= 0 && x < width && y < height) {
				// The circle sits at the horizontal centre of the top 64 dp, and the test uses a
				// radius of half that.
				final float circleX = x - width / 2, circleY = y - diameter / 2;

				// Example: in a node 192 dp wide the centre is at (96, 32) dp. A tap at (100, 40)
				// dp lies 4 and 8 dp off, 16 + 64 = 80 against 32 * 32 = 1024, so this entry is
				// returned.
				if (circleX * circleX + circleY * circleY < diameter * diameter / 4) {
					return entry;
				}
				else {
					float offset = 0;

					for (int i = 0; i < children.size(); i++) {
						// Children are bottom-aligned within this node, so a shorter child starts
						// lower by the height difference. draw places them the same way.
						final float childX = x - offset, childY = y - (height - children.get(i).heightPx());
						// Example: in a 240 dp tall node, an 80 dp leaf child starts 160 dp down,
						// so 160 dp is taken off y before the child tests the point.
						final KanjiEntry test = children.get(i).hitTest(childX, childY);

						if (test != null) {
							return test;
						}

						offset += children.get(i).widthPx();
					}
				}
			}

			return null;
		}

		/**
		 * left and top are px and mark this node's top-left corner; each child is drawn at its own
		 * corner by recursion.
		 */
		public void draw (Canvas canvas, float left, float top) {
			final float width    = widthPx(),
			            height   = heightPx(),
			            radius   = ViewUtils.dpToPxFloat(16, getContext()),
			            diameter = ViewUtils.dpToPxFloat(64, getContext()),
			            font     = ViewUtils.dpToPxFloat(28, getContext());

			/* Initialize paints */
			if (linePaint == null) {
				// Paints belong to the view and are created once, by the first node drawn. Later
				// nodes reuse them, and only the circle colour is reset per node.
				linePaint = new Paint();
				linePaint.setColor(0xFF000000);
				linePaint.setStrokeWidth(ViewUtils.dpToPxFloat(2, getContext()));
				linePaint.setStyle(Paint.Style.STROKE);
				linePaint.setAntiAlias(true);
				circlePaint = new Paint();
				circlePaint.setColor(0xFF8080FF);
				circlePaint.setStyle(Paint.Style.FILL);
				circlePaint.setAntiAlias(true);
				textPaint = new Paint();
				textPaint.setColor(0xFFFFFFFF);
				// font * 2 / 1.4 is applied, so 28 dp gives a 40 dp text size.
				textPaint.setTextSize(font * 2 / 1.4f);
				textPaint.setTypeface(TypefaceCache.getRadicalTypeface(getContext()));
				textPaint.setAntiAlias(true);
				TextLocale.setPaintLocale(textPaint);
			}

			/* find the associated word */
			final Document3 word;
			// Looked up again for every node on every draw, so the colour follows the current
			// session.
			final DictionarySession settings = ServiceProvider.provider.getSession(getContext());

			if (settings != null) {
				word = entry.getWord(settings.getDictionary());
			}
			else {
				word = null;
			}

			/* determine drawing colours */
			if (word == null || (!word.isValid() && !word.isHidden())) {
				// Grey when there is no dictionary session or no word, or when the word is invalid
				// and not hidden. Otherwise the themed accent colour is used.
				circlePaint.setColor(getResources().getColor(R.color.grey_accent_colour));
			}
			else {
				circlePaint.setColor(ColorUtils.getColor(getContext(), R.attr.akebiKanjiGridAccentColour));
			}

			/* draw this kanji */
			final float circleCenterX = left + width / 2,
			            circleCenterY = top + diameter / 2;

			// The drawn radius is font, 28 dp, which is inside the 32 dp radius that hitTest
			// accepts.
			canvas.drawCircle(circleCenterX, circleCenterY, font, circlePaint);
			textPaint.getTextBounds(entry.getKey(), 0, entry.getKey().length(), textBounds);
			// Subtracting the bounds' centre centres the glyph itself on the circle, not its
			// baseline.
			canvas.drawText(entry.getKey(), circleCenterX - textBounds.centerX(), circleCenterY - textBounds.centerY(), textPaint);

			if (children.size() > 0) {
				/* draw branching lines to kanji's children */
				if (children.size() > 1) {
					// The bar runs radius/2 (8 dp) below the circle row, from the first child's
					// centre to the last child's centre.
					final float horizTop = top + diameter + radius / 2;
					// Summing every child but the last gives the last child's left edge.
					float horizWidth = 0;

					for (int i = 0; i < children.size() - 1; i++) {
						horizWidth += children.get(i).widthPx();
					}

					// Example: children 64 and 128 dp wide give a bar from 32 dp to 64 + 64 = 128
					// dp right of this node's left edge, at 64 + 8 = 72 dp down.
					canvas.drawLine(left + children.get(0).widthPx() / 2,                  horizTop, left + horizWidth + children.get(children.size() - 1).widthPx() / 2, horizTop, linePaint);
					// Joins the bottom of the circle row, at the node's centre, to the bar.
					canvas.drawLine(left + width / 2,                                      top + diameter, left + width / 2,  horizTop, linePaint);
					// Example: in a 240 dp node, a leaf child's drop runs from 72 to 160 dp down,
					// and a 160 dp child's drop runs from 72 to 80 dp down.
					float xOffset = 0;

					for (int i = 0; i < children.size(); i++) {
						// Each child gets its own drop from the bar to its top, since children can
						// differ in height.
						canvas.drawLine(left + xOffset + children.get(i).widthPx() / 2, horizTop, left + xOffset + children.get(i).widthPx() / 2, top + height - children.get(i).heightPx(), linePaint);

						xOffset += children.get(i).widthPx();
					}
				}
				else {
					// A single child is as wide as this node and starts 80 dp down, so a 16 dp
					// stub from the circle row reaches its top.
					canvas.drawLine(left + width / 2,                                      top + diameter, left + width / 2,  top + diameter + radius, linePaint);
				}

				/* draw children */
				float xOffset = 0;

				// xOffset accumulates in list order, the same order in which width() sums and
				// hitTest walks the children.
				for (int i = 0; i < children.size(); i++) {
					children.get(i).draw(canvas, left + xOffset, top + height - children.get(i).heightPx());

					xOffset += children.get(i).widthPx();
				}
			}
		}
	}

	public DecompositionView(Context context) {
		super(context);
	}

	/**
	 * Builds the node for page kanji and, for locked pages, its components from the footer entry
	 * at offset. Returns null without a session or kanji cache, or for an already-visited pair.
	 */
	private KanjiNode buildKanjiTree (HashSet<Long> recursionGuard, int kanji, int offset) {
		/* return null if the dictionary settings or the kanji cache are unavailable */
		final DictionarySession settings = ServiceProvider.provider.getSession(getContext());

		if (settings == null) {
			return null;
		}

		// Every node's entry comes from this store, through getOrCreate with the page's name.
		final KanjiEntryCache cache = settings.getUserData().getBookmarkStore();

		if (cache == null) {
			return null;
		}

		/* return if we're visiting an already-visited (kanji, offset) pair */
		if (!recursionGuard.add((long) kanji << 32 | offset)) {
			// A pair already in the guard yields no node. The guard is shared by the whole build
			// and never cleared, so a pair reached twice appears only where depth-first order
			// meets it first. Example: kanji 5 at offset 2 is stored as 5 << 32 | 2 = 21474836482.
			return null;
		}

		/* attempt to build this kanji */
		final KanjiNode result = new KanjiNode();
		final Document3 word = settings.getDictionary().getIndex().getPage(kanji);

		result.entry = cache.getOrCreate(word.getName());

		// Pages that aren't locked become leaves.
		if (word.isLocked()) {
			// Only the footer item at offset is read, so the same page can expand differently
			// under different parents.
			final Metrics metrics = word.getFooter().getHandle().getItem(offset);
			final long    size    = metrics.getSize ();

			/* recursively build the kanji's components */
			for (long i = 0; i < size; i++) {
				// Each component supplies the child's page and the footer offset to expand it
				// with.
				final KanjiNode current = buildKanjiTree(recursionGuard, metrics.getKerning(i), metrics.getAdvance(i));

				// A null result, such as a repeated pair, just leaves this node with fewer
				// children.
				if (current != null) {
					result.children.add(current);
				}
			}
		}

		/* all done */
		return result;
	}

	@Override
	protected void onDraw (Canvas canvas) {
		rootNode.draw(canvas, 0, 0);
	}

	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		if (rootNode != null) {
			// Example: a root 192 dp wide and 240 dp tall passes those sizes in px, each with its
			// spec, to ViewUtils.resolveSize.
			setMeasuredDimension(
				ViewUtils.resolveSize(widthMeasureSpec,  ViewUtils.dpToPx(rootNode.width(),  getContext())),
				ViewUtils.resolveSize(heightMeasureSpec, ViewUtils.dpToPx(rootNode.height(), getContext())));
		}
		else {
			// With no tree, the view measures like a plain View.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public boolean onTouchEvent (MotionEvent event) {
		// Claiming the down only when it lands on a kanji is what makes the view receive the
		// matching up.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			final KanjiEntry selected = rootNode.hitTest(event.getX(), event.getY());
			return selected != null;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The click fires if the up lands on any kanji, not necessarily the one under the
			// down.
			final KanjiEntry selected = rootNode.hitTest(event.getX(), event.getY());

			if (selected != null) {
				clickListener.onKanjiClick(selected, this);
			}

			// Returns false even after a click, so the up is not reported as consumed.
			return false;
		}

		return false;
	}

	/**
	 * A kanji without components leaves the view with no tree.
	 */
	public void setKanji (String kanji) {
		final DictionarySession settings = ServiceProvider.provider.getSession(getContext());

		// Without a session the previous tree, if any, is kept.
		if (settings == null) {
			return;
		}

		final Document2 index = settings.getDictionary().getIndex();
		// The index position is used as the page number, and the root is expanded from footer
		// offset 0.
		final int kanjiInt = index.indexOf(kanji);
		final Document3 word = index.getPage(kanjiInt);

		/* only build a tree when the kanji has components */
		if (word.isLocked() && word.getFooter().getHandle().size() != 0) {
			/* build the component tree */
			rootNode = buildKanjiTree(new HashSet<Long>(), kanjiInt, 0);
		}
		else {
			// This also clears the tree of an earlier kanji.
			rootNode = null;
		}
	}

	public void setOnKanjiClickListener (OnKanjiClickListener listener) {
		this.clickListener = listener;
	}
}
