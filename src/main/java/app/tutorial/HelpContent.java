package app.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.melnofen.akebifree.R;

public class HelpContent {
	public static enum HelpPage {
		RadicalNicknames
	};

	/**
	 * Get the title for the help page.
	 */
	static String titleFor(Context c, HelpPage p) {
		// Every HelpPage value needs a case here and in viewFor. A value without a case yields
		// null.
		switch (p) {
		case RadicalNicknames:
			return c.getResources().getString(
					R.string.help_radical_nicknames);
		}
		return null;
	}

	/**
	 * Inflate the content view for the help page.
	 */
	static View viewFor(Context c, HelpPage p) {
		switch (p) {
		case RadicalNicknames:
			// The view is inflated without a parent so the caller can attach it to its own layout.
			return LayoutInflater.from(c).inflate(
					R.layout.help_radical_nicknames, null, false);
		}
		return null;
	}
}
