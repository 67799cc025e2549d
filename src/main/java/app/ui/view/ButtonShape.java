/*
 * Maps a button's place in a row to one of four layout resources, so a single button is rounded on
 * both ends, the first on the left, the last on the right and the middle ones not at all;
 * createButton inflates the chosen layout.
 */
package app.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.melnofen.akebifree.R;

public enum ButtonShape {
	Left(R.layout.button_thin_rounded_left),
	Right(R.layout.button_thin_rounded_right),
	Both(R.layout.button_thin_rounded_both),
	None(R.layout.button_thin);
	
	public final int layoutRes;
	
	private ButtonShape(int layoutRes) {
		this.layoutRes = layoutRes;
	}
	
	/**
	 * With count 3, indices 0, 1, 2 give Left, None, Right; count 1 always gives Both, whatever
	 * the index. The index is not range-checked.
	 */
	public static ButtonShape forPosition(int index, int count) {
		if (count == 1) return ButtonShape.Both;
		if (index == 0) return ButtonShape.Left;
		if (index == count - 1) return ButtonShape.Right;
		return ButtonShape.None;
	}
	
	public Button createButton(Context context) {
		// Inflated with no parent, so the caller must add the button to a layout itself.
		return (Button) View.inflate(context, layoutRes, null);
	}
}
