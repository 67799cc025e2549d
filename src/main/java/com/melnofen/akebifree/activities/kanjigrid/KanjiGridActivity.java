/*
 * Shows the user's kanji sets as a grid of cards and manages them: a floating button adds a new
 * set, the action bar menu generates presets or imports a set from a word list, and a contextual
 * bar edits or deletes the selected sets. The activity observes a SelectionState that it shares
 * with the grid model, and each change or invalidation runs updateActionMode, which opens or
 * closes the contextual bar and shows Edit only for a single selection. The selection and adapter
 * are created in onCreate and closed in onDestroy.
 */
package com.melnofen.akebifree.activities.kanjigrid;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;

import app.handwriting.ServiceProvider;
import app.dialog.ConfirmDialogs;
import app.dialog.ListSelectorDialog;
import app.dialog.PresetGenerateDialog;
import app.dict.loader.DictionarySession;
import app.kanji.set.KanjiItem;
import app.kanji.set.KanjiSet;
import app.kanji.set.KanjiSetCatalog;
import app.wordlist.WordList;
import app.observable.ObservableSet;
import app.observable.Observer;
import app.ui.state.SelectionState;
import app.ui.view2.UiThreadRunner;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.BaseActivity;
import com.melnofen.akebifree.activities.BaseActivity2;
import com.melnofen.akebifree.activities.SetEditorActivity;
import com.melnofen.akebifree.activities.kanjigrid.adapter.KanjiGridModel;
import com.melnofen.akebifree.activities.kanjigrid.cards.KanjiGridAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashSet;

public class KanjiGridActivity extends BaseActivity implements UiThreadRunner, Observer {
    private KanjiGridAdapter adapter;
    private SelectionState selection;
    FloatingActionButton fab;

    ActionMode actionMode;

    /**
     * Contextual bar shown while at least one card is selected. It hides the floating button for
     * as long as it exists. When it is destroyed by any path, including the user dismissing it, it
     * clears the selection and shows the button again.
     */
    ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onPrepareActionMode(ActionMode b, Menu menu) {
            // Returning false tells the framework the menu was not changed here; the Edit item's
            // visibility is set from updateActionMode instead.
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode b, Menu menu) {
            b.getMenuInflater().inflate(R.menu.sets_cab, menu);
            fab.setVisibility(View.GONE);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode b, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.sets_cab_edit:
                    editSelected();
                    return true;
                case R.id.sets_cab_delete:
                    confirmDelete();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode b) {
            selection.getSelected().clear();
            fab.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Runs after super so the slide-out to the right replaces the default exit animation.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    private void deleteSets(KanjiSetCatalog catalog, HashSet<KanjiSet> set) {
        // Hold view updates and batch the catalog changes while deleting.
        adapter.start();
        catalog.beginBatch();
        // The finally block ends the batch and releases the adapter even if a removal throws, so
        // neither is left held.
        try {
            for (KanjiSet kanjiSet : set) {
                catalog.remove(kanjiSet);
            }
            // Runs before endBatch, so the selection is already empty and the bar closed when the
            // batch ends.
            finishSelection();
        } finally {
            catalog.endBatch();
            adapter.stop();
        }
    }

    private void finishSelection() {
        selection.getSelected().clear();
        if (actionMode != null) {
            actionMode.finish();
            // Nulled so the next non-empty selection makes updateActionMode start a fresh bar.
            actionMode = null;
        }
    }

    private void confirmDelete() {
        KanjiSetCatalog catalog = ServiceProvider.getSymbols(this);
        if (catalog == null) {
            return;
        }
        final HashSet<KanjiSet> set = new HashSet<KanjiSet>();
        ObservableSet<Object> objectSet = selection.getSelected();
        // Only KanjiSet entries are copied; other objects in the selection are ignored.
        for (Object hold : objectSet) {
            if (hold instanceof KanjiSet)
                set.add((KanjiSet)hold);
        }
        ConfirmDialogs.ConfirmCallback callback = new ConfirmDialogs.ConfirmCallback() {

            @Override
            public void onResult(boolean confirmed) {
                if (confirmed) {
                    // The catalog and the copied set are captured as they were when the dialog
                    // opened, even if the selection changes before the user answers.
                    deleteSets(catalog, set);
                }
            }
        };
        int messageId;
        // Plural wording is used only for two or more sets; zero or one uses the single-item
        // message.
        if (set.size() > 1) {
            messageId = R.string.delete_confirm_many;
        } else {
            messageId = R.string.delete_confirm;
        }
        ConfirmDialogs.confirm(this, messageId, R.string.delete_confirm_title, callback).show();
    }

    private void importSets(WordList list) {
        KanjiSetCatalog catalog = ServiceProvider.getSymbols(this);
        if (catalog == null || list == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        int wordCount = list.getCount();
        for (int i = 0; i < wordCount; i++) {
            // Joins every entry's display text with no separator, so entries reading a and b give
            // ab; an empty list gives an empty string.
            builder.append(list.getEntry(i).getItem().getDisplayText());
        }
        // The new set takes the list's name and holds one item whose kanji field is the list name
        // and whose reading is the joined text.
        KanjiSet set = new KanjiSet();
        set.setName(list.getName());
        KanjiItem item = new KanjiItem();
        item.setKanji(list.getName());
        item.setReading(builder.toString());
        item.removeDuplicates();
        set.addItem(item);
        catalog.register(set);
    }

    private MenuItem.OnMenuItemClickListener generateListener = new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            PresetGenerateDialog.showPresetDialog(KanjiGridActivity.this);
            return true;
        }
    };

    private MenuItem.OnMenuItemClickListener fromListListener = new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            DictionarySession session = ServiceProvider.provider.getSession(KanjiGridActivity.this);
            if (session == null) {
                // Returning false leaves the click unhandled when no dictionary session is
                // available.
                return false;
            }
            ListSelectorDialog.show(KanjiGridActivity.this, session, new ListSelectorDialog.ItemPickListener() {

                @Override
                public void onItemPicked(WordList item) {
                    // A null pick imports nothing.
                    if (item != null) {
                        importSets(item);
                    }
                }
            });
            return true;
        }
    };

    /**
     * Both observer callbacks only resync the contextual bar with the current selection.
     */
    @Override
    public void onChanged2(Object sender, Object state) {
        updateActionMode();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sets_actionbar, menu);
        // Menu items are wired through listeners here rather than in onOptionsItemSelected.
        MenuItem item = menu.findItem(R.id.sets_actionbar_generate);
        item.setOnMenuItemClickListener(generateListener);
        item = menu.findItem(R.id.sets_actionbar_from_list);
        item.setOnMenuItemClickListener(fromListListener);
        return true;
    }

    private void editSelected() {
        // Does nothing unless exactly one item is selected and it is a KanjiSet.
        Object selected = getSingleSelected();
        if (!(selected instanceof KanjiSet)) {
            return;
        }
        Intent intent = SetEditorActivity.createIntentForSet(this, (KanjiSet)selected);
		// A null intent leaves the selection and the bar in place.
		if (intent == null) {
            return;
        }
        
        startActivity(intent);
        finishSelection();
    }

    private Object getSingleSelected() {
        ObservableSet<Object> set = selection.getSelected();
        // Returns the sole element; with zero or several selected it returns null, which callers
        // use as the test for a single selection.
        if (set.size() == 1) {
            return set.iterator().next();
        }
        return null; 
    }

    @Override
    public void onInvalidated2(Object sender, Object state) {
        updateActionMode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KanjiSetCatalog catalog = ServiceProvider.getSymbols(this);
        // Without a catalog the activity closes before any view, adapter or selection is built,
        // which is why the lifecycle methods below check for null.
        if (catalog == null) {
            finish();
            return;
        }
        setContentView(R.layout.fablayout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.sets_sets));
        selection = new SelectionState(this);
        // The model and this activity share one SelectionState, and the adapter builds its cards
        // inside the layout's scroll view.
        adapter = new KanjiGridAdapter(new KanjiGridModel(catalog, selection),
                        (ScrollView)findViewById(R.id.fablayout_root_scroll_view), 0, this);
        // Registered after the adapter exists, so from here on selection changes drive
        // updateActionMode.
        selection.register(this);

        fab = (FloatingActionButton) findViewById(R.id.fablayout_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The catalog is fetched again at click time and the tap is ignored if it is
                // unavailable; each tap registers a new set with the default name.
                KanjiSetCatalog catalog = ServiceProvider.getSymbols(KanjiGridActivity.this);
                if (catalog != null) {
                    KanjiSet set = new KanjiSet();
                    set.setName(KanjiGridActivity.this.getResources().getString(R.string.sets_new_set));
                    catalog.register(set);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both fields are nulled after closing so later lifecycle calls skip them.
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
		// BaseActivity2 gets the first chance at every item; unhandled items fall back to the
		// framework.
		if (!BaseActivity2.handleMenuItem(this, item)) {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

    @Override
    public void onPause() {
        super.onPause();
        // The adapter gets start on pause and stop on resume, the same pair that deleteSets wraps
        // around its batch.
        if (adapter != null) {
            adapter.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.stop();
        }
    }

    private void updateActionMode() {
        // An empty selection closes the bar. A non-empty one opens it once and refreshes Edit. For
        // example, two selected sets make getSingleSelected return null, which hides Edit.
        if (selection.getSelected().size() == 0) {
            if (actionMode != null) {
                actionMode.finish();
                actionMode = null;
            }
        } else {
            if (actionMode == null) {
                actionMode = startSupportActionMode(actionModeCallback);
            }
            actionMode.getMenu().findItem(R.id.sets_cab_edit)
                            .setVisible(getSingleSelected() !=  null);
        }
    }
}
