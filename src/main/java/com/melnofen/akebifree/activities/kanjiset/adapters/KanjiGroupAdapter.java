/*
 * Shows a KanjiGroupList as cards, building one KanjiGroupHolder for each KanjiGroupItem and
 * supplying the string resources for the no-groups text and the long-press helper text.
 */
package com.melnofen.akebifree.activities.kanjiset.adapters;

import android.view.ViewGroup;

import app.ui.view.CardsViewHolder;
import app.ui.view2.UiThreadRunner;
import app.ui.view2.ViewController;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.kanjiset.model.KanjiGroupItem;
import com.melnofen.akebifree.activities.kanjiset.model.KanjiGroupList;

public class KanjiGroupAdapter extends CardsViewHolder<KanjiGroupItem, KanjiGroupList> {

  public KanjiGroupAdapter(KanjiGroupList props, ViewGroup container, int index, UiThreadRunner uiTaskRunner) {
    super(props, container, index, uiTaskRunner);
  }

  @Override
  protected ViewController<KanjiGroupItem> createChildAdapter(KanjiGroupItem props, ViewGroup container, int index, UiThreadRunner uiTaskRunner) {
    // Each child controller gets the same container, index and runner that were passed for that
    // child.
    return new KanjiGroupHolder(props, container, index, uiTaskRunner);
  }

  @Override
  protected int getNoneTextId() { return R.string.set_no_groups; }

  @Override
  protected int getHelperTextId() { return R.string.set_long_press_helper; }

  /**
   * The list counts as empty when the wrapped kanji set has no items.
   */
  @Override
  protected boolean isEmptyList() { return getState().getModel().size() == 0; }

}
