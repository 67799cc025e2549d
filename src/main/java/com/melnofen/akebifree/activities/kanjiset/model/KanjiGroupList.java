/*
 * Exposes a KanjiSet as a list of KanjiGroupItem states that share one SelectionState. It observes
 * the set and clears the whole selection whenever the set changes or is invalidated, so no key
 * built from an old group position survives. get creates a new item on each call, and
 * areItemsEqual counts two items as equal when they wrap the same KanjiItem and the same selection
 * object.
 */
package com.melnofen.akebifree.activities.kanjiset.model;

import app.kanji.set.KanjiSet;
import app.observable.Observer;
import app.ui.state.SelectionState;
import app.ui.state.WrappedState;

public class KanjiGroupList extends WrappedState<KanjiSet, KanjiGroupItem> implements Observer {

  private final SelectionState selection;

  public KanjiGroupList(KanjiSet model, SelectionState selection) {
    super(model);
    model.register(this);
    this.selection = selection;
    this.selection.register(changeNotifier);
  }

  @Override
  public void close() {
    super.close();
    getModel().unregister(this);
    selection.unregister(changeNotifier);
  }

  @Override
  public KanjiGroupItem get(int position) {
    KanjiSet model = getModel();
    return new KanjiGroupItem(model, model.getItem(position), selection);
  }

  @Override
  public int size() {
    return getModel().size();
  }

  @Override
  public void onChanged2(Object target, Object data) {
    selection.getSelected().clear();
  }

  @Override
  public void onInvalidated2(Object target, Object data) {
    selection.getSelected().clear();
  }

  @Override
  public boolean areItemsEqual(int position, KanjiGroupItem model) {
    return (model.getModel() == getModel().getItem(position))
        && (model.getSelection() == this.selection);
  }
}
