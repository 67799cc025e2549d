package app.kanji.dialog.listio;

/**
 * An item kind.
 */
enum ItemKind {
    /**
     * Declaration order fixes each constant's ordinal(); reordering changes those values.
     */
    Word,
    Attribute
}
