/*
 * Animated view that draws a character's strokes as sampled curve paths, scaled into a 109-unit
 * square centred in the view. setKanji fetches the character's stroke header from the word lookup
 * service. setVariation turns one variation's move, smooth and cubic Bezier commands into one
 * CurvePath per stroke, plus a 1-based number label for each. Each onDraw advances strokeProgress
 * by the elapsed time, either looping one stroke per time unit or easing toward targetU. It then
 * draws every stroke as a background, the completed part of each stroke on top, and outlined
 * numbers at each stroke's start.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.AnimatingView;
import com.melnofen.akebimodel.swig.Curve;
import com.melnofen.akebimodel.swig.Document2;
import com.melnofen.akebimodel.swig.Document3;
import com.melnofen.akebimodel.swig.Header;
import app.drawing.path.BezierCurve;
import app.drawing.path.CurvePath;
import app.handwriting.ServiceProvider;
import app.ui.TypefaceCache;
import app.util.AppUtils;
import app.util.ViewUtils;

import java.util.ArrayList;

public class StrokeView extends AnimatingView
{
    /**
     * Static, so switching it off affects every StrokeView; each onDraw then turns animation off.
     */
    private static boolean testingDoAnimation = true;

    public enum AnimationMode {
        Repeating, TowardTarget
    }

    private Header strokeData;
    private ArrayList<CurvePath> strokes = new ArrayList<CurvePath>();
    private ArrayList<String> strokeNumbers = new ArrayList<String>();
    private Paint paint;
    /**
     * Progress counted in strokes: 2.5 means strokes 0 and 1 are fully drawn and stroke 2 is half
     * drawn.
     */
    double strokeProgress = 0;
    /**
     * Goal for TowardTarget mode; in Repeating mode onDraw overwrites it with the current progress
     * every frame.
     */
    double targetU = 0;
    boolean showNumbers = true;
    boolean showBackground = true;
    int numColour = 0xff000000;

    LightingColorFilter backColourFilter = null;
    LightingColorFilter strokeColourFilter = null;
    AnimationMode animationMode = AnimationMode.Repeating;

    private Rect textBounds = new Rect();

    public StrokeView(Context context)
    {
        super(context);
        initialize();
    }

    public StrokeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initialize();
    }

    public StrokeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        initialize();
    }

    private void initialize()
    {
        paint = new Paint();
        paint.setColor(0xff000000);
        paint.setAntiAlias(true);
    }

    /**
     * Centres the text on the stroke's first point by shifting the text origin back by the
     * midpoint of its measured bounds, e.g. a bounds top of -13 and bottom of 0 moves y down by
     * 6.5.
     */
    private void drawNumber(Canvas canvas, int stroke, String numberText,
            double scale)
    {
        CurvePath cp = strokes.get(stroke);
        double startX = cp.getX(0) * scale;
        double startY = cp.getY(0) * scale;

        float centreX, centreY;

        paint.getTextBounds(numberText, 0, numberText.length(), textBounds);
        centreX = (float) (startX - (textBounds.left + textBounds.right) / 2.0);
        centreY = (float) (startY - (textBounds.top + textBounds.bottom) / 2.0);

        canvas.drawText(numberText, centreX, centreY, paint);
    }

    /**
     * Fits the 109-unit square into the padded area on its tighter axis: a 218x436 content area
     * gives min(2, 4) = 2.
     */
    private double getPolylineScale()
    {
        double width = getWidth() - getPaddingLeft() - getPaddingRight();
        double height = getHeight() - getPaddingTop() - getPaddingBottom();

        double dimension = 109.0;

        return Math.min(width / dimension, height / dimension);
    }

    public static void setTestingDoAnimation(boolean testingDoAnimation) {
        StrokeView.testingDoAnimation = testingDoAnimation;
    }

    public String getStrokeName(int stroke)
    {
        // Returns empty when no stroke data is loaded or the lookup service is unavailable.
        if (strokeData == null) return "";

        Document2 pd = ServiceProvider.getWordLookup(getContext());
        if (pd == null) return "";

        String s = pd.getHeader().get(stroke);
        if (s == null) {
            // A null name falls back to the generic stroke name resource.
            return getResources().getString(R.string.stroke_normal);
        }

        return s;
    }

    public int getNumStrokes() {
        return strokes.size();
    }

    public int getNumVariations() {
        if (strokeData == null) return 0;
        return strokeData.getInfo().size();
    }

    public double getTargetU() {
        return targetU;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float dt = getAndResetDeltaTime();

        double scale = getPolylineScale();
        // Pixel size of the scaled square, used just below to centre it within the full view.
        double characterWidth = 109.0 * scale;

        if (!testingDoAnimation)
        {
            setAnimating(false);
        }

        canvas.save();
        canvas.translate((float) (getWidth() - characterWidth) / 2, (float) (getHeight() - characterWidth) / 2);

        int nStrokes = strokes.size();

        if (animationMode == AnimationMode.TowardTarget) // targeted number of strokes / animated
        {
            // Adds the step from decayTowards so progress eases toward targetU, then clamps it to
            // between 0 and the stroke count.
            strokeProgress += AppUtils.decayTowards(targetU, strokeProgress, dt, 0.1, 0.001);
            if (strokeProgress > nStrokes) strokeProgress = nStrokes;
            if (strokeProgress < 0) strokeProgress = 0;
        }
        else if (animationMode == AnimationMode.Repeating) // always 1 stroke at a time / repeating
        {
            // Advances one stroke per unit of dt and wraps: with 3 strokes, progress 3.2 becomes
            // 0.2 and the sequence restarts.
            strokeProgress += dt;
            targetU = strokeProgress;
            if (strokeProgress > nStrokes) {
                strokeProgress %= nStrokes;
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ViewUtils.dpToPxFloat(2, getContext()));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(0xff000000);

        // Background pass draws every stroke in full at 2dp, tinted by backColourFilter.
        if (showBackground)
        {
            paint.setColorFilter(backColourFilter);
            for (int i = 0; i < nStrokes; i++)
            {
                CurvePath cp = strokes.get(i);
                cp.setScale(scale);
                cp.draw(canvas, paint, 1.0);
            }
        }

        paint.setStrokeWidth(ViewUtils.dpToPxFloat(4, getContext()));

        if (strokeProgress > 0) {

            paint.setColorFilter(strokeColourFilter);
            for (int i = 0; i < nStrokes; ++i)
            {
                // Stroke i shows progress minus i, clamped to 0..1: progress 2.5 gives 1, 1 and
                // 0.5 for strokes 0 to 2. The loop stops at the first stroke with nothing to show.
                double strokeFraction = Math.min(1.0,
                        Math.max(0.0, strokeProgress - i));
                if (strokeFraction == 0.0) break;

                CurvePath cp = strokes.get(i);
                cp.setScale(scale);
                cp.draw(canvas, paint, strokeFraction);
            }
        }

        // Filter cleared so the numbers keep their own colours.
        paint.setColorFilter(null);

        if (showNumbers)
        {
            // First pass draws each number with a thick white outline; the second pass fills it in
            // numColour on top, giving an outlined label.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTypeface(TypefaceCache.getLightTypeface(getContext()));
            paint.setTextSize(ViewUtils.spToPxFloat(18, getContext()));
            paint.setColor(0xffffffff);
            paint.setStrokeWidth(ViewUtils.spToPxFloat(3, getContext()));

            for (int i = 0; i < nStrokes; ++i)
            {
                // Without a background, a number appears only once its stroke has started:
                // progress 1.5 shows labels 1 and 2.
                if (!showBackground && strokeProgress < i) break;
                drawNumber(canvas, i, strokeNumbers.get(i), scale);
            }

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(numColour);
            paint.setShadowLayer(0, 0, 0, 0);
            for (int i = 0; i < nStrokes; ++i)
            {
                if (!showBackground && strokeProgress < i) break;
                drawNumber(canvas, i, strokeNumbers.get(i), scale);
            }
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Each dimension comes from ViewUtils.getSizeIfSpecified, with 300 as the fallback value.
        setMeasuredDimension(
                ViewUtils.getSizeIfSpecified(widthMeasureSpec, 300),
                ViewUtils.getSizeIfSpecified(heightMeasureSpec, 300));
    }

    public void setAnimationMode(AnimationMode animationMode) {
        this.animationMode = animationMode;
    }

    public void setBackColour(int backColour)
    {
        // Multiplying by white keeps the source colour and backColour is added, so black stroke
        // paint comes out as backColour.
        backColourFilter = new LightingColorFilter(0xffffffff, backColour);
    }

    public void setKanji(String kanji)
    {
        Document2 pd = ServiceProvider.getWordLookup(getContext());
        if (pd == null) return;

        Document3 charPage = pd.findPage(kanji);
        // Stroke data is kept only when the page's isHidden flag is set. Otherwise it is null, and
        // setVariation returns early without changing the current strokes.
        strokeData = charPage.isHidden() ? charPage.getHeader() : null;

        setVariation(0);
    }

    public void setNumColour(int numColour) {
        this.numColour = numColour;
    }

    public void setShowBackground(boolean showBackground) {
        this.showBackground = showBackground;
    }

    public void setShowNumbers(boolean showNumbers) {
        this.showNumbers = showNumbers;
    }

    public void setStrokeColour(int strokeColour)
    {
        // Same filter shape as the background: black paint becomes strokeColour.
        strokeColourFilter = new LightingColorFilter(0xffffffff, strokeColour);
    }

    public void setTargetU(double targetU)
    {
        this.targetU = targetU;
    }

    public void setVariation(int variationIndex)
    {
        if (strokeData == null) return;

        Curve variation = strokeData.getInfo().getItem(variationIndex);

        // current is the pen position and lastControl the previous segment's second control point,
        // both in units of raw coordinates divided by 100.
        PointF current = new PointF(0, 0);
        PointF lastControl = new PointF(0, 0); // for smooth curves
        strokes.clear();

        CurvePath curStroke = null;
        for (long i = 0, n = variation.getPointCount(); i < n;)
        {
            Curve.CurveKind curveKind = variation.getKind(i);
            // A move starts a new stroke; the previous stroke is simplified first because no more
            // points will be added to it.
            if (curveKind == Curve.CurveKind.kMove)
            {
                final float x = variation.getPointX(i) / 100.0f;
                final float y = variation.getPointY(i) / 100.0f;

                if (curStroke != null) {
                    curStroke.simplify(0.075f);
                }

                curStroke = new CurvePath();
                strokes.add(curStroke);

                lastControl.set(x, y);
                current.set(lastControl);

                curStroke.addPoint(current.x, current.y);
                ++i;
            } else if (curveKind == Curve.CurveKind.kSmooth)
            {
                final float x0 = current.x;
                final float y0 = current.y;
                // The first control point mirrors the previous second control point about the
                // current point: current (10,10) and last control (8,6) give (12,14). Only two
                // points are read from the data.
                final float x1 = 2 * x0 - lastControl.x;
                final float y1 = 2 * y0 - lastControl.y;
                final float x2 = variation.getPointX(i) / 100.0f;
                final float y2 = variation.getPointY(i) / 100.0f;
                ++i;
                final float x3 = variation.getPointX(i) / 100.0f;
                final float y3 = variation.getPointY(i) / 100.0f;
                ++i;

                BezierCurve curve = new BezierCurve(x0, y0, x1, y1, x2, y2, x3,
                        y3);

                final int nSamples = 32;
                double length = curve.approximateLength(nSamples);
                // About one sample per 1.5 units of length, plus 2 so even short curves keep both
                // ends: a length of 6 gives ceil(4)+2 = 6 points.
                int nPoints = (int) Math.ceil(length / 1.5) + 2;
                curve.appendSamples(curStroke, nPoints);

                current.set(x3, y3);
                lastControl.set(x2, y2);
            } else if (curveKind == Curve.CurveKind.kCubicBezier)
            {
                final float x0 = current.x;
                final float y0 = current.y;
                // A cubic Bezier reads three points from the data: two control points and the end
                // point.
                final float x1 = variation.getPointX(i) / 100.0f;
                final float y1 = variation.getPointY(i) / 100.0f;
                ++i;
                final float x2 = variation.getPointX(i) / 100.0f;
                final float y2 = variation.getPointY(i) / 100.0f;
                ++i;
                final float x3 = variation.getPointX(i) / 100.0f;
                final float y3 = variation.getPointY(i) / 100.0f;
                ++i;

                BezierCurve curve = new BezierCurve(x0, y0, x1, y1, x2, y2, x3,
                        y3);

                final int nSamples = 32;
                double length = curve.approximateLength(nSamples);
                int nPoints = (int) Math.ceil(length / 1.5) + 2;
                curve.appendSamples(curStroke, nPoints);

                current.set(x3, y3);
                // Kept so a following smooth segment can mirror it.
                lastControl.set(x2, y2);
            } else {
                // Any other command kind aborts parsing.
                throw new RuntimeException();
            }
        }

        // The last stroke has no following move, so it is simplified here.
        if (curStroke != null) {
            curStroke.simplify(0.075f);
        }

        // Labels are rebuilt to match the stroke count: three strokes give "1", "2", "3".
        strokeNumbers.clear();
        strokeNumbers.ensureCapacity(strokes.size());
        for (int i = 0; i < strokes.size(); ++i)
        {
            strokeNumbers.add(Integer.toString(i + 1));
        }
    }
}
