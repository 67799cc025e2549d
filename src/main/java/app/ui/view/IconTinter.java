/*
 * Darkens drawables in place with a multiply colour filter, for a single resource, a given
 * drawable or all compound drawables of a Button. Both icon types currently get the same filter.
 */
package app.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.Button;

public class IconTinter {

    public static enum IconType {
		FloatingIcon,
		ButtonIcon
	};
	
	public static Drawable tint(Context ctx, int drawableId, IconType type) {
		Resources res = ctx.getResources();
		Drawable d = res.getDrawable(drawableId);
		return tintDrawable(ctx, d, type);
	}

	public static Drawable tintDrawable(Context ctx, Drawable d, IconType type) {
		
		if (d == null) return null;
		switch (type) {
		case FloatingIcon:
			break;
		case ButtonIcon:
			break;
		}
	
		// mutate lets the filter change this drawable without changing others loaded from the same
		// resource.
		d.mutate();
		d.setColorFilter(0x80050505, PorterDuff.Mode.MULTIPLY);
		return d;
	}
	
	public static void tintButton(Context ctx, Button b) {
		Drawable[] drawables = b.getCompoundDrawables();
		// getCompoundDrawables returns four slots, and empty slots are null, which tintDrawable
		// skips.
		for (Drawable d: drawables) tintDrawable(ctx, d, IconType.ButtonIcon);
	}
}
