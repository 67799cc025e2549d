/*
 * Shows one word list, chosen by the "gid" folder index and "lid" list index extras, as a header
 * row plus one result frame per entry, with actions on it from the action bar and two buttons.
 * While the activity is started, a ListUpdateListener is registered on both the list and the list
 * manager, and any notification from either rebuilds the title, the activate button and every row.
 * register and unregister are paired through the listening flag, so the repeated calls from
 * onStart/onResume and onPause/onStop attach and detach the listener once. The menu actions only
 * change the list or manager and never redraw themselves; only the activate button redraws
 * directly.
 */
package com.melnofen.akebifree.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.ui.model.Selection;
import app.data.ref.BaseRef;
import app.settings.PopupMode;
import app.settings.EntryOrdering;
import app.settings.ScriptMode;
import app.prefs.store.Prefs;
import app.anki.add.NoteFieldExtractors;
import app.wordlist.WordList;
import app.wordlist.WordListManager;
import app.handwriting.ServiceProvider;
import app.dialog.AnkiAddDialogs;
import app.dialog.ConfirmDialogs;
import app.dialog.FlashcardOrderDialog;
import app.dialog.ListEditDialog;
import app.dialog.WordSearchDialog;
import app.kanji.dialog.listio.ImportExportDialog;
import app.tutorial.ListTutorial;
import app.ui.view.IconTinter;
import app.ui.view.PermissionRequester;
import app.util.ColorUtils;
import app.observable.ObservableArrayList;
import app.observable.ObservableBase;
import app.observable.Observer;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.wordview.WordListActivity;
import com.melnofen.akebifree.views.results.ResultFactory;
import com.melnofen.akebifree.views.results.ResultsView;

public class ListActivity extends WordListActivity implements ResultsView.ResultClickListener {

    /**
     * The list being shown, resolved in onCreate from the manager's folders; every listener,
     * button and menu action works on this instance.
     */
    public WordList list;

    /**
     * Observer shared by the list and the manager; it ignores the range and sender of each
     * notification and redraws the whole screen.
     */
    private class ListUpdateListener implements  Observer {
        private void onListChanged() {
            getSupportActionBar().setTitle(getResources().getString(R.string.list_list) + " - " + list.getName());
            updateActivateButton();
            renderResults();
        }

        /**
         * Rebuilds the results view from scratch: a header item tagged "head" with the name and
         * whether the list is the active one, then one frame per entry in list order. If the
         * manager or the renderer is unavailable the view is left empty.
         */
        private void renderResults() {
            ResultsView v = getResultsView();
            v.clear();
            WordListManager config = ServiceProvider.getConfig(ListActivity.this);
            EntryOrdering render = ServiceProvider.getRenderer(ListActivity.this);

            if(render == null || config == null) return;

            // The ScriptMode for the frames is read from the Prefs.romajiModeResults preference on
            // every render, so a changed setting shows at the next notification.
            final ScriptMode formatting = ServiceProvider.provider.query(ListActivity.this, Prefs.romajiModeResults);
            v.clear();
            int fg = ColorUtils.getColor(ListActivity.this, R.attr.akebiListsAccentColourLight);
            int bg = ColorUtils.getColor(ListActivity.this, R.attr.akebiListsAccentColourVeryLight);

            // For a list named "Verbs" that is the manager's selected list, the header reads
            // "Verbs" on one line and the list_active string on the next; the header passes the
            // very light colour for both colour arguments.
            String s = getResources().getString(list.isInTopLevelList() ? R.string.list_active : R.string.list_inactive);
            v.addItem(ResultFactory.createLayoutItem(ListActivity.this,
                    list.getName() + "\n" + s,
                    "head", bg, bg));

            for(int i = 0; i < list.getCount(); i++) {
                BaseRef entry = list.getEntry(i).getItem();
                v.addItem(ResultFactory.createFrame(ListActivity.this,
                        entry, formatting, render, fg, bg));
            }
        }

        @Override
        public void onChanged2(Object range, Object sender) {
            onListChanged();
        }

        @Override
        public void onInvalidated2(Object range, Object sender) {
            onListChanged();
        }
    }

    private ListUpdateListener updateListener = new ListUpdateListener();
    /**
     * Sends every item of the list to the Anki add flow in one call, using the array extractor;
     * this listener is attached only when the Anki integration preference is Full.
     */
    private MenuItem.OnMenuItemClickListener ankiListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            AnkiAddDialogs.addNoteWithOptions(ListActivity.this, 0, true,
                    NoteFieldExtractors.noteArrayExtractor, list.getItems());
            return true;
        }
    };
    private MenuItem.OnMenuItemClickListener removeDuplicatesListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            list.removeDuplicates();
            return true;
        }
    };
    private MenuItem.OnMenuItemClickListener deleteListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // A list without a parent cannot be deleted; the menu item is also hidden for such
            // lists in onCreateOptionsMenu.
            if(list.getParent() == null) return true;
            // An empty list is removed without the "you will lose all words" confirmation, since
            // it holds no words; the activity finishes because its list is gone from the parent.
            if(list.getCount() == 0) {
                list.getParent().remove(list);
                ListActivity.this.finish();
                return true;
            }
            ConfirmDialogs.confirmWithText(ListActivity.this,
                    getResources().getString(R.string.lists_you_will_lose_all_words),
                    getResources().getString(R.string.lists_remove_list),
                    new ConfirmDialogs.ConfirmCallback() {

                @Override
                public void onResult(boolean result) {
                    if(result) {
                        list.getParent().remove(list);
                        ListActivity.this.finish();
                    }
                }
            }).show();
            return true;
        }
    };
    private MenuItem.OnMenuItemClickListener importExportListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // A new requester is built on each click and kept in importExportTask, carrying the
            // import-finished listener for this list and the rationale text; rationale-first is
            // set before requestIfNeeded so the flag is in place when the request starts.
            importExportTask = new PermissionRequester(ListActivity.this,
                    ImportExportDialog.createImportFinishedListener(ListActivity.this, list),
                    R.string.list_import_export_permission_rationale);
            importExportTask.setRationaleFirst(true);
            importExportTask.requestIfNeeded();
            return true;
        }
    };
    private PermissionRequester importExportTask = null;
    private MenuItem.OnMenuItemClickListener renameListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            ListEditDialog.show(ListActivity.this, list, false);
            return true;
        }
    };
    private MenuItem.OnMenuItemClickListener clearListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            ConfirmDialogs.ConfirmCallback cb = new ConfirmDialogs.ConfirmCallback() {
                @Override
                public void onResult(boolean result) {
                    if(result) list.clear();
                }
            };
            ConfirmDialogs.confirm(ListActivity.this, R.string.list_clear_message,
                    R.string.list_clear, cb).show();
            return true;
        }
    };
    /**
     * After confirmation, calls reset on every entry between the manager's load and flush; save
     * sits in the finally block so it runs even if a reset or the flush throws. With no manager
     * the callback does nothing, confirmed or not.
     */
    private MenuItem.OnMenuItemClickListener forgetListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            ConfirmDialogs.ConfirmCallback cb = new ConfirmDialogs.ConfirmCallback() {
                @Override
                public void onResult(boolean result) {
                    WordListManager mgr = ServiceProvider.getConfig(ListActivity.this);
                    if(mgr == null) return;

                    if(result) {
                        mgr.load();
                        try {
                            for(int i = 0; i < list.getCount(); i++) {
                                list.getEntry(i).reset();
                            }
                            mgr.flush();
                        } finally {
                            mgr.save();
                        }
                    }
                }
            };
            ConfirmDialogs.confirm(ListActivity.this, R.string.list_forget_message,
                    R.string.list_forget, cb).show();
            return true;
        }
    };
    private MenuItem.OnMenuItemClickListener addWordListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The picker reports a BaseRef; a null result is ignored and anything else is cast to
            // Selection before being added, so the picker must hand back Selection instances.
            WordSearchDialog.WordCallback result = new WordSearchDialog.WordCallback() {
                @Override
                public void onWordSelected(BaseRef object) {
                    if(object != null) list.addItem((Selection)object);
                }
            };
            WordSearchDialog.showWordPicker(ListActivity.this, R.string.list_add_word, true, result, true);
            return true;
        }
    };
    private Button activateButton;

    /**
     * Wires the toggle: if this list is the selected one the manager's selection is set to null,
     * otherwise this list becomes selected. Results and button are redrawn right after, since the
     * header's active/inactive line and the button label both depend on the selection. Called once
     * from onCreate after activateButton is found.
     */
    public void setupActivateButton() {
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WordListManager mgr = ServiceProvider.getConfig(ListActivity.this);
                if(mgr == null) return;
                mgr.setSelectedList(isListActive() ? null : list);
                updateListener.renderResults();
                updateActivateButton();
            }
        });
        updateActivateButton();
    }

    /**
     * Not selected gives the Activate label with the activate icon, selected gives Deactivate with
     * the deactivate icon; the icon is tinted as a button icon and placed on the left side.
     */
    public void updateActivateButton() {
        int txt, iconId;
        if(!isListActive()) {
            txt = R.string.list_activate;
            iconId = R.drawable.activate;
        } else {
            txt = R.string.list_deactivate;
            iconId = R.drawable.deactivate;
        }
        activateButton.setText(getString(txt));
        Drawable d = IconTinter.tint(this, iconId, IconTinter.IconType.ButtonIcon);
        activateButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
    }

    /**
     * Compares by reference against the manager's selected list; with no manager the list always
     * counts as inactive.
     */
    public boolean isListActive() {
        WordListManager listManager = ServiceProvider.getConfig(this);
        return listManager != null && listManager.getSelectedList() == list;
    }

    /**
     * True while updateListener is registered; lets register and unregister ignore the second call
     * of each lifecycle pair.
     */
    boolean listening = false;

    /**
     * Detaches from the list and, when one exists, from the manager, only if the listener was
     * attached.
     */
    void unregister() {
        if(listening) {
            listening = false;
            list.unregister(updateListener);
            ObservableBase base = ServiceProvider.getConfig(this);
            if(base != null) base.unregister(updateListener);
        }
    }

    @Override
    public void onResultClick(Object v) {
        if(v == "head") {
            ListEditDialog.show(this, list, true);
        } else {
            Selection ref = (Selection)v;
            setReference(ref);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.list_actionbar, menu);
        menu.findItem(R.id.list_ab_imp_export).setOnMenuItemClickListener(importExportListener);
        menu.findItem(R.id.list_ab_rename).setOnMenuItemClickListener(renameListener);
        menu.findItem(R.id.list_ab_add_word).setOnMenuItemClickListener(addWordListener);
        menu.findItem(R.id.list_ab_delete).setOnMenuItemClickListener(deleteListener);
        menu.findItem(R.id.list_ab_delete).setVisible(list.getParent() != null);
        menu.findItem(R.id.list_ab_clear).setOnMenuItemClickListener(clearListener);
        menu.findItem(R.id.list_ab_forget).setOnMenuItemClickListener(forgetListener);
        menu.findItem(R.id.list_ab_remove_duplicates).setOnMenuItemClickListener(removeDuplicatesListener);
        PopupMode ankiMode = ServiceProvider.provider.query(this, Prefs.ankiIntegration);
        MenuItem ankiItem = menu.findItem(R.id.list_ab_anki);
        ankiItem.setVisible(ankiMode == PopupMode.Full);
        if(ankiMode == PopupMode.Full) ankiItem.setOnMenuItemClickListener(ankiListener);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out-to-right animation when leaving by back.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WordListManager mgr = ServiceProvider.getConfig(this);
        if(mgr == null) {
            finish();
            return;
        }
        int gid = getIntent().getIntExtra("gid", -1);
        if(gid < 0 || gid >= mgr.getFolderCount()) {
            finish();
            return;
        }
        ObservableArrayList<WordList> lists = mgr.getFolder(gid);
        int wid = getIntent().getIntExtra("lid", -1);
        if(wid < 0 || wid >= lists.size()) {
            finish();
            return;
        }
        list = lists.get(wid);
        // The tutorial overlay is visible only when the "tut" extra is true; the ListTutorial step
        // is attached either way.
        layoutHelper.setVisible(getIntent().getBooleanExtra("tut", false));
        layoutHelper.onStepChanged(new ListTutorial(layoutHelper, this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.list_list) + " - " + list.getName());
        getResultsView().setResultClickListener(this);

        LinearLayout previewBox = (LinearLayout)findViewById(R.id.word_list_activity_pre_results);
        // Inflates list_top into the box above the results; the flashcard and activate buttons are
        // looked up only after this inflate.
        getLayoutInflater().inflate(R.layout.list_top, previewBox);
        Button b = (Button)findViewById(R.id.list_flashcards);
        IconTinter.tintButton(this, b);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlashcardOrderDialog.showFlashcardDialogForCard(ListActivity.this, list);
            }
        });
        activateButton = (Button)findViewById(R.id.list_activate);
        setupActivateButton();
        // Tells the word view which list is being edited.
        getWordViewDock().getWordView().setCurrentlyEditingList(list);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(BaseActivity2.handleMenuItem(this, item)) return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        unregister();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register is called from both onStart and onResume; the listening flag makes the second
        // call a no-op, and the resume call re-attaches after a pause.
        register();
    }

    @Override
    protected void onStart() {
        super.onStart();
        register();
    }

    @Override
    protected void onStop() {
        unregister();
        super.onStop();
    }

    /**
     * Attaches the listener to the list and, if present, to the manager, then calls onInvalidated2
     * directly so the screen is drawn at once from the current state instead of waiting for a
     * change.
     */
    void register() {
        if(!listening) {
            listening = true;
            list.register(updateListener);
            ObservableBase base = ServiceProvider.getConfig(this);
            if(base != null) base.register(updateListener);
            updateListener.onInvalidated2(null, this);
        }
    }
}
