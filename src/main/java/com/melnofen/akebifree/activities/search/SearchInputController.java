/*
 * Connects the search screen's input widgets to the search activity: the text box, the radical
 * picker, the handwriting pad and the candidate strip. Text edits, radical toggles and recognizer
 * results feed either the radical selection or one of two candidate lists. updatePossibleKanji
 * then picks which list the strip shows, based on which input view has focus. showTab swaps in the
 * SearchState stored on the chosen tab, and refreshDisplay shows either one character's details or
 * the radical and candidate menu. resume and pause start and stop the recognition thread.
 */
package com.melnofen.akebifree.activities.search;

import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.handwriting.CandidateAdapter;
import app.handwriting.RecognitionThread;
import app.handwriting.ServiceProvider;
import app.ui.TypefaceCache;
import app.ui.view.HandwritingSender;
import app.kanji.cache.KanjiEntry;
import app.kanji.cache.KanjiEntryCache;
import app.nickname.cache.RadicalNicknameCache;
import app.model.ModelConverter;
import app.strokes.Handwriting.HandwritingType;
import app.backup.CharClasses;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.HandwritingView;
import com.melnofen.akebifree.views.holo.KanjiView;
import com.melnofen.akebifree.views.holo.PossibleKanjiViewer;
import com.melnofen.akebifree.views.holo.ReplacerTextView;
import com.melnofen.akebifree.views.holo.TabDroppableReplacerTextView;
import com.melnofen.akebifree.views.holo.tabs.Tab;
import com.melnofen.akebifree.views.radicals.RadicalsView;
import com.melnofen.akebimodel.swig.Document2;
import com.melnofen.akebimodel.swig.Document3;
import com.melnofen.akebimodel.swig.NativeSelector;
import com.melnofen.akebimodel.swig.StatsHandle;

import java.util.ArrayList;

class SearchInputController implements
  PossibleKanjiViewer.KanjiSelectedListener, ReplacerTextView.OnReplaceListener, RecognitionThread.ResultListener,
  RadicalsView.RadicalSelectListener, View.OnFocusChangeListener, View.OnClickListener {

    /**
     * Radical id that SearchTextWatcher passes to setSelectionSet; the constructor sets it from
     * radicalsView.initialize().
     */
    int currentRadicalId = -1;
    /**
     * State of the tab on screen, or null for the add tab or no tab; onRadicalSelected writes the
     * current radical selection back into it.
     */
    private SearchState currentSelection;
    /**
     * Called at the end of onRadicalSelected with the same radical, after this controller has
     * updated candidates, tabs and search.
     */
    RadicalsView.RadicalSelectListener externalRadicalListener;
    TabDroppableReplacerTextView searchBox;
    RadicalsView radicalsView;
    HandwritingView handwritingView;
    SearchActivity activity;
    private LinearLayout characterMenu;
    private HorizontalScrollView scrollingCharacterMenu;
    private LinearLayout noScrollCharacterMenu;
    private HorizontalScrollView possibleKanjiScroll;
    private PossibleKanjiViewer possibleKanjiViewer;
    private CandidateAdapter suggestionAdapter;
    private LinearLayout asteriskInfo;
    private Button replaceButton;
    private KanjiView kanjiView;
    private RecognitionThread handwritingRecognizer;
    private int defaultRadicalId = -1;
    /**
     * Treats the typed text as a radical nickname. If it resolves, the radical is toggled, the box
     * is emptied and true consumes the action; every failure returns false so the editor's default
     * action runs.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            CharSequence originalText = v.getText();

            RadicalNicknameCache cache = ServiceProvider.getCache(activity);

            // A missing nickname cache or word lookup means the action is not handled here.
            if (cache == null) {
                return false;
            }

            Document2 lookup = ServiceProvider.getWordLookup(activity);

            if (lookup == null) {
                return false;
            }

            int[] radicals = cache.getIdsForNickname(originalText.toString(), lookup);

            // An unknown nickname gives an empty array, so nothing is toggled.
            if (radicals.length == 0) {
                return false;
            }

            // Example: ids {12, 5, 30} start at 12 and end at 5.
            int radical = radicals[0];

            // use the lowest matching radical id
            for (int rrad : radicals) {
                if (rrad < radical) {
                    radical = rrad;
                }
            }

            radicalsView.toggleRadical(radical);

            // Emptying the box also runs the text watcher, which resets the radical view's
            // highlighted set for an empty query.
            v.setText("");

            return true;
        }
    };
    /**
     * Its afterTextChanged reaches radicalsView, currentRadicalId and activity through this
     * controller's package-visible fields.
     */
    private TextWatcher textWatcher = new SearchTextWatcher(this);
    /**
     * Null until the recognizer reports; onResult sets it to null again when a result is null.
     */
    private ArrayList<String> handwritingCandidates = null;
    /**
     * Null until the first radical selection; onRadicalSelected always replaces it with a new
     * list.
     */
    private ArrayList<String> radicalCandidates = null;
    ReplacerTextView.OnReplaceListener kanjiListener;

    public SearchInputController(SearchActivity activity) {
        this.activity = activity;
        this.characterMenu = (LinearLayout) activity
                                              .findViewById(R.id.search_character_menu);
        // Kept hidden until showTab finds a tab to show.
        this.characterMenu.setVisibility(LinearLayout.GONE);

        this.handwritingView = (HandwritingView) activity
                                                     .findViewById(R.id.search_handwriting);

        this.handwritingView.setOnFocusChangeListener(this);

        this.searchBox = (TabDroppableReplacerTextView) activity
                                                            .findViewById(R.id.search_action);

        AutoCompleteTextView actualTextView = this.searchBox.getActualEditText();

        // Suggestions are lowercased when the activity asks for it, matching the lowercasing
        // SearchTextWatcher applies to queries.
        this.suggestionAdapter = new CandidateAdapter(activity,
                activity.shouldLowerCase());

        actualTextView.setAdapter(this.suggestionAdapter);
        this.searchBox.getActualEditText().addTextChangedListener(this.textWatcher);
        this.searchBox.setOnReplaceListener(this);
        this.searchBox.getActualEditText().setOnEditorActionListener(
          this.editorActionListener);
        // Pressing this action key runs editorActionListener above.
        this.searchBox.getActualEditText().setImeActionLabel("Select",
          EditorInfo.IME_ACTION_GO);

        // Registers the search box as a drop target in the activity's drag-and-drop layer.
        activity.getDragDropLayer().addHoleGroup(this.searchBox);

        this.radicalsView = (RadicalsView) activity.findViewById(R.id.search_radicals);

        this.radicalsView.setOnRadicalSelectListener(this);

        // defaultRadicalId is the id onRadicalSelected passes to setSelectionSet.
        this.defaultRadicalId = this.radicalsView.initialize();
        this.currentRadicalId = this.radicalsView.initialize();

        this.radicalsView.setOnFocusChangeListener(this);

        this.possibleKanjiScroll = (HorizontalScrollView) activity
                                                              .findViewById(R.id.search_possible_kanji_scroll);

        this.possibleKanjiViewer = (PossibleKanjiViewer) activity
                                                             .findViewById(R.id.search_possible_kanji);

        this.possibleKanjiViewer.setOnKanjiSelectedListener(this);


        this.scrollingCharacterMenu = (HorizontalScrollView) activity
                                                                 .findViewById(R.id.search_scrolling_character_menu);
        this.noScrollCharacterMenu = (LinearLayout) activity
                                                        .findViewById(R.id.search_noscroll_character_menu);

        this.kanjiView = (KanjiView) activity.findViewById(R.id.search_kanji);
        this.replaceButton = (Button) activity.findViewById(R.id.search_replace);
        this.replaceButton.setOnClickListener(this);
        this.asteriskInfo = (LinearLayout) activity
                                               .findViewById(R.id.search_asterisk_info);
        TextView asteriskInfoTextView = (TextView) activity
                                                       .findViewById(R.id.search_asterisk_info_title);
        // The asterisk help title uses the thin typeface from TypefaceCache.
        asteriskInfoTextView.setTypeface(TypefaceCache
                                           .getThinTypeface(activity));
    }


    /**
     * With checkForKanji true, a query starting with a wildcard shows the asterisk help, and a
     * character the lookup has as a valid or hidden page shows its kanji entry. Either way the
     * fixed menu then replaces the scrolling menu and candidate strip. An empty query or missing
     * services set checkForKanji false, so the second block runs: it clears the pad, restores the
     * tab's radicals, refreshes candidates and shows the scrolling menu. A true argument needs a
     * non-null currentSelection.
     */
    private void refreshDisplay(boolean checkForKanji) {
        if (checkForKanji) {

            String  test  = this.currentSelection.queryItem.getOutput();
            // An empty output falls through to the else branch and back to the menu.
            boolean check = test.length() != 0;

            if (check) {
                char firstChar = test.charAt(0);
                if (activity.isWildcard(firstChar)) {
                    this.kanjiView.setVisibility(KanjiView.GONE);
                    this.asteriskInfo.setVisibility(LinearLayout.VISIBLE);
                }
                else {
                    KanjiEntryCache cache = ServiceProvider.getDictionary(activity);

                    Document2 doc = ServiceProvider.getWordLookup(activity);

                    // If the dictionary or lookup is not ready, the menu path is taken instead.
                    if (cache == null || doc == null) {
                        check = false;
                        checkForKanji = false;
                    }
                    else {
                        Document3 page = doc.findPage(test);
                        // unknown characters leave the menu as it is
                        check = page.isValid() || page.isHidden();
                        if (check) {
                            KanjiEntry entry = cache.getOrCreate(test);
                            this.kanjiView.setKanji(entry);
                            this.asteriskInfo.setVisibility(LinearLayout.GONE);
                            this.kanjiView.setVisibility(KanjiView.VISIBLE);
                        }
                    }
                }
            }
            else {
                checkForKanji = false;
            }

            if (check) {
                this.noScrollCharacterMenu.setVisibility(LinearLayout.VISIBLE);
                this.scrollingCharacterMenu.setVisibility(LinearLayout.GONE);
                this.possibleKanjiViewer.setVisibility(HorizontalScrollView.GONE);
            }
        }
        if (!checkForKanji) {
            this.handwritingView.clear();

            if (this.currentSelection != null) {
                // Restores the radicals saved in this tab's state; null clears the view's
                // selection.
                this.radicalsView.setSelectedRadicals(this.currentSelection.selectedRadicals);
            }
            else {
                this.radicalsView.setSelectedRadicals(null);
            }

            updatePossibleKanji();

            this.noScrollCharacterMenu.setVisibility(LinearLayout.GONE);
            this.scrollingCharacterMenu.setVisibility(LinearLayout.VISIBLE);
        }

    }

    /**
     * Creates a thread only when none is held, so a repeated resume leaves the running one alone;
     * its results come back through onResult.
     */
    private void startRecognizer() {
        if (this.handwritingRecognizer == null) {
            this.handwritingRecognizer = new RecognitionThread(this.handwritingView);
            this.handwritingRecognizer.setListener(this);
            this.handwritingRecognizer.start();
        }
    }

    /**
     * Dropping the reference lets the next startRecognizer build a fresh thread.
     */
    private void stopRecognizer() {
        if (this.handwritingRecognizer != null) {
            this.handwritingRecognizer.shutdown();
            this.handwritingRecognizer = null;
        }
    }

    /**
     * Runs on the UI thread, so callers on any thread can use it. A focused radical view wins,
     * then a focused pad. With neither focused, radical candidates win if the list exists, then
     * handwriting candidates; otherwise the strip is cleared with source 0. Example: pad
     * unfocused, radicalCandidates empty but non-null: the strip shows the empty radical list.
     */
    private void updatePossibleKanji() {
        this.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                boolean updateViewerHandwriting = handwritingView
                                                    .hasFocus();
                boolean updateViewerRadicals = radicalsView
                                                 .hasFocus();

                // When both views report focus, radicals take priority.
                if (updateViewerRadicals) {
                    updateViewerHandwriting = false;
                }

                if (!updateViewerHandwriting && !updateViewerRadicals) {
                    if (radicalCandidates != null) {
                        updateViewerRadicals = true;
                    }
                    else if (handwritingCandidates != null) {
                        updateViewerHandwriting = true;
                    }
                }

                if (updateViewerRadicals) {
                    possibleKanjiViewer
                      .setSource(R.string.possible_kanji_viewer_source_radicals);
                    possibleKanjiViewer.setCharacters(radicalCandidates);
                }
                else if (updateViewerHandwriting) {
                    possibleKanjiViewer.setSource(R.string.possible_kanji_viewer_source_handwriting);
                    possibleKanjiViewer.setCharacters(handwritingCandidates);
                }
                else {
                    possibleKanjiViewer.setSource(0);
                    possibleKanjiViewer.setCharacters(null);
                }

                // Scrolls back so a new list starts at its first candidate.
                possibleKanjiScroll.scrollTo(0, 0);

            }
        });
    }

    public void resume() {
        this.startRecognizer();
    }

    /**
     * Reads the whole selection from the view and stores it in the tab's state. Each stat entry of
     * a lookup view over the selection adds its page name to radicalCandidates. The converted
     * selection becomes the disabled indices for both the suggestion adapter and the radical view.
     * Afterwards it refreshes the tab and the search and notifies the external listener.
     */
    @Override
    public void onRadicalSelected(int radical) {
        ServiceProvider.provider.getStats().onRadicalSelection();
        int[] selected = this.radicalsView.getNative();

        if (this.currentSelection != null) {
            this.currentSelection.selectedRadicals = selected;
        }

        // A new list each time, so an empty selection still yields a non-null empty list, which
        // updatePossibleKanji prefers over handwriting candidates.
        this.radicalCandidates = new ArrayList<String>();
        // Stays null when nothing is selected or the lookup is missing, and null is what the
        // adapter and radical view then receive.
        int[] disabledArray = null;

        if (selected.length != 0) {
            Document2 lookup = ServiceProvider.getWordLookup(activity);

            if (lookup != null) {
                NativeSelector sel = ModelConverter.toSwigIntSet(selected);
                StatsHandle stats = lookup.createView(sel);
                disabledArray = ModelConverter.fromSwigIntArray(lookup
                                                                  .convert(sel)
                                                                  .getSelection());

                // The stat count is narrowed to int for the loop bound.
                int total = (int) stats.getTotal();

                for (int k = 0; k < total; k++) {
                    this.radicalCandidates.add(lookup.getPage(stats.getStat(k)).getName());
                }
            }
        }

        this.updatePossibleKanji();

        Tab tab = activity.getSelectedTab();

        if (tab != null) {
            activity.updateTab(tab);
        }

        this.suggestionAdapter.setDisabledIndices(disabledArray);
        this.suggestionAdapter.setSelectedIndices(this.radicalsView
                                                    .getNative());
        this.radicalsView.setSelectionSet(this.defaultRadicalId,
          disabledArray);

        // Runs only after the candidate, tab and disabled state above are updated.
        activity.refreshSearch();

        if (this.externalRadicalListener != null) {
            this.externalRadicalListener.onRadicalSelected(radical);
        }
    }

    public void setKanjiListener(ReplacerTextView.OnReplaceListener listener) {
        this.kanjiListener = listener;
    }

    /**
     * The add tab clears the state and shows the menu with its radicals and candidates reset. A
     * tab without data hides the menu and returns without refreshing. Otherwise a first query
     * character rejected by isPlainCharacter shows the detail view; any other goes to the menu.
     * The charAt(0) call needs a non-empty query output.
     */
    public void showTab(Tab tab) {
        SearchState newState;
        Tab addTab = this.activity.getAddTab();
        if (tab == addTab) {
            newState = null;
            this.currentSelection = newState;
            this.characterMenu.setVisibility(LinearLayout.VISIBLE);
        }
        else {
            newState = (tab != null) ? ((SearchState) tab.getData()) : null;

            this.currentSelection = newState;

            if (this.currentSelection == null) {
                this.characterMenu.setVisibility(LinearLayout.GONE);
                return;
            }
            this.characterMenu.setVisibility(LinearLayout.VISIBLE);

            if (!activity.isPlainCharacter(this.currentSelection.queryItem.getOutput().charAt(0))) {
                this.refreshDisplay(true);
                return;
            }
        }
        this.refreshDisplay(false);
    }

    public void setRadicalListener(RadicalsView.RadicalSelectListener listener) {
        this.externalRadicalListener = listener;
    }

    @Override
    public void onKanjiSelected(CharSequence character) {
        // Only candidates that came from handwriting send the pad's strokes along with the chosen
        // character and count a handwriting use.
        if (this.possibleKanjiViewer.getSource() == R.string.possible_kanji_viewer_source_handwriting) {
            HandwritingSender.send(this.handwritingView, character, HandwritingType.SEARCH);
            ServiceProvider.provider.getStats().onHandwritingUse();
        }

        this.handwritingView.clear();
        this.radicalsView.stop();

        // The pad is cleared and the radical view stopped before the character is typed.
        activity.typeText(character);
    }

    @Override
    public void onResult(String results) {
        // CharClasses.splitIntoChars turns the result string into one entry per character for the
        // strip.
        this.handwritingCandidates = results == null
          ? null
          : CharClasses.splitIntoChars(results);

        this.updatePossibleKanji();
    }

    /**
     * Types the replacement and forwards it to kanjiListener when one is set; true is returned
     * whether or not a listener exists.
     */
    @Override
    public boolean onReplace(ReplacerTextView textView,
                             CharSequence text) {

        activity.typeText(text);

        if (this.kanjiListener != null) {
            this.kanjiListener.onReplace(textView, text);
        }

        return true;
    }

    public void pause() {
        this.stopRecognizer();
    }

    /**
     * The replace button leaves the single-character view and returns to the menu.
     */
    @Override
    public void onClick(View v) {
        if (v == this.replaceButton) {
            this.refreshDisplay(false);
        }
    }

    /**
     * Only gaining focus on the pad or the radical view refreshes the strip; losing focus does
     * nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if ((v == this.handwritingView || v == this.radicalsView) && hasFocus) {
            this.updatePossibleKanji();
        }
    }


}
