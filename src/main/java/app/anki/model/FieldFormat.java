/*
 * Base for one way of filling an Anki note field from a kanji entry, a selection, or the entry at
 * an index of a vocabulary item. key is the string stored per field in a deck's field map and
 * looked up by FieldFormats.forKey.
 */
package app.anki.model;

import app.kanji.cache.KanjiEntry;
import app.anki.add.IdentityCache;
import app.ui.model.Selection;

import com.melnofen.akebimodel.swig.Stroke;

public abstract class FieldFormat {
  public final String key;
  public final int labelResId;
  public final boolean isWord;
  
  protected FieldFormat(String key, boolean isWord, int labelResId) {
    this.key = key;
    this.isWord = isWord;
    this.labelResId = labelResId;
  }
  
  public abstract String format(IdentityCache identityCache, KanjiEntry val);

  public abstract String format(IdentityCache identityCache, Selection val);

  public abstract String format(IdentityCache identityCache, Stroke vocabulary, int index);
}
