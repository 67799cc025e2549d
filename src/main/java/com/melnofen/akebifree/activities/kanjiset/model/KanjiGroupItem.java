/*
 * Holds the UI state for one kanji item in its kanji set: the item, the set used to find its
 * position, a shared SelectionState and an expanded flag. Its static helpers pack a box index and
 * a group position into one long key for the selection's selected set. The constructor registers
 * the inherited changeNotifier with the selection and close unregisters it, so every instance has
 * to be closed.
 */
package com.melnofen.akebifree.activities.kanjiset.model;

import app.kanji.set.KanjiItem;
import app.kanji.set.KanjiSet;
import app.observable.ObservableSet;
import app.ui.state.SelectionState;
import app.ui.state.ValueState;

public class KanjiGroupItem extends ValueState<KanjiItem> {

  private final KanjiSet       group;
  private final SelectionState selection;
  private       boolean        expanded = true;

  public KanjiGroupItem(KanjiSet group, KanjiItem model, SelectionState selection) {
    super(model);
    this.group = group;
    this.selection = selection;
    this.selection.register(changeNotifier);
  }

  // Packs setPosition into the upper 32 bits and charIndex into the lower ones.
  public static long makeKey(long charIndex, int setPosition) {
    // charIndex must be non-negative, because a negative value sign-extends and overwrites setPosition.
    // makeKey(3, 2) is 8589934595; getSetPosition gives 2 and getCharIndex gives 3.
    return charIndex | ((long)setPosition << 32);
  }

  public static int getSetPosition(long key) { return (int)(key >> 32); }

  /**
   * Casting to int keeps only the lower 32 bits, which hold the box index.
   */
  public static int getCharIndex(long key) { return (int)key; }

  public void setExpanded(boolean expanded) {
    if (this.expanded != expanded) {
      this.expanded = expanded;
      // Only a real change calls changed(1), so setting the same value twice raises no change.
      changed(1);
    }
  }

  @Override
  public void close() {
    super.close();
    selection.unregister(changeNotifier);
  }

  /**
   * Computed by an indexOf lookup on every call, so keys follow the item's current place in the
   * set.
   */
  public int getPosition() { return group.indexOf(getModel()); }

  /**
   * Returns one flag per code point of the reading, true where that box's key is in the selected
   * set.
   */
  public boolean[] getSelectedStates() {
    final String     reading = getModel().getReading();
    final int        count = reading.codePointCount(0,reading.length());
    final boolean[]  states = new boolean[count];
    final int        pos = getPosition();
    final ObservableSet<Object> selected = selection.getSelected();

    for (int i = 0 ; i < count; i++) {
      states[i] = selected.contains(makeKey(i, pos));
    }

    return states;
  }

  public SelectionState getSelection() { return selection; }

  public boolean isExpanded() { return expanded; }
}
