/*
 * Orders language codes for display. The stored code ordering is resolved against the dictionary
 * index from ServiceProvider, if one is available, and both the dialog rows and the summary use
 * that resolved ordering; without an index the stored ordering is shown as is and the summary is
 * empty. Each row shows the language label with a coverage percentage, and a neutral button opens
 * the language coverage dialog.
 */
package com.melnofen.akebifree.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import app.handwriting.ServiceProvider;
import app.dialog.LanguageCoverageDialog;
import app.dict.index.DictionaryIndex;
import app.dict.index.LanguageEntry;
import app.dict.loader.DictionarySession;
import app.settings.EntryOrdering;
import app.settings.LanguageOrdering;

import com.melnofen.akebifree.R;

import java.util.ArrayList;

public class LanguageCodeOrderPreference extends BaseOrderPreference<String, LanguageOrdering> {

  public LanguageCodeOrderPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LanguageCodeOrderPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
  
  private EntryOrdering resolveLanguage(LanguageOrdering codeOrdering) {
    DictionaryIndex index = ServiceProvider.getTextStore(getContext());
    // Null tells callers that no index is available, so they fall back.
    if (index == null) { return null; }
    return codeOrdering.sort(index);
  }
  
  private LanguageOrdering wrapOrder(LanguageOrdering codeOrdering) {
    EntryOrdering resolved = resolveLanguage(codeOrdering);
    // Without an index, the unresolved code ordering is used for the dialog rows.
    if (resolved == null) { return codeOrdering; }
    return new LanguageOrdering(resolved);
  }

  @Override
  protected LanguageOrdering parseOrder(String value) {
    return LanguageOrdering.parse(value);
  }

  @Override
  protected LanguageOrdering buildOrder(ArrayList<String> values) {
    return new LanguageOrdering(values.toArray(new String[values.size()]));
  }

  @Override
  protected OrderItem<String> createItem(String value) {
    return new LanguageItem(getContext(), value);
  }

  @Override
  protected OrderItemList<String> toItems(LanguageOrdering order) {
    return super.toItems(wrapOrder(order));
  }

  @Override
  public String getName() {
    EntryOrdering ordering = resolveLanguage(getOrdering());
    // With no index there is no description, so the summary is empty.
    if (ordering == null) { return ""; }
    return ordering.describe(getContext());
  }

  @Override
  protected LanguageOrdering createDefaultOrder() {
    return new LanguageOrdering();
  }
  
  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    super.onPrepareDialogBuilder(builder);
    
    // AlertDialog buttons dismiss the dialog, and only the positive button counts as a positive
    // result, so any pending reordering is dropped when coverage is shown.
    builder.setNeutralButton(R.string.preferences_view_coverage, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        DictionarySession session = ServiceProvider.provider.getSession(getContext());
        LanguageCoverageDialog.showLanguageCoverage(getContext(), session);
      }
    });
  }

  /**
   * An {@link OrderItem} that represents a language.
   */
  static private class LanguageItem extends TextOrderItem<String> {

    LanguageItem(Context context, String value) {
      super(context, value);
    }

    @Override
    protected int getTitleResId() {
      return R.string.lopli_languages;
    }

    @Override
    protected String getText() {
      DictionaryIndex index = ServiceProvider.getTextStore(getContext());
      // Without an index the row text is null.
      if (index == null) { return null; }
      LanguageEntry entry = index.getByCode(value);
      int dictIndex = index.indexOfName("JMDictWord");
      // Coverage is this language's token count in the "JMDictWord" dictionary times 100, divided
      // by that dictionary's size; 100L widens to long before multiplying, and the integer
      // division truncates, e.g. 450 of 1200 gives 37.
      return entry.label + " (" + (entry.getTokenIds()[dictIndex] * 100L / index.getDescriptor(dictIndex).getSize()) + "%)";
    }
  }
}
