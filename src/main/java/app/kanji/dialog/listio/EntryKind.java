package app.kanji.dialog.listio;

/**
 * An entry kind.
 */
enum EntryKind {
    /**
     * Declaration order fixes each constant's ordinal(); reordering changes those values.
     */
    Kanji,
    Kana,
    Translation
}
