/*
 * Renders one kanji group as a card that holds a row of kanji boxes, filled from the dictionary
 * entries for the group's reading, and turns taps on the card and boxes into changes to the shared
 * SelectionState. A long press on the card or a box always toggles selection; a plain tap toggles
 * only while something is already selected, and otherwise a box tap opens that kanji's dialog. The
 * group and its boxes share one selected set: the group is stored as its KanjiItem, each box as a
 * key from KanjiGroupItem.makeKey. onStateChanged reads that set back to draw the checked state
 * and box highlights.
 */
package com.melnofen.akebifree.activities.kanjiset.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import app.handwriting.ServiceProvider;
import app.kanji.cache.KanjiEntry;
import app.kanji.cache.KanjiEntryCache;
import app.kanji.set.KanjiItem;
import app.observable.ObservableSet;
import app.ui.state.SelectionState;
import app.ui.view2.UiThreadRunner;
import app.ui.view2.ViewController;
import app.util.ColorUtils;
import app.util.compat.ViewOutline;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.SetTesterActivity;
import com.melnofen.akebifree.activities.kanjiset.model.KanjiGroupItem;
import com.melnofen.akebifree.views.MaterialHeaderCard;
import com.melnofen.akebifree.views.holo.KanjiBoxView;
import com.melnofen.akebifree.views.holo.KanjiBoxesView;

public class KanjiGroupHolder extends ViewController<KanjiGroupItem> {

  private MaterialHeaderCard card;
  private KanjiBoxesView     boxesView;
  private TextView           emptyView;

  public KanjiGroupHolder(KanjiGroupItem item, ViewGroup parent, int index, UiThreadRunner uiRunner) {
    super(item, parent, index, uiRunner);
  }

  /**
   * Toggles one box's key inside a single batch. When toggle returns false, which
   * toggleGroupSelection treats as now unselected, the group's KanjiItem is also removed, so a
   * checked group becomes unchecked once any of its boxes is cleared. Example: box 3 of the group
   * at position 2 uses makeKey(3, 2).
   */
  private void toggleBox(int position, SelectionState selection) {
    selection.beginBatch();
    if (!selection.toggle(KanjiGroupItem.makeKey(position, getState().getPosition()))) {
      selection.getSelected().remove(getState().getModel());
    }
    selection.endBatch();
  }

  private void refreshBoxes() {
    KanjiEntryCache dict = ServiceProvider.getDictionary(getContext());
    // Without a dictionary the row gets no boxes at all.
    if (dict == null) {
      boxesView.setKanji(new KanjiEntry[0]);
    }
    else {
      boxesView.setKanji(dict.toEntries(getState().getModel().getReading()));
      boxesView.setSelectedBoxBackgroundColor(ColorUtils.getColor(getContext(), R.attr.akebiThemeAccentColour));
    }
  }

  @Override
  protected View createView(ViewGroup parent) {
    card = (MaterialHeaderCard) LayoutInflater.from(parent.getContext()).inflate(R.layout.kanjigrid_group,parent, false);
    ViewOutline.setClipToOutline(card, true);
    card.setButtonsFromResource(R.layout.kanji_group_buttons);
    card.setContentFromResource(R.layout.kanjigrid_group_content);
    // One listener instance serves both click and long click, so both lead to the same
    // toggleGroupSelection.
    final GroupClickListener clickListener = new GroupClickListener();
    card.setOnLongClickListener(clickListener);
    card.setOnClickListener(clickListener);
    emptyView = (TextView) card.findViewById(R.id.set_group_empty);
    boxesView = (KanjiBoxesView) card.findViewById(R.id.set_kanji_boxes);
    card.findViewById(R.id.kanji_group_buttons_test).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        KanjiItem kanji = getState().getModel();
        // The tester gets the group's kanji string as its first argument, then one-element arrays
        // holding the reading and the kanji.
        getActivity().startActivity(
          SetTesterActivity.createIntent(getActivity(), kanji.getKanji(), new String[] { kanji.getReading() }, new String[] { kanji.getKanji() }));
      }
    });
    final ImageView expand = (ImageView) card.findViewById(R.id.kanji_group_buttons_expand);
    expand.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Flipping the flag through setExpanded raises a change, and onStateChanged then shows or
        // hides the boxes; the icon is swapped here so it reads contract while expanded.
        getState().setExpanded(!getState().isExpanded());
        expand.setImageDrawable(ContextCompat.getDrawable(v.getContext(), getState().isExpanded() ? R.drawable.contract : R.drawable.expand));
      }
    });
    refreshBoxes();
    boxesView.setLongClickListener(new KanjiBoxesView.BoxLongClickListener() {
      @Override
      public boolean onItemLongClick(KanjiBoxesView view, int position) {
        toggleBox(position, getState().getSelection());
        return true;
      }
    });
    boxesView.setClickListener(new KanjiBoxesView.BoxClickListener() {
      @Override
      public void onItemClick(KanjiBoxesView view, int position) {
        SelectionState selection = getState().getSelection();
        // While any selection exists a tap extends or shrinks it, so in selection mode a tap never
        // opens the dialog.
        if (selection.hasSelection()) {
          toggleBox(position, selection);
        }
        else {
          KanjiBoxView.showKanjiDialog(getContext(), view.getKanji()[position]);
        }
      }
    });
    return card;
  }

  @Override
  protected void onStateChanged(boolean layoutChanged, Object oldProps, Object oldState) {

    final KanjiItem model = getState().getModel();
    card.setTitle(model.getKanji());
    // checked reflects only whether the group's own KanjiItem is selected, not its box keys.
    final boolean checked = getState().getSelection().getSelected().contains(getState().getModel());
    card.setChecked(checked);
    boxesView.setBoxBackgroundColor(checked ? Color.WHITE : ColorUtils.getColor(getContext(), R.attr.akebiKanjiGridAccentColour));
    // A checked group draws every box on white with no per-box highlight (null); otherwise the
    // highlights come from getSelectedStates.
    boxesView.setSelected(checked ? null : getState().getSelectedStates());

    // With an empty reading there are no boxes, so the empty-group text takes their place and
    // follows the expanded flag.
    if (model.getReading().length() == 0) {
      boxesView.setVisibility(View.GONE);
      emptyView.setVisibility(getState().isExpanded() ? View.VISIBLE : View.GONE);
    }
    else {
      boxesView.setVisibility(getState().isExpanded() ? View.VISIBLE : View.GONE);
      emptyView.setVisibility(View.GONE);
    }

    // The boxes are rebuilt from the dictionary only when the model's dispatch type has the bit
    // with value 2 set.
    if ((model.getDispatchType() & 2) != 0)
      refreshBoxes();
  }

  private class GroupClickListener implements View.OnClickListener,
                                              View.OnLongClickListener {

    // Toggles the group and gives every kanji box in it the group's new state.
    private void toggleGroupSelection() {
      final SelectionState selection = getState().getSelection();

      selection.beginBatch();
      final KanjiItem kanjiItem = getState().getModel();
      final int       index = getState().getPosition();

      final boolean done = selection.toggle(kanjiItem);

      final String reading = kanjiItem.getReading();
      // Code points are counted so that a character outside the Basic Multilingual Plane gives one
      // key, as in getSelectedStates; a three-character reading gives keys for indexes 0, 1 and 2.
      final int    count = reading.codePointCount(0,reading.length());

      // The per-box keys change inside their own batch on the selected set, nested inside the
      // selection's batch.
      selection.getSelected().beginBatch();
      for (int i = 0 ; i < count ; i++) {
        ObservableSet<Object> s = selection.getSelected();
        long item = KanjiGroupItem.makeKey(i, index);
        if (done) s.add(item);
        else s.remove(item);
      }
      selection.getSelected().endBatch();

      selection.endBatch();
    }

    @Override
    public void onClick(View v) {
      // A tap toggles only when something is already selected; starting a selection takes a long
      // press.
      if (getState().getSelection().hasSelection())
        toggleGroupSelection();
    }

    @Override
    public boolean onLongClick(View v) {
      toggleGroupSelection();
      return true;
    }
  }

  @Override
  public void close() {
    super.close();
    // The card's listeners are cleared after super.close, so the card no longer refers to this
    // controller through them.
    card.setOnLongClickListener(null);
    card.setOnClickListener(null);
  }

  protected Activity getActivity() {
    return getState().getSelection().getActivity();
  }

}
