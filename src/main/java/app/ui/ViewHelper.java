package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.view.TextLocale;
import app.util.AppUtils;
import app.util.ViewUtils;

import com.melnofen.akebifree.R;

/**
 * ViewHelper - collection of static utility methods used to support common tasks in the
 * view module of this application.
 */
public class ViewHelper {
	// Reused buffer for the corner mark line points
	private static float[] linePoints = new float[8];
	/**
	 * Each paint is created on first use and then shared by every caller, so any setter applied to
	 * one outlives the call that made it.
	 */
	private static Paint fillPaint, strokePaint, textPaint, plainPaint, lightTextPaint;

	public interface ViewAction {
		void apply(View view);
	}
	
	/**
	 * Provides a standardised way of creating a paint object consistent throughout this
	 * application - if you want to get the 'default' fill for a view, get it here.
	 */
	public static Paint getFillPaint() {
		if (fillPaint == null) {
			fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setStyle(Paint.Style.FILL);
			TextLocale.setPaintLocale(fillPaint);
		}
		return fillPaint;
	}

	/**
	 * Like the fill paint but without anti-aliasing and without a text locale, for hard-edged
	 * fills.
	 */
	public static Paint getPlainPaint() {
		if (plainPaint == null) {
			plainPaint = new Paint();
			plainPaint.setAntiAlias(false);
			plainPaint.setStyle(Paint.Style.FILL);
		}
		return plainPaint;
	}
	
	/**
	 * The Context is only read on the first call; the colour and thin typeface are fixed from then
	 * on.
	 */
	public static Paint getLightTextPaint(Context c) {
		if (lightTextPaint == null) {
			int textColor = c.getResources().getColor(R.color.text_colour);
			lightTextPaint = new Paint();
			lightTextPaint.setAntiAlias(true);
			lightTextPaint.setStyle(Paint.Style.FILL);
			lightTextPaint.setSubpixelText(true);
			lightTextPaint.setTextAlign(Align.LEFT);
			lightTextPaint.setColor(textColor);
			lightTextPaint.setTypeface(TypefaceCache.getThinTypeface(c));
			TextLocale.setPaintLocale(lightTextPaint);
		}
		return lightTextPaint;
	}
	
	/**
	 * Builds a View which can be used by an Adapter to render a single line of text of
	 * the sort used as a ListViews group header.
	 */
	public static View buildHeaderView(String text, boolean selected, View convertView, ViewGroup parent) {
		TextView headerText;
		// A recycled convertView is cast straight to TextView, so it must be one this method
		// built.
		if (convertView != null) {
			headerText = (TextView)convertView;
		} else {
			headerText = new TextView(parent.getContext());
		}
		headerText.setText(text);
		
		int padding = ViewUtils.dpToPx(4f, parent.getContext());
		int height = ViewUtils.dpToPx(48f, parent.getContext());
		int indicatorPadding = ViewUtils.dpToPx(32f, parent.getContext());
		
		// The 32dp left inset is wider than the 4dp right one; the row is a fixed 48dp tall.
		headerText.setPadding(indicatorPadding, 0, padding, 0);
		headerText.setHeight(height);
		
		headerText.setTextSize(20);
		headerText.setGravity(Gravity.CENTER_VERTICAL);
		TextLocale.setViewLocale(headerText);
		return headerText;
	}
	
	
	/**
	 * Builds a View which can be used by an Adapter to render an element of a ListView
	 * which has two lines - headline and subscript. Primarily used by Word List lists
	 * and Kanji Group lists.
	 */
	public static View buildTwoLineView(String headline, String subscript, boolean selected, View convertView, ViewGroup parent) {
		LinearLayout lineLayout;
		TextView headlineText, subscriptText;
		// A recycled layout is reused only if it holds exactly two TextViews; otherwise its
		// children are replaced, keeping the headline first and the subscript second.
		if (convertView instanceof LinearLayout) {
			lineLayout = (LinearLayout)convertView;
			lineLayout.setOrientation(LinearLayout.VERTICAL);
			if (lineLayout.getChildCount() == 2 && lineLayout.getChildAt(0) instanceof TextView && lineLayout.getChildAt(1) instanceof TextView) {
				headlineText = (TextView)lineLayout.getChildAt(0);
				subscriptText = (TextView)lineLayout.getChildAt(1);
			} else {
				headlineText = new TextView(parent.getContext());
				subscriptText = new TextView(parent.getContext());
				lineLayout.removeAllViews();
				lineLayout.addView(headlineText);
				lineLayout.addView(subscriptText);
			}
		} else {
			lineLayout = new LinearLayout(parent.getContext());
			headlineText = new TextView(parent.getContext());
			subscriptText = new TextView(parent.getContext());

			lineLayout.setOrientation(LinearLayout.VERTICAL);
			lineLayout.addView(headlineText);
			lineLayout.addView(subscriptText);
		}

		// Two 24dp lines give a 48dp row.
		int paddingPx = ViewUtils.dpToPx(4, parent.getContext());
		int heightPx = ViewUtils.dpToPx(24, parent.getContext());
		
		headlineText.setText(headline);
		headlineText.setPadding(paddingPx, 0, paddingPx, 0);
		headlineText.setHeight(heightPx);
		headlineText.setTextSize(18f);
		headlineText.setGravity(Gravity.CENTER_VERTICAL);
		TextLocale.setViewLocale(headlineText);
		
		subscriptText.setText(subscript);
		subscriptText.setPadding(paddingPx, 0, paddingPx, 0);
		subscriptText.setHeight(heightPx);
		subscriptText.setTextSize(12f);
		subscriptText.setGravity(Gravity.CENTER_VERTICAL);
		TextLocale.setViewLocale(subscriptText);
		return lineLayout;
	}
	
	public static TextView buildWhiteTextView(Context c, String s) {
		TextView radicals = new TextView(c);
		radicals.setBackgroundColor(Color.WHITE);
		radicals.setText(s);
		radicals.setTypeface(TypefaceCache.getRadicalTypeface(c));
		int pad = ViewUtils.dpToPx(16, c);
		int pad2 = ViewUtils.dpToPx(24, c);
		radicals.setTextSize(16);
		radicals.setPadding(pad, pad2, pad, pad2);
		radicals.setTextColor(c.getResources().getColor(R.color.cyan_accent_colour));
		TextLocale.setViewLocale(radicals);
		return radicals;
	}
	
	/**
	 * Draws vector 'corner marks' on the left and right edges of the given area.
	 */
	public synchronized static void drawCornerMarks(Context c, Canvas canvas, int width, int height, int color) {
		Paint p = getStrokePaint();
		// A colour of 0 means no colour was given, so a 1-pixel black line at alpha 0x40 is drawn
		// instead of a 2-pixel line in that colour.
		if (color == 0) {
			p.setStrokeWidth(1);
			p.setColor(0x40000000);
		} else {
			p.setStrokeWidth(2);
			p.setColor(color);
		}
		
		int innerPadding = ViewUtils.dpToPx(2, c);
    	// outerPadding is measured from the edge, so the short arms reach past the inner line. For
    	// example, if dpToPx gives 4 for 2dp and 7 for 3.5dp, the inner line sits at x = 4 and the
    	// arms reach x = 11.
    	int outerPadding = ViewUtils.dpToPx(3.5f, c) + innerPadding;
    	
    	
		// Four points stored as x,y pairs: top arm end, top corner, bottom corner, bottom arm end.
		// Together they form a bracket open towards the centre.
		linePoints[0] = outerPadding;
		linePoints[1] = innerPadding;
		
		linePoints[2] = innerPadding;
		linePoints[3] = innerPadding;
		
		linePoints[4] = innerPadding;
		linePoints[5] = height - innerPadding;
		
		linePoints[6] = outerPadding;
		linePoints[7] = height - innerPadding;
    	
    	// Three segments join consecutive points, point k to point k+1, so the array must hold
    	// exactly four points.
    	for (int i = 0; i < 3; ++i) {
			int o = i * 2;
			canvas.drawLine(linePoints[o], linePoints[o + 1], linePoints[o + 2], linePoints[o + 3], p);
		}
    	
    	// The right bracket mirrors only the x values and reuses the y values from the left pass,
    	// so this step must follow it.
    	linePoints[0] = width - outerPadding;
    	linePoints[2] = width - innerPadding;
    	linePoints[4] = width - innerPadding;
    	linePoints[6] = width - outerPadding;
    	for (int i = 0; i < 3; ++i) {
			int o = i * 2;
			canvas.drawLine(linePoints[o], linePoints[o + 1], linePoints[o + 2], linePoints[o + 3], p);
		}
	}
	
	/**
	 * Callers set colour and width on each use. The join and cap set by drawHighlight stay set for
	 * later users of this paint.
	 */
	private static Paint getStrokePaint() {
		if (strokePaint == null) {
			strokePaint = new Paint();
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setAntiAlias(true);
		}
		return strokePaint;
	}
	
	/**
	 * Draws a rounded highlight outline around the given rect, thinner when focused.
	 */
	public static void drawHighlight(Context c, Canvas canvas, int color, Rect rect, boolean focused) {
		Paint p = getStrokePaint();
		p.setColor(AppUtils.blendOpaque(color, 0x80ffffff));
		p.setStrokeWidth(ViewUtils.dpToPx(focused ? 5f : 10f, c));
		// Round joins give the rectangle its rounded corners. The stroke straddles the rect edge,
		// so half its width falls outside it.
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeCap(Paint.Cap.ROUND);
		canvas.drawRect(rect, p);
	}
	
	/**
	 * Paint for text in the regular typeface and the standard text colour.
	 * 
	 * @return Paint object with styles set to produce this effect.
	 */
	public static Paint getTextPaint(Context c) {
		// As with the other text paints, the Context is only used on the first call.
		if (textPaint == null) {
			int textColor = c.getResources().getColor(R.color.text_colour);
			textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setSubpixelText(true);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setTextAlign(Align.LEFT);
			textPaint.setColor(textColor);
			textPaint.setTypeface(TypefaceCache.getRegularTypeface(c));
			TextLocale.setPaintLocale(textPaint);
		}
		return textPaint;
	}

	/**
	 * Adds a square, focusable image button of sizePx by sizePx, centred vertically in target, and
	 * returns it for further setup.
	 */
	public static ImageView addIconButton(Context context, View.OnClickListener list,
			int resource, int sizePx, LinearLayout target) {
		ImageView iv = new ImageView(context);
		iv.setOnClickListener(list);
		iv.setFocusable(true);
		iv.setScaleType(ScaleType.CENTER);
		iv.setImageDrawable(context.getResources().getDrawable(resource));
		iv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.abc_item_background_holo_light));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sizePx, sizePx);
		lp.gravity = Gravity.CENTER_VERTICAL;
		target.addView(iv, lp);
		return iv;
	}

	public static int getWhiteColor() {
		return Color.WHITE;
	}
}
