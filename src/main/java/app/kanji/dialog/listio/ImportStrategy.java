package app.kanji.dialog.listio;

/**
 * Spinner position 0 reads as Find; any other position reads as Ignore.
 */
enum ImportStrategy {
	Find,	// Use the dictionary to find words for the imported data.
	Ignore	// Ignore the dictionary, just create new entries for imported list.
}
