/*
 * A view that draws a single kanji entry as a rounded, shaded box. Tapping it opens the entry in a
 * dialog, and a long press copies the kanji to the clipboard. The view observes its KanjiEntry, so
 * changes to the entry redraw it. The static drawing helpers are also used by KanjiBoxPreview to
 * draw its boxes.
 */
package com.melnofen.akebifree.views.holo;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import app.handwriting.ServiceProvider;
import app.kanji.cache.KanjiEntry;
import app.observable.Observer;
import app.prefs.store.Prefs;
import app.ui.ViewHelper;
import app.util.AppUtils;
import app.util.ViewUtils;
import app.util.compat.ClipboardUtil;

import com.melnofen.akebifree.R;

public class KanjiBoxView extends View implements View.OnClickListener, Observer,
    View.OnLongClickListener
{
  /**
   * The level is clamped to 0..1 and mapped to an alpha of 0.2..1. For example, 0.5 becomes 0.6,
   * so even level 0 stays faintly visible.
   */
  public static void drawKanjiBox(Context context, Canvas canvas, String kanji,
      int x, int y, int size, int backColour, float level)
  {
    level = Math.min(1, Math.max(0, level)) * 0.8f + 0.2f;
    drawBox(context, canvas, kanji, x, y, size,
        AppUtils.withAlpha(backColour, level),
        0xff000000);
  }

  /**
   * A single rectangle shared by every call; the synchronized block stops two drawings from
   * overwriting each other's bounds.
   */
  private static final RectF tmpRect = new RectF();

  private static void drawBox(Context context, Canvas canvas, String kanji,
      int left, int top, int size, int backColour, int textColour)
  {
    float radius = ViewUtils.dpToPxFloat(3, context);
    canvas.save();
    canvas.translate(left, top);
    Paint fillPaint = ViewHelper.getFillPaint();
    fillPaint.setColor(backColour);
    synchronized (tmpRect) {
      tmpRect.top = 0;
      tmpRect.bottom = size;
      tmpRect.left = 0;
      tmpRect.right = size;
      canvas.drawRoundRect(tmpRect, radius, radius, fillPaint);
    }

    // The text paint is shared. Only its colour is restored here, while its size and alignment
    // stay as set below.
    Paint textPaint = ViewHelper.getTextPaint(context);
    int oldColor = textPaint.getColor();

    textPaint.setColor(textColour);
    textPaint.setTextSize(size * 4 / 5);
    textPaint.setTextAlign(Paint.Align.CENTER);
    // The text is centred horizontally, with its baseline at 23/30 of the box height.
    canvas.drawText(kanji, size / 2, size * 23 / 30, textPaint);
    textPaint.setColor(oldColor);
    canvas.restore();
  }

  public static void showKanjiDialog(Context context, KanjiEntry entry)
  {
    ScrollView dialogView = new ScrollView(context);
    dialogView.setBackgroundColor(ViewHelper.getWhiteColor());
    KanjiView kanjiView = new KanjiView(context);
    kanjiView.setKanji(entry);
    dialogView.addView(kanjiView);

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setView(dialogView);
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  public static void copyKanji(Context context, KanjiEntry entry)
  {
    ClipboardUtil.copyResWithToast(context,
        R.string.sendto_kanji_clipboard_label,
        R.string.sendto_copied_kanji,
        entry.getKey());
  }

  private KanjiEntry kanji;
  int boxBackgroundColour;

  public KanjiBoxView(Context context)
  {
    super(context);

    init();
  }

  public KanjiBoxView(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    init();
  }

  public void init()
  {
    setOnClickListener(this);
    setOnLongClickListener(this);
  }

  @Override
  public void onChanged2(Object sender, Object value)
  {
    invalidate();
  }

  @Override
  public void onInvalidated2(Object sender, Object value)
  {
    invalidate();
  }

  @Override
  public void onClick(View view)
  {
    // The cast holds because init registers this view only as its own listener.
    KanjiBoxView boxView = (KanjiBoxView) view;
    KanjiBoxView.showKanjiDialog(view.getContext(), boxView.kanji);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    int size = Math.min(getHeight() - getPaddingTop() - getPaddingBottom(),
        getWidth() - getPaddingLeft() - getPaddingRight());
    float minimum = ServiceProvider.provider.query(getContext(), Prefs.committedMinimum).intValue();

    Context context = getContext();
    KanjiEntry kanji = this.kanji;
    // With no entry, an empty string is drawn in a fully opaque box (level 1).
    String UTCode = (kanji == null) ? "" : kanji.getKey();
    int left = (getWidth() - size) / 2 + getPaddingLeft();
    // The box is inset by size/12 on each side. For example, a 120px area gives a 10px inset and a
    // 100px box.
    int padSize = size / 12;
    int top = ((getHeight() - size) / 2) + getPaddingTop() + padSize;
    size = size - size / 6;

    KanjiBoxView.drawKanjiBox(context, canvas, UTCode, left + padSize, top, size,
        boxBackgroundColour, (kanji == null) ? 1 :
        (float)kanji.getLevel() / minimum);
  }

  @Override public boolean onLongClick(View view)
  {
    KanjiEntry entry = ((KanjiBoxView) view).kanji;
    if (entry != null) {
      KanjiBoxView.copyKanji(view.getContext(), entry);
    }
    return true;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec,
      int heightMeasureSpec)
  {
    // Asks for 100dp in each direction and leaves the final size to the measure specs.
    int suggestedDim = ViewUtils.dpToPx(100, getContext());
    setMeasuredDimension(
        ViewUtils.resolveSize(widthMeasureSpec, suggestedDim),
        ViewUtils.resolveSize(heightMeasureSpec, suggestedDim)
    );
  }

  public void setBoxBackgroundColor(int value)
  {
    this.boxBackgroundColour = value;
    invalidate();
  }

  public void setKanji(KanjiEntry kanji)
  {
    // The observer moves from the old entry to the new one, so changes to a replaced entry no
    // longer redraw this view.
    if (this.kanji != null) {
      this.kanji.unregister(this);
    }
    this.kanji = kanji;
    if (this.kanji != null) {
      this.kanji.register(this);
    }
    invalidate();
  }
}
