/*
 * Quality labels carried by rules and readings, from Written to CouldNotGuessReading.
 */
package text.furigana;

public enum ReadingQuality {
  Written, Spoken, Colloquial,
  Uncommon, Guessed, CouldNotGuessReading;
}
