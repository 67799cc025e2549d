/*
 * Seven argument-less callbacks with no results; an implementation learns only which feature was
 * used, one call per use.
 */
package app.dict.loader;

/**
 * Receives one call per counted use of a feature.
 */
public interface UsageListener {
    void onRadicalSelection();

    void onPartialMaskSearch();

    void onHandwritingUse();

    void onFlashcardUse();

    void onKanjiTest();

    void onImeUse();

    void onSearch();
}
