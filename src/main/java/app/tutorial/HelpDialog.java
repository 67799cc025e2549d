/*
 * Shows a help page as an alert dialog: HelpContent supplies the title and body, and the body sits
 * in a padded vertical layout inside a scroll view.
 */
package app.tutorial;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.ui.ViewHelper;
import app.util.ViewUtils;

public class HelpDialog {
	public static void showHelpDialog(Context context,
			HelpContent.HelpPage page) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(HelpContent.titleFor(context, page));
		LinearLayout linear = new LinearLayout(context);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setBackgroundColor(ViewHelper.getWhiteColor());
		linear.addView(HelpContent.viewFor(context, page));
		// 8 dp is converted to pixels for the current screen and used on all four sides.
		int p = ViewUtils.dpToPx(8.0F, context);
		linear.setPadding(p, p, p, p);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(linear);
		dialog.setView(scroll);
		AlertDialog d = dialog.create();
		d.show();
	}
}
