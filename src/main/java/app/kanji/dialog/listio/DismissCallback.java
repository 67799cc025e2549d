/*
 * Lets listeners ask the dialog to save its options and close.
 */
package app.kanji.dialog.listio;

interface DismissCallback {
	void onDismiss();
}
