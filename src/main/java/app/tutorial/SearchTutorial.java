/*
 * Walks the user through the search screen in numbered steps, swapping which callback is live as
 * it goes. Box taps advance explanatory texts, and a query listener waits for a typed query. Tab
 * listeners check the chosen tab, a radical listener waits for the expected radical, and a text
 * watcher checks the character field. A replace listener plus a tick task confirm the final
 * two-tab state. Handlers test the current step id to decide whether a callback still applies, and
 * most of them install the next listener and remove their own.
 */
package app.tutorial;

import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.search.SearchActivity;
import com.melnofen.akebifree.activities.search.SearchActivity.QueryListener;
import com.melnofen.akebifree.activities.search.SearchActivity.TabSelectionListener;
import com.melnofen.akebifree.activities.search.SearchState;
import com.melnofen.akebifree.views.TutorialOverlay;
import com.melnofen.akebifree.views.TutorialOverlay.BoxTouchListener;
import com.melnofen.akebifree.views.TutorialOverlay.HighlightStyle;
import com.melnofen.akebifree.views.TutorialOverlay.ViewTarget;
import com.melnofen.akebifree.views.holo.ReplacerTextView;
import com.melnofen.akebifree.views.holo.ReplacerTextView.OnReplaceListener;
import com.melnofen.akebifree.views.holo.tabs.AnimatedTabs.TabDragShadow;
import com.melnofen.akebifree.views.holo.tabs.Tab;
import com.melnofen.akebifree.views.radicals.RadicalsView.RadicalGroup;
import com.melnofen.akebifree.views.radicals.RadicalsView.RadicalSelectListener;
import com.melnofen.akebimodel.swig.Document2;
import app.handwriting.ServiceProvider;

/**
 * Shows the search tutorial.
 */
public class SearchTutorial extends Tutorial.Step {

    /**
     * The tutorial starts at step 1, with box taps as the only live input.
     */
    public SearchTutorial(Tutorial tutorial, SearchActivity activity) {
        super(tutorial);

        setStepId(R.string.tutorial_search_1);

        getTutorial().getBox().setOnBoxTouchListener(searchBoxListener);

        this.activity = activity;
    }

    private BoxTouchListener searchBoxListener = new BoxTouchListener() {
        @Override
        public boolean onBoxTouch(boolean longPress) {
            // A touch while the box text is still animating does not advance the step.
            if (getTutorial().getBox().isTextAnimating()) {
                return false;
            }
            // Step ids not listed here return false and leave the step unchanged; those steps
            // advance through the other listeners.
            switch (getStepId()) {
                // Step 1 hands control to the query listener, and box taps stay off until the
                // expected query is typed.
                case R.string.tutorial_search_1:
                    setStepId(R.string.tutorial_search_2);
                    getTutorial().getBox().setOnBoxTouchListener(null);
                    activity.setQueryListener(queryListener);
                    return true;
                case R.string.tutorial_search_3:
                    // The box is moved off the top before the text for step 4 appears.
                    getTutorial().resetBoxPosition(false);
                    setStepId(R.string.tutorial_search_4);
                    return true;
                case R.string.tutorial_search_4:
                    setStepId(R.string.tutorial_search_5);
                    return true;
                // Step 5 waits for a tab choice, so box taps are switched off and the tab listener
                // takes over.
                case R.string.tutorial_search_5:
                    setStepId(R.string.tutorial_search_6);
                    getTutorial().getBox().setOnBoxTouchListener(null);
                    activity.setTabSelectionListener(tabListener);
                    return true;
                // Step 8 returns to the first tab and points a filled flashing highlight at the
                // character input view.
                case R.string.tutorial_search_8:
                    activity.selectTabIndex(0);
                    getTutorial().getBox().setHighlightStyle(
                            HighlightStyle.RedFlashingBoxFilled);
                    pointTo(new ViewTarget(activity.getCharacterView()));
                    setStepId(R.string.tutorial_search_9);
                    return true;
                // Step 9 starts watching the character field: the text watcher checks each edit,
                // and textSyncListener re-runs that check on every tab change.
                case R.string.tutorial_search_9:
                    setStepId(R.string.tutorial_search_10);
                    activity.setTabSelectionListener(textSyncListener);
                    activity.getCharacterView().getActualEditText()
                            .addTextChangedListener(textWatcher);
                    getTutorial().getBox().setOnBoxTouchListener(null);
                    return true;
                case R.string.tutorial_search_13:
                    setStepId(R.string.tutorial_search_14);
                    return true;
                // Step 14 points at the handwriting view on the first tab and asks for its whole
                // area to be scrolled onto the screen.
                case R.string.tutorial_search_14:
                    setStepId(R.string.tutorial_search_15);
                    getTutorial().getBox().setHighlightStyle(
                            HighlightStyle.RedFlashingBoxFilled);
                    activity.selectTabIndex(0);
                    View handwriting = activity.getHandwritingView();
                    pointTo(new ViewTarget(handwriting));
                    handwriting.requestRectangleOnScreen(new Rect(0, 0, handwriting
                            .getWidth(), handwriting.getHeight()));
                    return true;
                // Points at a drag shadow of the last tab; getTabCount() - 1 is its index, for
                // example 1 when two tabs exist.
                case R.string.tutorial_search_15:
                    pointTo(new TabDragShadow(activity.getTabs(),
                            activity.getTabs().getTab(
                                    activity.getTabs().getTabCount() - 1)));
                    setStepId(R.string.tutorial_search_16);
                    return true;
                // The pointer is removed for the remaining texts.
                case R.string.tutorial_search_16:
                    pointTo(null);
                    setStepId(R.string.tutorial_search_17);
                    return true;
                case R.string.tutorial_search_17:
                    setStepId(R.string.tutorial_search_18);
                    return true;
                case R.string.tutorial_search_18:
                    // Done with tutorial
                    getTutorial().setVisible(false);
                    return true;
                default:
                    return false;
            }
        }
    };

    private QueryListener queryListener = new QueryListener() {

        @Override
        public void onQueryChanged(String query) {
            // Either the plain "??" or the escaped two-character form is accepted; any other query
            // is ignored and the listener stays registered.
            if (query.equals("??") || query.equals("\uff1f\uff1f")) {
                setStepId(R.string.tutorial_search_3);
                activity.setQueryListener(null);
                getTutorial().getBox().setOnBoxTouchListener(searchBoxListener);
            }
        }

    };

    private TabSelectionListener tabListener = new TabSelectionListener() {

        @Override
        public void onTabSelected(Tab tab, int index) {
            // A tab counts when its title is a single "?" or the escaped form. It must also sit at
            // index 0, or a separate failure text is shown, and after either failure the listener
            // stays so the user can retry.
            boolean success = tab.getTitle().equals("?");
            success |= tab.getTitle().equals("\uff1f");
            if (success) {
                if (index == 0) {
                    setStepId(R.string.tutorial_search_7);
                    // Points at the radical group for the expected radical. The radical listener
                    // then takes over, and startTabWatch records this tab and step 7 so that
                    // leaving the tab can be detected.
                    pointTo(new RadicalGroup(
                            activity.getRadicalsView(), "\u65e5"));
                    activity.setTabSelectionListener((TabSelectionListener) null);
                    activity.setRadicalListener(radicalListener);
                    startTabWatch();
                    return;
                }
                setStepId(R.string.tutorial_search_6_fail_first);
            } else {
                setStepId(R.string.tutorial_search_6_fail_wrong);
            }
        }
    };

    private SearchActivity activity;

    /**
     * Waits for the requested radical to be selected.
     */
    private RadicalSelectListener radicalListener = new RadicalSelectListener() {

        // Moves to step 8 and makes the selection itself: it returns to the first tab, stops the
        // radicals view, selects the expected radical, drops the tab-return watch and resets the
        // tabs.
        private void showRadicalHint() {
            setStepId(R.string.tutorial_search_8);
            activity.selectTabIndex(0);
            activity.getRadicalsView().stop();
            activity.getRadicalsView().selectRadical("\u65e5");
            clearSearchListener();
            activity.resetTabs();
        }

        @Override
        public void onRadicalSelected(int index) {
            // No check is made while the tab-return text is shown or once step 8 is reached.
            if (getStepId() == R.string.tutorial_search_tab_return
                    || getStepId() == R.string.tutorial_search_8) {
                return;
            }
            // Only the first selected radical is compared; with none selected, or no lookup
            // service, the call does nothing.
            int[] radicals = activity.getRadicalsView().getNative();
            if (radicals.length < 1) {
                return;
            }
            Document2 creator = ServiceProvider
                    .getWordLookup(activity);
            if (creator == null) {
                return;
            }
            // The radical index is resolved to text through the lookup's layouts and compared with
            // the expected string.
            String radicalStr = creator.getLayouts().getItem(radicals[0])
                    .getText();
            if (!radicalStr.equals("\u65e5")) {
                TutorialOverlay.HighlightStyle style;
                // Each wrong pick moves one failure step further and escalates the highlight, from
                // arrows to darkening, blackout and layered arrows. At fail 5 the style stays and
                // the view is only stopped, and any other step returns unchanged.
                switch (getStepId()) {
                    case R.string.tutorial_search_7:
                        setStepId(R.string.tutorial_search_7_fail_1);
                        activity.getRadicalsView().stop();
                        style = HighlightStyle.ArrowsAndRedFlashingBoxFilled;
                        break;
                    case R.string.tutorial_search_7_fail_1:
                        setStepId(R.string.tutorial_search_7_fail_2);
                        activity.getRadicalsView().stop();
                        style = HighlightStyle.DarkenEverywhereElse;
                        break;
                    case R.string.tutorial_search_7_fail_2:
                        setStepId(R.string.tutorial_search_7_fail_3);
                        activity.getRadicalsView().stop();
                        style = HighlightStyle.BlackoutEverywhereElse;
                        break;
                    case R.string.tutorial_search_7_fail_3:
                        setStepId(R.string.tutorial_search_7_fail_4);
                        activity.getRadicalsView().stop();
                        style = HighlightStyle.MultipleLayersOfArrows;
                        break;
                    case R.string.tutorial_search_7_fail_4:
                        setStepId(R.string.tutorial_search_7_fail_5);
                        activity.getRadicalsView().stop();
                        style = HighlightStyle.MassiveArrowsInMultiLayers;
                        break;
                    case R.string.tutorial_search_7_fail_5:
                        activity.getRadicalsView().stop();
                        return;

                    default:
                        return;
                }
                getTutorial().getBox().setHighlightStyle(style);
            } else {
                pointTo(null);
                // After five failures a correct pick first shows an interim text for 15 * 1000 =
                // 15000 ms before the hint. The delayed task checks the step, so it does nothing
                // if the step has moved on by then.
                if (getStepId() == R.string.tutorial_search_7_fail_5) {
                    setStepId(R.string.tutorial_search_8_after_fail_5);
                    getTutorial().getBox().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (getStepId() == R.string.tutorial_search_8_after_fail_5) {
                                showRadicalHint();
                            }
                        }
                    }, 15 * 1000);
                } else {
                    showRadicalHint();
                }
                // In both branches the radical listener is removed and box taps are restored.
                activity.setRadicalListener((RadicalSelectListener) null);
                getTutorial().getBox().setOnBoxTouchListener(
                        searchBoxListener);
            }
        }
    };

    /**
     * Checks for original tab selection.
     */
    private TabSelectionListener tabReturnListener = new TabSelectionListener() {

        @Override
        public void onTabSelected(Tab tab, int index) {
            // Reads the activity's selection index rather than the index argument. For example,
            // with tab 0 recorded at step 7, choosing tab 1 shows the return prompt and choosing
            // tab 0 again restores step 7.
            if (activity.getSelectionIndex() == originalTab) {
                setStepId(originalTextRes);
            } else {
                setStepId(R.string.tutorial_search_tab_return);
            }
        }
    };

    /**
     * Store the original tab and step.
     */
    private void startTabWatch() {
        activity.setTabSelectionListener(tabReturnListener);
        originalTab = activity.getSelectionIndex();
        // Records the current step, so callers set the step they want restored before calling
        // this.
        originalTextRes = getStepId();
    }

    /**
     * Tab index and step id captured by startTabWatch for tabReturnListener.
     */
    private int originalTab;
    private int originalTextRes;

    private OnReplaceListener inputListener = new OnReplaceListener() {

        @Override
        public boolean onReplace(ReplacerTextView view, CharSequence text) {
            // Acts only at step 12. The first replace drops the tab watch and checks the two tabs;
            // on a mismatch it shows the failure text, stops listening for replaces and gives the
            // box timeoutTask as its tick listener. It returns false in every case.
            if (getStepId() == R.string.tutorial_search_12) {
                clearSearchListener();
                if (!checkRadicalEntered()) {
                    setStepId(R.string.tutorial_search_12_fail);
                    activity.setReplaceListener((OnReplaceListener) null);
                    getTutorial().getBox().setTickListener(timeoutTask);
                }
            }
            return false;
        }
    };

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Rechecks the tabs whenever the box runs its tick listener during the failure text;
            // once checkRadicalEntered moves to step 13, this step test stops further work.
            if (getStepId() == R.string.tutorial_search_12_fail) {
                checkRadicalEntered();
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the second tab (index 1) counts. The exact expected character moves to step 12,
            // "aida" shows step 11, and anything else, or any other tab, drops back to step 10.
            if (activity.getSelectionIndex() == 1) {
                if (s.toString().equals("\u9593")) {
                    // User has inputted the characters.
                    setStepId(R.string.tutorial_search_12);
                    startTabWatch();
                    // The watcher removes itself so later edits no longer move the step back to
                    // 10.
                    activity.getCharacterView().getActualEditText()
                            .removeTextChangedListener(this);
                    activity.setTabSelectionListener((TabSelectionListener) null);
                    activity
                            .setReplaceListener(inputListener);
                } else if (s.toString().equals("aida")) {
                    setStepId(R.string.tutorial_search_11);
                } else {
                    setStepId(R.string.tutorial_search_10);
                }
            } else {
                setStepId(R.string.tutorial_search_10);
            }
        }
    };

    /**
     * Re-runs the text check with the field's current text on every tab change, since the watcher
     * by itself only fires on edits.
     */
    private TabSelectionListener textSyncListener = new TabSelectionListener() {
        @Override
        public void onTabSelected(Tab tab, int index) {
            textWatcher.afterTextChanged(activity.getCharacterView()
                    .getActualEditText().getText());
        }
    };

    /**
     * Checks whether the tabs hold the expected radical search and text search.
     */
    private boolean checkRadicalEntered() {
        // Succeeds only with exactly two tabs. The first must hold a single unknown symbol query
        // with one selected radical equal to the expected one, and the second a query whose output
        // is the expected character. On success it moves to step 13, clears the pointer, resets
        // the tabs and hands control back to box taps; every other case returns false and changes
        // nothing.
        Document2 creator = ServiceProvider
                .getWordLookup(activity);
        if (creator == null) {
            return false;
        }
        SearchState[] states = activity.getTabEntries();
        if (states.length == 2) {
            if (activity.isSingleUnknownSymbols(states[0].queryItem.getOutput())) {
                // We have the radical
                if (states[0].selectedRadicals != null && states[0].selectedRadicals.length == 1) {
                    String radical = creator.getLayouts().getItem(states[0].selectedRadicals[0]).getText();
                    if (radical.equals("\u65e5")) {
                        if (states[1].queryItem != null && states[1].queryItem.getOutput() != null) {
                            if (states[1].queryItem.getOutput().equals("\u9593")) {
                                setStepId(R.string.tutorial_search_13);
                                pointTo(null);
                                activity.resetTabs();
                                activity.setReplaceListener((OnReplaceListener) null);
                                getTutorial().getBox().setOnBoxTouchListener(searchBoxListener);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private void clearSearchListener() {
        // Clears any tab selection listener, including a tab-return watch set by startTabWatch.
        activity.setTabSelectionListener((TabSelectionListener) null);
    }
}
