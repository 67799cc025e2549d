/*
 * Runs the folder and word-list screen: a card list from FolderAdapter over the WordListManager, a
 * floating button that registers a new folder, and a contextual action bar driven by a
 * SelectionState. The activity observes that selection, so each change to the selected set runs
 * updateActionMode, which opens the bar on the first selection, closes it when the set empties and
 * shows Edit only when getSingleSelected finds one target. Bar actions delete, edit or test the
 * selected folders and lists, then clear the selection.
 */
package com.melnofen.akebifree.activities.lists;

import android.os.Bundle;
import androidx.appcompat.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;

import app.dialog.ConfirmDialogs;
import app.dialog.FolderEditDialog;
import app.dialog.ListEditDialog;
import app.handwriting.ServiceProvider;
import app.observable.Observer;
import app.observable.ObservableSet;
import app.tutorial.ListsTutorial;
import app.tutorial.Tutorial;
import app.ui.state.SelectionState;
import app.ui.view.CardsViewHolder;
import app.ui.view2.UiThreadRunner;
import app.wordlist.WordFolder;
import app.wordlist.WordList;
import app.wordlist.WordListManager;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.BaseActivity;
import com.melnofen.akebifree.activities.BaseActivity2;
import com.melnofen.akebifree.activities.lists.adapters.FolderAdapter;
import com.melnofen.akebifree.activities.lists.models.FolderListModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashSet;

public class ListsActivity extends BaseActivity implements UiThreadRunner,
                                                           Observer {

  private CardsViewHolder  adapter;
  private Tutorial         tutorial;
  FloatingActionButton fab;
  /**
   * Holds the selected WordFolder and WordList objects; created in onCreate and closed in
   * onDestroy.
   */
  private SelectionState   selection;
  /**
   * Non-null only while the contextual bar is shown; updateActionMode and finishActionMode set it
   * back to null.
   */
  ActionMode                actionMode;
  private FolderCreatedListener listener;

  ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      // Returning false reports that the menu was not changed; Edit visibility is set in
      // updateActionMode instead.
      return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      MenuInflater inflater = mode.getMenuInflater();
      inflater.inflate(R.menu.lists_cab, menu);
      // The floating button stays hidden while the bar is shown and comes back in
      // onDestroyActionMode.
      fab.setVisibility(View.GONE);

      return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      switch (item.getItemId()) {
        case R.id.lists_cab_delete:
          confirmDelete();
          return true;

        case R.id.lists_cab_edit:
          editSelected();
          return true;

        case R.id.lists_cab_test:
          testSelected();
          return true;

        default:
          return false;
      }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
      // Closing the bar by any route empties the selection, so no cards stay checked without a
      // bar.
      selection.getSelected().clear();
      fab.setVisibility(View.VISIBLE);
    }
  };

  /**
   * Folders go first; lists are then removed from their parents while every parent folder is in a
   * batch, and the finally blocks end those batches and the manager batch even if a removal
   * throws. The adapter is started before all of this and stopped after it.
   */
  private void deleteItems(WordListManager config, HashSet<WordFolder> folders, HashSet<WordList> items, HashSet<WordFolder> parents) {
    adapter.start();
    config.beginBatch();
    try {

      for (WordFolder folder: folders) config.removeFolder(folder);

      for (WordFolder list: parents) list.beginBatch();

      try {
        for (WordList list: items) list.getParent().remove(list);
      } finally {
        for (WordFolder list: parents) list.endBatch();
      }

      // If a removal throws, this step is skipped and the selection stays as it was.
      finishActionMode();
    }
    finally {
      config.endBatch();
      adapter.stop();
    }
  }

  private void finishActionMode() {
    selection.getSelected().clear();
    if (actionMode != null) {
      actionMode.finish();
      actionMode = null;
    }
  }

  private void confirmDelete() {

    final WordListManager config = ServiceProvider.getConfig(this);

    if (config == null) return;

    final HashSet<WordFolder> folders = new HashSet<WordFolder>();
    final ObservableSet<Object> objects = selection.getSelected();

    for (Object o: objects) {
      if (o instanceof WordFolder) folders.add((WordFolder)o);
    }

    final HashSet<WordList> items = new HashSet<WordList>();

    //Don't bother deleting items in folders that will already be deleted.
    final HashSet<WordFolder> parents = new HashSet<WordFolder>();
    // Lists with no parent are skipped too, since removal goes through the parent.
    for (Object o: objects) {
      if (o instanceof WordList) {
        WordList list = (WordList)o;
        WordFolder folder = list.getParent();
        if ((folder != null) && !folders.contains(folder)) {
          items.add(list);
          parents.add(folder);
        }
      }
    }

    // Example: one folder plus two lists from other folders gives 3 and the plural message; a
    // single item uses the singular one.
    int deleteCount = folders.size() + items.size();
    int msgId = deleteCount > 1 ? R.string.delete_confirm_many : R.string.delete_confirm;

    // The sets are built before the dialog opens, so it deletes what was selected at that moment.
    ConfirmDialogs.ConfirmCallback confirmCallback = new ConfirmDialogs.ConfirmCallback() {
      @Override
      public void onResult(boolean accepted) {
        if (accepted)
          deleteItems(config, folders, items, parents);
      }
    };

    app.dialog.ConfirmDialogs.confirm(this,
                                      msgId,
                                      R.string.delete_confirm_title,
                                      confirmCallback).show();
  }

  private void editSelected() {
    // A list opens the list editor and a folder the folder editor; any other result, null
    // included, opens nothing, and the bar closes either way.
    Object singleSelected = getSingleSelected();
    if (singleSelected instanceof WordList)
      ListEditDialog.show(this, (WordList)singleSelected, true);
    else if (singleSelected instanceof WordFolder)
      FolderEditDialog.show(this, (WordFolder)singleSelected);
    finishActionMode();
  }

  /**
   * Returns the only selected object, or a folder when the selection is that folder plus only
   * lists whose parent it is and the folder's size plus one equals the selection size; anything
   * else gives null. Example: a folder of size 2 with both its lists selected gives 3 == 2 + 1, so
   * the folder is returned; an empty selection gives null.
   */
  private Object getSingleSelected() {
    final ObservableSet<Object> selection = this.selection.getSelected();

    if (selection.size() == 1) return selection.iterator().next();

    WordFolder selectedFolder = null;
    // Gives up on a second folder or on any object that is neither a folder nor a list.
    for(Object o: selection) {
      if (o instanceof WordFolder) {
        if (selectedFolder == null)
          selectedFolder = (WordFolder)o;
        else
          return null;
      }
      else if (!(o instanceof WordList))
        return null;
    }

    if (selectedFolder == null)
      return null;

    for(Object o: selection) {
      if (o instanceof WordList) {
        if (((WordList)o).getParent() != selectedFolder)
          return null;
      }
    }

    if (selectedFolder.size() + 1 == selection.size())
      return selectedFolder;

    return null;
  }

  private void testSelected() {
    // Only WordList objects are passed on; a selected folder adds none of its lists by itself, and
    // the set drops duplicates.
    final HashSet<WordList> all = new HashSet<WordList>();
    for (Object o : selection.getSelected()) {
      if (o instanceof WordList)
        all.add((WordList)o);
    }
    app.dialog.FlashcardOrderDialog.showFlashcardDialog(this, all.toArray(new WordList[all.size()]));
    finishActionMode();
  }

  private void updateActionMode() {
    if (selection.getSelected().size() == 0) {
      if (actionMode != null) {
        actionMode.finish();
        actionMode = null;
      }
    }
    else {
      if (actionMode == null)
        actionMode = startSupportActionMode(actionModeCallback);

      // Edit visibility is worked out again on each change because getSingleSelected depends on
      // the whole selection.
      actionMode.getMenu().findItem(R.id.lists_cab_edit).setVisible(getSingleSelected() != null);
    }
  }

  public void setListener(FolderCreatedListener listener) {
    this.listener = listener;
  }

  @Override
  public void onChanged2(Object target, Object data) {
    updateActionMode();
  }

  @Override
  public void onInvalidated2(Object target, Object data) {
    updateActionMode();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.slide_in_from_left,
                              R.anim.slide_out_to_right);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    WordListManager config = ServiceProvider.getConfig(this);

    // Without a manager the activity closes early and leaves adapter and selection null, so the
    // lifecycle methods check for null.
    if (config == null) {
      finish();
      return;
    }

    tutorial = new Tutorial(this);

    setContentView(tutorial.inflate(this, R.layout.fablayout));
    // The tutorial shows only when the launching intent carries a true "tut" extra.
    tutorial.setVisible(getIntent().getBooleanExtra("tut", false));
    tutorial.onStepChanged(new ListsTutorial(config, tutorial, this));

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(getResources().getString(R.string.lists_lists));

    selection = new SelectionState(this);

    adapter = new FolderAdapter(new FolderListModel(config, selection),
                                (ScrollView)findViewById(R.id.fablayout_root_scroll_view),
                                0, this);

    // Once registered, each selection change calls onChanged2 or onInvalidated2 and from there
    // updateActionMode.
    selection.register(this);

    fab = (FloatingActionButton)findViewById(R.id.fablayout_fab);
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        WordListManager config = ServiceProvider.getConfig(ListsActivity.this);

        if (config == null) return;

        // The new folder gets the default new-folder name and, once registered, goes to the
        // listener if one is set.
        WordFolder wordFolder = new WordFolder(getResources().getString(R.string.lists_new_folder));
        config.register(wordFolder);

        if (listener != null) listener.onFolderCreated(wordFolder);
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (adapter != null) {
      adapter.close();
      adapter = null;
    }
    if (selection != null) {
      selection.close();
      selection = null;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The shared menu handler runs first; only items it does not handle fall through to the
    // default handling.
    boolean consumed = BaseActivity2.handleMenuItem(this, item);
    if (consumed) return true;
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    if (adapter != null)
      adapter.start();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (adapter != null)
      adapter.stop();
  }

  public interface FolderCreatedListener {
    void onFolderCreated(WordFolder newFolder);
  }
}
