/*
 * Guides the user through creating a word folder and then adding a first list to it. Box taps move
 * past the explanatory steps, and the activity's folder-created callback records the new folder.
 * Change notifications from the manager and from that folder drive the later steps and failure
 * texts.
 */
package app.tutorial;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.lists.ListsActivity;
import com.melnofen.akebifree.views.TutorialOverlay.BoxTouchListener;
import app.observable.Observer;
import app.wordlist.WordFolder;
import app.wordlist.WordList;
import app.wordlist.WordListManager;

/**
 * Shows the lists tutorial.
 */
public class ListsTutorial extends Tutorial.Step implements Observer {
    private ListsActivity activity;

    private WordListManager itemSource;

    /**
     * The list (folder) that we created.
     */
    private WordFolder selectedList;

    /**
     * The first item seen in the selected list (folder).
     */
    private WordList selectedItem;

    /**
     * Set once the created folder vanishes from the manager; it picks which of the two failure
     * texts appears when the first list is later removed.
     */
    private boolean failed;

    /**
     * Create the lists tutorial and register itemSource observer (if possible).
     */
    public ListsTutorial(WordListManager itemSource, Tutorial tutorial, ListsActivity activity) {
        super(tutorial);
        this.activity = activity;

        setStepId(R.string.tutorial_lists_1);
        tutorial.getBox().setOnBoxTouchListener(boxListener);

        this.itemSource = itemSource;
        // With no manager the observer methods return early, so folder and list changes are never
        // acted on.
        if (this.itemSource != null) {
            this.itemSource.register(this);
        }
    }

    @Override
    public void onChanged2(Object subject, Object data) {
        onInvalidated2(subject, this);
    }

    @Override
    public void onInvalidated2(Object subject, Object data) {
        // There is nothing to check until a folder has come in through the callback.
        if (selectedList == null || itemSource == null) {
            return;
        } else if (this.itemSource.indexOfFolder(this.selectedList) < 0) {
            // The folder was deleted: the folder-created callback is re-armed and box taps are
            // silenced, so creating a new folder is the only way forward.
            activity.setListener(listCallback);
            getTutorial().getBox().setOnBoxTouchListener(null);
            setStepId(R.string.tutorial_lists_4_fail);
            failed = true;
            return;
        }

        // Once a first list has been seen, its removal shows a failure text; while it is still in
        // the folder, nothing happens.
        if (selectedItem != null) {
            if (selectedList.indexOf(selectedItem) >= 0) {
                return;
            }
            setStepId(failed ? R.string.tutorial_lists_5_fail_second
                    : R.string.tutorial_lists_5_fail_first);
        } else if (selectedList.size() > 0) {
            // The first list is remembered at any step, but the text only moves on to step 5 when
            // the tutorial is waiting at step 4.
            selectedItem = selectedList.get(0);

            if (getStepId() != R.string.tutorial_lists_4) {
                return;
            }
            setStepId(R.string.tutorial_lists_5);
        }
    }

    /**
     * Activity states that the user has created a list.
     */
    private ListsActivity.FolderCreatedListener listCallback = new ListsActivity.FolderCreatedListener() {
        @Override
        public void onFolderCreated(WordFolder folder) {
            // Folders created at other steps are ignored; after a deletion, the replacement folder
            // returns the tutorial to step 4 instead of step 3.
            if (getStepId() == R.string.tutorial_lists_2 ||
                    getStepId() == R.string.tutorial_lists_4_fail) {
                if (selectedList != null) {
                    selectedList.unregister(ListsTutorial.this);
                }
                selectedList = folder;
                selectedList.register(ListsTutorial.this);
                if (getStepId() == R.string.tutorial_lists_4_fail) {
                    setStepId(R.string.tutorial_lists_4);
                } else {
                    setStepId(R.string.tutorial_lists_3);
                    getTutorial().getBox().setOnBoxTouchListener(boxListener);
                    // User has created the list.
                    activity.setListener(null);
                }
            }
        }
    };

    private BoxTouchListener boxListener = new BoxTouchListener() {
        @Override
        public boolean onBoxTouch(boolean longPress) {
            if (getTutorial().getBox().isTextAnimating()) {
                return false;
            }
            // Only steps 1 and 3 react to taps, and each turns box taps off so the next step waits
            // on the activity callback or the observer.
            switch (getStepId()) {
                case R.string.tutorial_lists_1:
                    activity.setListener(listCallback);
                    getTutorial().getBox().setOnBoxTouchListener(null);
                    setStepId(R.string.tutorial_lists_2);
                    return true;
                case R.string.tutorial_lists_3:
                    setStepId(R.string.tutorial_lists_4);
                    getTutorial().getBox().setOnBoxTouchListener(null);
                    return true;
                default:
                    return false;
            }
        }
    };

}
