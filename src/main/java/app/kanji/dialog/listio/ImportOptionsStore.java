package app.kanji.dialog.listio;

import android.view.View;

/**
 * Stores the options the user has last used, so they can be restored.
 */
public class ImportOptionsStore {
	/**
	 * Static, so it lasts only for the process; it stays null until options are saved, and again
	 * after a save that found no valid selection.
	 */
	private static ImportOptions pendingOptions;

	/**
	 * Restore the saved options in a View that is passed in.
	 */
	public static void restoreOptions(View v)
	{
		if (pendingOptions != null)
		{
			ImportOptions.writeOptions(v, pendingOptions);
		}
	}

	/**
	 * Save the options from a View to the internal structure.
	 */
	public static void saveOptions(View v)
	{
		pendingOptions = ImportOptions.readOptions(v);
	}

}
