/*
 * A row of kanji boxes that fits as many boxes as the view's width allows. When some kanji do not
 * fit, or totalKanji is larger than the count shown, it draws a vertical "+N" label after the
 * boxes. getVisibleBoxCount works out the count and uses its high bit to say whether to draw the
 * label; onDraw decodes both. Each box is shaded from the kanji's level in the bookmark store,
 * divided by the committed minimum preference.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.dict.loader.DictionarySession;
import app.handwriting.ServiceProvider;
import com.melnofen.akebifree.R;
import app.kanji.cache.KanjiEntryCache;
import app.prefs.store.Prefs;
import app.ui.ViewHelper;
import app.util.ViewUtils;

public class KanjiBoxPreview extends View
{
  private String text = "";
  /**
   * totalKanji is set separately from text; visibleKanji is the number of code points in text.
   */
  private int totalKanji = 0;
  private int visibleKanji = 0;
  private int boxSize;
  private int backColour = 0;

  /**
   * Example: totalKanji 10 with 6 boxes drawn gives "+4"; 6 or fewer in total gives null.
   */
  private String getOverflowLabel(int visibleCount)
  {
    if (totalKanji <= visibleCount) return null;
    return "+" + (totalKanji - visibleCount);
  }

  private void readAttributes(AttributeSet attrs)
  {
    // boxSize serves as the gap between boxes, 32dp by default; attribute 0 is the background
    // colour and attribute 1 the gap.
    boxSize = ViewUtils.dpToPx(32, getContext());
    if (attrs == null) return;

    TypedArray readers = getContext().obtainStyledAttributes(attrs,
        R.styleable.KanjiBoxPreview, 0, 0);
    if (readers != null) {
      backColour = readers.getColor(0, backColour);
      boxSize = readers.getDimensionPixelSize(1, boxSize);
      readers.recycle();
    }
  }

  /**
   * Boxes are square, with a side equal to the height inside the padding.
   */
  private int getBoxDimension()
  {
    return getHeight() - getPaddingTop() - getPaddingBottom();
  }

  // The high bit of the result is set when an overflow label has to be drawn.
  public int getVisibleBoxCount()
  {
    // Example: a 300px inner width, a 32px gap and 40px boxes give (300+32)/(32+40) = 4 boxes,
    // since the last box needs no gap after it.
    int remainingWidth = getWidth() - getPaddingLeft() - getPaddingRight();
    int boxDimension = getBoxDimension();
    int boxCount = (remainingWidth + boxSize) / (boxSize + boxDimension);
    // When a label is needed, its width is taken from the space first, and the high bit is set on
    // the result as a flag.
    if (getOverflowLabel(boxCount) != null || visibleKanji > boxCount) {
      remainingWidth -= getOverflowTextWidth();
      boxCount = 0x80000000 | Math.min(visibleKanji, (remainingWidth + boxSize) / (boxSize + boxDimension));
    }
    else {
      boxCount = visibleKanji;
    }
    return boxCount;
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    Context context = getContext();
    DictionarySession dict = ServiceProvider.provider.getSession(context);
    KanjiEntryCache cache = null;
    float minimum = ServiceProvider.provider.query(context, Prefs.committedMinimum).intValue();
    if (dict != null) cache = dict.getUserData().getBookmarkStore();

    int boxDimension = getBoxDimension();
    int combinedBoxes = getVisibleBoxCount();
    boolean usePartialBox = ((combinedBoxes & 0x80000000) != 0);
    int boxCount = (combinedBoxes & 0x7fffffff);
    // The span is the boxes and the gaps between them, plus the label width when a label is drawn.
    // The row is then centred in the whole view width.
    int netSize = boxCount * (boxDimension + boxSize) - boxSize + (usePartialBox ? getOverflowTextWidth() : 0);

    int position = (getWidth() - netSize) / 2;
    int padTop = getPaddingTop();

    int i = 0;
    // c is the char index of box i; a surrogate pair moves it on by two.
    int c = 0;
    for (; i < boxCount; i++) {
      String digit;

      if (c + 1 < text.length() && Character.isHighSurrogate(text.charAt(c)) &&
          Character.isLowSurrogate(text.charAt(c + 1)))
      {
        digit = text.substring(c, c + 2);
      } else {
        digit = text.substring(c, c + 1);
      }
      // Without a dictionary session every box gets level 0, which drawKanjiBox shows at its
      // faintest shade.
      int level = (cache != null) ? cache.getOrCreate(digit).getLevel() : 0;
      KanjiBoxView.drawKanjiBox(context, canvas, digit, position, padTop, boxDimension,
          backColour, (float)level / minimum);
      position += boxSize + boxDimension;
      c += digit.length();
    }
    // The label counts from the boxes actually drawn, so "+N" covers everything that was left out.
    String label = getOverflowLabel(i);

    if (usePartialBox && label != null) {
      Paint paint = ViewHelper.getTextPaint(context);
      float oldSize = paint.getTextSize();
      Paint.Align oldAlign = paint.getTextAlign();
      float bitSize = getOverflowTextWidth();

      paint.setTextSize(bitSize);
      paint.setTextAlign(Paint.Align.LEFT);
      canvas.save();

      // Show how many kanji are left out, written vertically.
      canvas.translate(position + bitSize * 11 / 13,
          (getHeight() + paint.measureText(label)) / 2);
      // The translation centres the label's measured length vertically, and the -90 rotation makes
      // the text read upward.
      canvas.rotate(-90);
      canvas.drawText(label, 0, 0, paint);

      canvas.restore();
      // The paint is shared, so its size and alignment are put back for other callers.
      paint.setTextSize(oldSize);
      paint.setTextAlign(oldAlign);
    }
  }

  public void setBackColour(int value)
  {
    backColour = value;
    invalidate();
  }

  public void setText(String value)
  {
    text = value;
    // Counting code points, rather than chars, makes a surrogate pair count as one box.
    visibleKanji = Character.codePointCount(value, 0, value.length());
    invalidate();
  }

  public KanjiBoxPreview(Context context)
  {
    super(context);

    readAttributes(null);
  }

  public KanjiBoxPreview(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    readAttributes(attrs);
  }

  public KanjiBoxPreview(Context context, AttributeSet attrs,
      int defStyle)
  {
    super(context, attrs, defStyle);

    readAttributes(attrs);
  }

  public int getOverflowTextWidth()
  {
    // The overflow label takes a fixed 24dp column, which is also its text size in onDraw.
    return ViewUtils.dpToPx(24, getContext());
  }

  public String getText()
  {
    return text;
  }

  public int getBackColour()
  {
    return backColour;
  }

  public int getTotalKanji()
  {
    return totalKanji;
  }

  public void setTotalKanji(int value)
  {
    totalKanji = value;
    invalidate();
  }
}
