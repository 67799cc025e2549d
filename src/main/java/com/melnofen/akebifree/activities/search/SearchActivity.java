/*
 * Runs a dictionary search screen. Text typed in the action bar search view goes through a
 * RomajiBuffer, which reports changed segment ranges. resultsRangeListener mirrors each segment as
 * a tab placed before a trailing "+" tab. The segment tabs become QueryChar tokens: known
 * characters, single-unknown wildcards carrying selected radicals, and runs of multi-unknown
 * wildcards. Those tokens and the trimmed text form a Term, which is looked up through a
 * LookupSession. The lookup runs only after onDictionaryLoaded sets dataReady; until then
 * refreshSearch only sets syncPending. Programmatic edits clear listenForTextChanges, queries wait
 * in pendingText until onCreateOptionsMenu creates the search view, and the Term is saved and
 * restored as an encoded "QUERY_BLOB".
 */
package com.melnofen.akebifree.activities.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import app.backup.CharClasses;
import app.handwriting.RomajiBuffer;
import app.handwriting.ServiceProvider;
import app.ui.view.TextLocale;
import app.tutorial.SearchTutorial;
import app.ui.SharedHolders;
import app.ui.ViewHelper;
import app.dict.loader.DictionarySession;
import app.drops.FeedbackSync;
import app.lookup.LookupSession;
import app.lookup.QueryChar;
import app.lookup.ResultSource;
import app.lookup.Term;
import app.ui.model.Selection;
import search.bundle.Serializer;
import app.settings.KeyboardPolicy;
import app.settings.PrefStore;
import app.prefs.store.Prefs;
import app.util.AppUtils;
import app.util.ViewUtils;
import app.util.compat.ClipboardUtil;

import com.melnofen.akebifree.activities.BaseActivity2;
import com.melnofen.akebifree.activities.LoadMode;
import com.melnofen.akebifree.activities.wordview.WordListActivity;
import com.melnofen.akebifree.views.HandwritingView;
import com.melnofen.akebifree.views.drag.Draggable;
import com.melnofen.akebifree.views.holo.AkebiSearchView;
import com.melnofen.akebifree.views.holo.LoadingOverlay;
import com.melnofen.akebifree.views.holo.ReplacerTextView;
import com.melnofen.akebifree.views.holo.tabs.AnimatedTabs;
import com.melnofen.akebifree.views.holo.tabs.Tab;
import com.melnofen.akebifree.views.holo.tabs.TabDragItem;
import com.melnofen.akebifree.views.holo.tabs.TabItemListener;
import com.melnofen.akebifree.views.holo.tabs.TabMarker;
import com.melnofen.akebifree.views.radicals.RadicalsView;
import com.melnofen.akebimodel.swig.Document2;
import com.melnofen.akebimodel.swig.LayoutList;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * Search input activity and display controller for displaying search results.
 */
public class SearchActivity extends WordListActivity {

  /**
   * A listener that can be used to know when the query string has changed.
   */
  public interface QueryListener {
    /**
     * Called from submitQuery with the Term's text, which is trimmed and lowercased when case is
     * ignored, just before the new lookup starts.
     */
    void onQueryChanged(String query);
  }

  /**
   * A listener that can be used to know when the selected tab has changed.
   */
  public interface TabSelectionListener {
    /**
     * Called from tabSelectionCallback before the input view for the newly selected tab is shown.
     */
    void onTabSelected(Tab tab, int index);
  }

  /**
   * Holds the handwriting view, radicals view and search box; tabSelectionCallback shows the one
   * belonging to the selected tab, and the lifecycle methods pause and resume it.
   */
  private SearchInputController views;
  /**
   * Receives results as the listener of each LookupSession built in submitQuery, and is told when
   * a search starts or its results must be cleared.
   */
  private SearchResultsController controller;

  private AkebiSearchView searchView = null;
  private AnimatedTabs tabs = null;
  /**
   * The "+" tab created in onCreate. Code that counts segment tabs uses getTabCount() - 1, which
   * relies on this tab staying last.
   */
  private Tab addTab = null;

  /**
   * Text watcher on the query view; it splits the text into segments and reports changed index
   * ranges to resultsRangeListener.
   */
  private RomajiBuffer resultsHandler = null;
  /**
   * A term whose radical selections must be copied onto tabs once the next range change has
   * rebuilt them; resultsRangeListener consumes it and sets it back to null.
   */
  private Term pendingQuery;
  /**
   * Text waiting for the search view to exist; null when nothing is pending.
   */
  private String pendingText;

  private boolean firstQueryDone;

  //Set when a query is applied programmatically so that the search view loses focus once results arrive.
  private boolean ignoreFocusClear = false;

  /**
   * Set when text is typed into an empty query; shouldShowKeyboard reads it and resets it.
   */
  private boolean keyboardUsedPreviously = false;
  /**
   * Turned off around replaceText, appendText and insertText, so range changes caused by those
   * edits skip resetTabs and the keyboard-use check.
   */
  private boolean listenForTextChanges = true;

  /**
   * Decides whether the keyboard reopens after the close button clears the query, following the
   * keyboardPopupClear preference. It returns false when no preference store is available. With
   * IfKeyboardUsedPreviously the flag is consumed, so a second clear without typing in between
   * returns false.
   */
  private boolean shouldShowKeyboard() {
    final PrefStore storage = ServiceProvider.getLogger(this);
    if(storage == null)
      return false;

    final KeyboardPolicy policy = storage.get(Prefs.keyboardPopupClear);
    final boolean ret;
    switch(policy){
      case Always:
        ret = true;
        break;
      case Never:
        ret = false;
        break;
      case IfKeyboardUsedPreviously:
        ret = keyboardUsedPreviously;
        keyboardUsedPreviously = false;
        break;
      default:
        ret = false;
    }
    return ret;
  }

  private boolean isAutoFocusEnabled() {
    // The startKeyboard preference decides whether onCreateOptionsMenu focuses the search view.
    return ServiceProvider.provider.query(SearchActivity.this, Prefs.startKeyboard).booleanValue();
  }

  private void applyPendingText() {
    final SearchView searchView = this.searchView;
    if(searchView == null)
      return;

    // This may run before the menu has created searchView. pendingText is then kept, and
    // onCreateOptionsMenu applies it later. setQuery with true also submits the text.
    if(pendingText != null) {
      ignoreFocusClear = true;
      searchView.setQuery(pendingText, true);
      searchView.setIconified(false);

      // An empty pending text selects the first tab, so an input view stays shown after the query
      // is emptied.
      if(pendingText.length() == 0)
        selectTabIndex(0);
    }

    // Focus is cleared even when no text was pending, which is the case when onCreateOptionsMenu
    // calls this with nothing queued.
    searchView.clearFocus();
    // Reset so the same text is not submitted again on a later call.
    pendingText = null;
  }

  /**
   * Set through setQueryListener and setTabSelectionListener; both may be null and are checked
   * before each call.
   */
  QueryListener queryListener;
  TabSelectionListener tabSelectionListener;

  /**
   * Set on the UI thread by onDictionaryLoaded. While it is false, refreshSearch only records
   * syncPending, and the query is submitted once loading finishes.
   */
  private boolean dataReady = false;
  private boolean syncPending = false;

  /**
   * Forwards selection changes to tabSelectionListener and the input controller. A selection
   * request on a segment tab starts a drag of that tab.
   */
  private AnimatedTabs.TabSelectionListener tabSelectionCallback = new AnimatedTabs.TabSelectionListener(){

    @Override
    public void onTabSelected(AnimatedTabs tabs, int selectionIndex) {
      if(tabSelectionListener != null) {
        tabSelectionListener.onTabSelected(tabs.getTab(selectionIndex), selectionIndex);
      }

      //Shows the input view for the newly selected tab (or none).
      views.showTab(selectionIndex < 0 ? null : tabs.getTab(selectionIndex));
    }

    @Override
    public boolean onTabSelectRequested(AnimatedTabs tabs, int selectionIndex) {
      Tab tab = tabs.getTab(selectionIndex);

      if(tab == addTab)
        return false;

      final SearchState state = (SearchState) tab.getData();
      final TabDragItem dragItem = tab.toDragItem();

      dragItem.setListener(new TabItemListener(){
        @Override
        public void onItemChanged(Draggable item) {
          searchView.setEnabled(true);

          // Puts the removed input back at its old start, which makes the buffer rebuild the tabs
          // from that offset.
          insertText(state.queryItem.getStart(), state.queryItem.getInput());

          Tab newTab = tabs.getTab(selectionIndex);
          SearchState s1 = state;

          SearchState s2 = (SearchState) newTab.getData();
          // The dragged state keeps its radical selection but takes the segment now found at the
          // original index, because reinserting the text produced fresh segment objects.
          s1.queryItem = s2.queryItem;

          newTab.setData(s1);
          updateTab(newTab);
        }
      });

      dragItem.setDropTarget(new TabMarker() {});
      getDragDropLayer().setDragging(dragItem);

      // Removing the text collapses the segment, and resultsRangeListener then removes or replaces
      // the tab. Because replaceText clears listenForTextChanges, this does not call resetTabs.
      replaceText(state.queryItem.getStart(), state.queryItem.getEnd(), "");
      // Keeps typing out of the query while a tab is being dragged; the drag item's listener
      // enables it again.
      searchView.setEnabled(false);
      return true;
    }
  };

  private AnimatedTabs.TabDropHandler tabDropListener = new AnimatedTabs.TabDropHandler() {
    @Override
    public boolean canDragFrom(int selectionIndex) {
      // An index past the tab count throws. The count itself is accepted but answers false.
      if (selectionIndex > tabs.getTabCount())
        throw new RuntimeException();

      //Can't touch final tab
      return selectionIndex != tabs.getTabCount();
    }

    @Override
    public boolean canDropOn(Draggable d, int dropTargetIndex) {
      return d instanceof TabDragItem;
    }

    @Override
    public void onDrop(Draggable droppedItem, int dropTargetIndex) {
      if(droppedItem == null)
        throw new IllegalArgumentException();

      // Dropping on the add tab or past it appends the text at the end of the query. Otherwise it
      // goes in at the start of the target segment. For example, with segments "a","b","c" and the
      // add tab (four tabs), index 3 inserts at offset 3, and index 1 inserts at the start of "b".
      int insertIndex = dropTargetIndex >= tabs.getTabCount() - 1 ?
          searchView.getQuery().length() :
          ((SearchState)tabs.getTab(dropTargetIndex).getData()).queryItem.getStart();

      final SearchState droppedState = (SearchState) ((TabDragItem) droppedItem).getData();

      if(droppedState == null)
        throw new RuntimeException();

      // Inserting the text re-segments the query before the target tab's state is read below, so
      // the target then holds the fresh segment.
      insertText(insertIndex, droppedState.queryItem.getInput());

      //The dropped state takes over the query item of the drop target tab.
      final Tab dropTabTarget = tabs.getTab(dropTargetIndex);
      droppedState.queryItem = ((SearchState) dropTabTarget.getData()).queryItem;

      dropTabTarget.setData(droppedState);
      updateTab(dropTabTarget);
    }
  };

  private RomajiBuffer.ChangeListener resultsRangeListener = new RomajiBuffer.ChangeListener() {
    // The range is given as start plus segment counts. The first min(oldEnd, newEnd) tabs from
    // start are replaced, the extra old ones are hidden, and the extra new ones are added. For
    // example, start 0, oldEnd 1, newEnd 4 replaces tab 0 and adds tabs 1 to 3. Start 2, oldEnd 3,
    // newEnd 1 replaces tab 2 and hides two tabs at index 3.
    @Override
    public void onRangeChanged(int start, int oldEnd, int newEnd) {
      final int smallerRangeLen = Math.min(oldEnd, newEnd);

      for (int i = 0; i < smallerRangeLen; i++) {
        final RomajiBuffer.Segment segment = resultsHandler.getSegment(start + i);
        final Tab replacementTab = tabs.replaceTab(start + i, "");

        // A fresh SearchState drops any radicals the old tab had selected; pendingQuery below can
        // restore them.
        replacementTab.setData(new SearchState(segment));
        updateTab(replacementTab);
      }

      final int hideRange = (oldEnd - smallerRangeLen);
      for (int i = 0; i < hideRange; i++) {
        // The index stays the same on each pass, so every hide targets the position just past the
        // replaced overlap.
        tabs.hideTab(start + smallerRangeLen);
      }

      final int showRange = (newEnd - smallerRangeLen);
      for (int i = 0; i < showRange; i++) {
        final RomajiBuffer.Segment segment = resultsHandler.getSegment(start + smallerRangeLen + i);
        final Tab createdTab = tabs.addTab(start + smallerRangeLen + i, "");

        createdTab.setData(new SearchState(segment));
        updateTab(createdTab);
      }

      if (listenForTextChanges) {
        // Only typing stops the tabs; programmatic edits keep them running.
        resetTabs();

        //Text typed into an empty query counts as keyboard use.
        if (!keyboardUsedPreviously && start == 0 && oldEnd == 0 && newEnd > 0 && resultsHandler.length() == newEnd) {
          keyboardUsedPreviously = true;
        }
      }

      //Once the tabs have been updated now we can match against the new query.
      if (pendingQuery != null) {
        tabsMatchQuery(pendingQuery);
        pendingQuery = null;
      }

      // Runs on every range change, including those caused by programmatic edits.
      refreshSearch();
    }
  };

  /**
   * Clears the search view focus once results arrive for a query that was set programmatically.
   */
  public void onResultsChanged(ArrayList<ResultSource> ignored) {
    if(ignoreFocusClear) {
      ignoreFocusClear = false;
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if(searchView != null)
            searchView.clearFocus();
        }
      });
    }
  }

  /**
   * The controller is told a search started each time. The lookup itself is deferred through
   * syncPending until the dictionary session is ready.
   */
  void refreshSearch() {
    controller.startSearch();
    if(dataReady) {
      submitQuery();
    } else {
      syncPending = true;
    }
  }

  /**
   * Precondition: the dictionary session must exist, which dataReady guarantees for calls from
   * refreshSearch and onDictionaryLoaded; otherwise an AssertionError is thrown.
   */
  void submitQuery() {
    final DictionarySession state = ServiceProvider.provider.getSession(this);
    if(state == null) {
      throw new AssertionError();
    }

    // The first call has no earlier lookup to cancel.
    // Starting the new lookup below drops the previous one's tasks.
    if(firstQueryDone) {
    } else {
      firstQueryDone = true;
    }

    final Term query = buildQuery();
    // No tokens means there is nothing to look up, so the shared holder is given no lookup and the
    // results are cleared.
    if(query == null){
      SharedHolders.primary.startFor(null);
      controller.clearResults();
      return;
    }

    // Queries containing any unknown character are counted in the usage stats.
    if(query.hasUnknownChar())
      ServiceProvider.provider.getStats().onPartialMaskSearch();

    // The controller's display limit is passed to the session, and the controller receives its
    // results.
    final LookupSession lookup = new LookupSession(state, query, controller.hasDisplayLimit());
    lookup.setListener(controller);

    if(queryListener != null) {
      queryListener.onQueryChanged(query.text);
    }

    // Starting the new lookup replaces whatever lookup the shared holder was running.
    SharedHolders.primary.startFor(lookup);
  }

  /**
   * Sizes the handwriting and radicals views from the content area. With dp equal to px, height
   * 1000 and tabs 48 give 1000-64-96=840, clamped to 500. A width of 400 gives min(368,500)=368.
   * Because 368 < 500, the radicals height becomes max(200,368)=368, and the handwriting view is
   * 368 by 368.
   */
  protected void layoutResults() {
    int tabsHeight = tabs.getHeight();
    int desired = ViewUtils.dpToPx(500f, this);
    int min = ViewUtils.dpToPx(200f, this);

    final int pad = ViewUtils.dpToPx(64f, this);
    final int halfMin = ViewUtils.dpToPx(32f, this);
    int wantedSize = q_height() - pad - tabsHeight * 2;

    //Clamp between the minimum and the desired size.
    wantedSize = Math.max(min, Math.min(desired, wantedSize));

    //The handwriting view is square and must fit within the width.
    int implicitRadicalWidth = Math.min(getContentView().getWidth() - halfMin, wantedSize);

    int radicalsHeight = wantedSize;
    if(implicitRadicalWidth < wantedSize) {
      // The radicals view never drops below the minimum height, even when the width limits the
      // handwriting view further.
      radicalsHeight = Math.max(min, implicitRadicalWidth);
    }

    ViewUtils.setViewSize(views.handwritingView, implicitRadicalWidth, implicitRadicalWidth);

    views.radicalsView.setLegacyMinimumWidth(getContentView().getWidth());
    ViewUtils.setViewSize(views.radicalsView, -1, radicalsHeight);
  }

  private int q_height() {
    return getContentView().getHeight();
  }

  /**
   * Layout changes are handled 1 ms later through the handler, so view sizes are changed after the
   * current layout callback returns rather than inside it.
   */
  protected void setupLayoutListener() {
    getPenetratingView().setOnLegacyLayoutChangeListener(new ViewHelper.ViewAction() {
      @Override
      public void apply(final View v) {
        SearchActivity.this.handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            layoutResults();
          }
        }, 1);
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Order matters here. The handler must exist before the layout listener posts to it. The add
    // tab must exist before the buffer reports ranges. views must exist before selectTabIndex
    // fires tabSelectionCallback. The saved or intent query is restored last, and because
    // searchView is still null it stays pending until onCreateOptionsMenu.
    super.onCreate(savedInstanceState);
    LinearLayout preResults = (LinearLayout) findViewById(com.melnofen.akebifree.R.id.word_list_activity_pre_results);
    getLayoutInflater().inflate(com.melnofen.akebifree.R.layout.holo_search_top, preResults);
    new LoadingOverlay(this, preResults, getResources().getColor(com.melnofen.akebifree.R.color.cyan_accent_colour));

    handler = new Handler();

    // The "tut" extra decides whether the tutorial overlay is visible.
    layoutHelper.setVisible(getIntent().getBooleanExtra("tut", false));
    layoutHelper.onStepChanged(new SearchTutorial(layoutHelper, this));

    getSupportActionBar().setTitle(getResources().getString(com.melnofen.akebifree.R.string.search));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    tabs = (AnimatedTabs) findViewById(com.melnofen.akebifree.R.id.search_character_tabs);
    tabs.setOnTabSelectionChangeListener(tabSelectionCallback);
    tabs.setDropHandler(tabDropListener);

    addTab = tabs.addTab(0, "+");
    addTab.setTargetWidth(ViewUtils.dpToPx(48f, this));

    updateTab(addTab);
    // The buffer is the TextWatcher added to the query view in onCreateOptionsMenu. It reports
    // changed segment ranges to resultsRangeListener.
    resultsHandler = new RomajiBuffer(resultsRangeListener, shouldLowerCase());

    getDragDropLayer().addHoleGroup(tabs);
    views = new SearchInputController(this);
    controller = new SearchResultsController(this);

    setupLayoutListener();
    selectTabIndex(0);
    tabs.start();

    FeedbackSync.syncUsage(getApplicationContext(), ServiceProvider.provider);

    restoreReference(savedInstanceState);
  }

  /**
   * A missing blob means a fresh start, so the launching intent is handled. An empty blob is what
   * onSaveInstanceState writes when there was no query, so nothing is restored. Any other blob is
   * decoded and applied, and firstQueryDone is reset.
   */
  private void restoreReference(Bundle savedInstanceState){
    if (savedInstanceState != null) {
      byte packedState[] = savedInstanceState.getByteArray("QUERY_BLOB");
      if (packedState == null)
        handleIntent(getIntent());
      else if (packedState.length == 0) {
        //An empty blob means there was no query to restore.
      } else {
        loadQueryBlob(packedState);
        firstQueryDone = false;
      }

    } else {
      handleIntent(getIntent());
    }
  }

  /**
   * The term is stored before the text is applied, because applying the text triggers the range
   * change that consumes pendingQuery.
   */
  private void setPendingQuery(String queryText, Term queryInfo) {
    this.pendingQuery = queryInfo;
    this.pendingText = queryText;
    applyPendingText();
  }

  private void loadQueryBlob(byte[] blob) {
    // Decodes the blob written by onSaveInstanceState, or passed in an intent, back into a Term.
    Term queryInfo = Serializer.decode(blob, Term.READER);
    applyQueryResult(queryInfo);
  }

  /**
   * Compares the tabs in the search activity with the given query term and copies the
   * selected radicals of single unknown characters onto the matching tabs.
   *
   * @param data Query term restored from the saved instance state
   */
  private boolean tabsMatchQuery(Term data) {
    // Walks the segment tabs and the term's chars side by side. One tab may consume several Known
    // chars, and a MultiUnknown char consumes count tabs. Only SingleUnknown chars change a tab,
    // by copying their radical indices.
    int tabsLen = tabs.getTabCount() - 1;

    int dataIndex = 0;
    int tabIndex = 0;

    //Compare up until the add tab (don't want to compare the contents of this tab
    // except for the fact it's an add tab).
    while(tabIndex < tabsLen && dataIndex < data.chars.length) {

      QueryChar qc = data.chars[dataIndex];
      switch(qc.type) {
        case Known:
          SearchState tabState = (SearchState) tabs.getTab(tabIndex).getData();
          String output =  tabState.queryItem.getOutput();

          // A known term char cannot sit on a tab that shows a wildcard.
          if(isMultiUnknownSymbols(output) || isSingleUnknownSymbols(output))
            return false;

          // Each character of the tab's output must match one Known char. A surrogate pair counts
          // as one char whose text is two units long, so an output of two ordinary letters
          // consumes two Known entries.
          for(int i = 0; i < output.length();) {
            if(dataIndex >= data.chars.length)
              return false;

            qc = data.chars[dataIndex];

            if(qc.type != QueryChar.QueryCharType.Known || qc.text == null)
              return false;

            char chA = output.charAt(i);
            if(Character.isHighSurrogate(chA) && (i+1) < output.length() && Character.isLowSurrogate(output.charAt(i+1))) {
              char chB = output.charAt(i+1);

              if(qc.text.length() != 2 || qc.text.charAt(0) != chA || qc.text.charAt(1) != chB) {
                return false;
              }

              //Have to increment an extra time
              i += 2;
            } else {
              if(qc.text.length() != 1 || qc.text.charAt(0) != chA) {
                return false;
              }

              ++i;
            }

            ++dataIndex;
          }

          ++tabIndex;

          break;
        case SingleUnknown:
          tabState = (SearchState) tabs.getTab(tabIndex).getData();
          output = tabState.queryItem.getOutput();

          if(!isSingleUnknownSymbols(output)) {
            return false;
          } else {
            // Restores the radicals selected when the term was saved and refreshes the tab title
            // to list them.
            tabState.selectedRadicals = qc.indices;
            updateTab(tabs.getTab(tabIndex));
          }

          ++tabIndex;
          ++dataIndex;

          break;
        case MultiUnknown:
          if(qc.count == 0) {
            //invalid no unknown chars
            return false;
          }

          // The count must leave the following tabs inside the segment range, otherwise matching
          // stops.
          if(tabIndex + qc.count >= tabsLen)
            return false;

          for(int i = 0; i < qc.count; ++i) {
            tabState = (SearchState) tabs.getTab(tabIndex).getData();
            output = tabState.queryItem.getOutput();

            if(!isMultiUnknownSymbols(output)) {
              return false;
            }
            ++tabIndex;
          }

          ++dataIndex;
          break;
      }
    }

    return false;
  }

  /**
   * Turns the segment tabs into tokens in order. Runs of multi-unknown symbols collapse only
   * within one tab's output, so two adjacent tabs each holding one symbol produce two tokens of
   * count 1.
   */
  private QueryChar[] buildQueryTokens(AnimatedTabs tabs) {
    int len = tabs.getTabCount() - 1;
    ArrayList<QueryChar> chars = new ArrayList<>();

    for(int i = 0; i < len; ++i) {
      SearchState state = (SearchState) tabs.getTab(i).getData();
      String inputText = state.queryItem.getOutput();

      int t = inputText.length();
      for(int k = 0; k < t; ++k) {
        QueryChar qc = null;
        char ch = inputText.charAt(k);
        // Zero stands for "no next char" at the end of the output, and it is not a low surrogate.
        char nextChar = (k + 1) < t ? inputText.charAt(k + 1) : 0;

        //Surrogate pair
        if(Character.isHighSurrogate(ch) && Character.isLowSurrogate(nextChar)) {
          qc = new QueryChar(inputText.substring(k, k + 2));

          ++k; //Skip the low surrogate

          //Is a single/multi unknown char.
        } else if(isSingleUnknownChar(ch)) {
          // The token carries the tab's selected radicals, which may be null when none were
          // chosen.
          qc = new QueryChar(state.selectedRadicals);
        } else if(isMultiUnknownChar(ch)) {
          // A run of multi unknown chars collapses into one token. Its count is the number of
          // chars in the run, so a run of three gives a count of 3.
          int count = 1;

          while((k + 1) < t && isMultiUnknownChar(inputText.charAt(k + 1))) {
            ++count;
            ++k;
          }

          qc = new QueryChar(count);
        } else if(Character.isWhitespace(ch) || Character.isHighSurrogate(ch) || Character.isLowSurrogate(nextChar)) {
          //Whitespace and unpaired surrogates are skipped
        } else {
          final String slice = inputText.substring(k, k + 1);
          qc = new QueryChar(slice);
        }

        if(qc != null)
          chars.add(qc);
      }
    }

    QueryChar[] arr = new QueryChar[chars.size()];
    chars.toArray(arr);
    return arr;
  }

  /**
   * Returns null when the tabs yield no tokens. Otherwise the Term pairs the tokens with the
   * trimmed query text, lowercased when the ignoreSearchCase preference is on.
   */
  Term buildQuery() {
    QueryChar[] charValues = buildQueryTokens(tabs);

    if(charValues.length == 0)
      return null;

    String text = searchView.getQuery().toString().trim();
    if(shouldLowerCase())
      text = text.toLowerCase();
    return new Term(charValues, text);
  }

  /**
   * Sets the query text together with the term the tabs are matched against.
   */
  private void applyQueryResult(Term data) {
    setPendingQuery(data.text, data);
  }

  /**
   * Clearing the whole text goes through setText; any other change edits the Editable in place.
   * Either way listenForTextChanges is off during the edit.
   */
  private void replaceText(int start, int end, CharSequence obj) {
    listenForTextChanges = false;

    final AutoCompleteTextView textView = searchView.getQueryTextView();
    final Editable editable = textView.getEditableText();

    if (start == 0 && end == editable.length() && (obj == null || obj.length() == 0))
      textView.setText("");
    else
      editable.replace(start, end, obj);

    listenForTextChanges = true;
  }

  /**
   * Used when typing into the add tab; the new text becomes new segments at the end.
   */
  private void appendText(CharSequence value) {
    listenForTextChanges = false;
    searchView.getQueryTextView().getEditableText().append(value);
    listenForTextChanges = true;
  }

  /**
   * Used to put dragged text back into the query without the edit counting as typing.
   */
  private void insertText(int start, CharSequence value) {
    listenForTextChanges = false;
    searchView.getQueryTextView().getEditableText().insert(start, value);
    listenForTextChanges = true;
  }

  @Override
  public LoadMode getLoadMode() {
    return LoadMode.Async;
  }

  /**
   * Handles queries from external applications.
   */
  private void handleIntent(Intent intent) {
    String action = intent.getAction();
    String type = intent.getType();

    if (action != null && action.equals(Intent.ACTION_SEND) && type != null && type.equals("text/plain")) {
      setQueryText(intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    if (action != null && action.equals(Intent.ACTION_PROCESS_TEXT) && type != null && type.equals("text/plain")) {
      setQueryText(intent.getStringExtra(Intent.EXTRA_PROCESS_TEXT));
    } else {
      String inputText = intent.getStringExtra("QUERY");

      if (inputText != null && inputText.length() != 0) {
        setQueryText(inputText);
      } else {
        byte[] packedTerm = intent.getByteArrayExtra("QUERY_BLOB");
        if (packedTerm != null) {
          loadQueryBlob(packedTerm);
        }
      }
    }
  }

  /**
   * The clipboard text is captured in onPause and compared in onResume, so only text copied while
   * the activity was away is auto-pasted.
   */
  boolean wasPaused = false;
  String lastClipboardText = null;

  private void setQueryText(String text) {
    setPendingQuery(text, null);
  }

  /**
   * Text containing a scheme separator is treated as a link and is not auto-pasted.
   */
  private boolean isPlainText(String text) {
    return !text.contains("://");
  }

  public HandwritingView getHandwritingView() {
    return views.handwritingView;
  }

  public String getFirstCharacter() {
    // Returns the first configured multi-unknown symbol, or an empty string when none is
    // configured.
    String c = ServiceProvider.provider.query(this, Prefs.multiUnknownSymbols);
    return c.length() == 0 ? "" : c.charAt(0) + "";
  }

  Tab getAddTab() {
    return addTab;
  }

  /**
   * The returned array leaves out the add tab.
   */
  public SearchState[] getTabEntries() {
    int len = tabs.getTabCount() - 1;
    SearchState[] states = new SearchState[len];

    for(int i = 0; i < len; ++i) {
      states[i] = (SearchState) tabs.getTab(i).getData();
    }

    return states;
  }

  public RadicalsView getRadicalsView() {
    return views.radicalsView;
  }

  public ReplacerTextView getCharacterView() {
    return views.searchBox;
  }

  public int getSelectionIndex() {
    return tabs.getSelectionIndex();
  }

  public AnimatedTabs getTabs() {
    return tabs;
  }

  public boolean shouldLowerCase() {
    return ServiceProvider.provider.query(this, Prefs.ignoreSearchCase).booleanValue();
  }

  Tab getSelectedTab() {
    // A negative index means no tab is selected.
    int index = tabs.getSelectionIndex();
    if(index < 0)
      return null;

    return tabs.getTab(index);
  }

  public void resetTabs() {
    // onCreate and typeText start the tabs again with tabs.start().
    tabs.stop();
  }

  @Override
  public void onDictionaryLoaded(DictionarySession state) {
    // The flags are changed on the UI thread, so they are read and written on the same thread as
    // in refreshSearch.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        dataReady = true;
        if(syncPending)
          submitQuery();
      }
    });
  }

  public void setQueryListener(QueryListener queryListener) {
    this.queryListener = queryListener;
  }

  public void setTabSelectionListener(TabSelectionListener tabSelectionListener) {
    this.tabSelectionListener = tabSelectionListener;
  }

  public void setReplaceListener(ReplacerTextView.OnReplaceListener listener) {
    this.views.setKanjiListener(listener);
  }

  /**
   * Sets a tab's title and colours. The add tab shows "+". A single-unknown tab shows its radicals
   * as "(a, b)", or "?" when none are selected. A multi-unknown tab shows "*". Any other segment
   * shows its own text in grey.
   */
  void updateTab(Tab tab) {
    int colorRet;
    int colorDarkRet;
    String title = "+";
    SearchState state = ((SearchState)tab.getData());

    int selectedColor = getResources().getColor(com.melnofen.akebifree.R.color.cyan_accent_colour);
    int selectedColorDark = AppUtils.blendOpaque(getResources().getColor(com.melnofen.akebifree.R.color.cyan_accent_colour_dark), 0x40000000);

    int emptyColor = getResources().getColor(com.melnofen.akebifree.R.color.grey_accent_colour);
    int emptyColorDark = AppUtils.blendOpaque(getResources().getColor(com.melnofen.akebifree.R.color.grey_accent_colour_dark), 0x40000000);

    if(tab == addTab){
      colorRet = selectedColor;
      colorDarkRet = selectedColorDark;
      title = "+";
    } else if(isSingleUnknownSymbols(state.queryItem.getOutput())) {
      colorRet = selectedColor;
      colorDarkRet = selectedColorDark;

      if(state.selectedRadicals != null && state.selectedRadicals.length > 0){
        StringBuilder builder = new StringBuilder(state.selectedRadicals.length * 3);
        builder.append("(");

        Document2 model = ServiceProvider.getWordLookup(this);
        // Without a word lookup model the radical names are skipped and the title stays "()".
        if(model != null){
          LayoutList layout = model.getLayouts();

          for(int i = 0; i < state.selectedRadicals.length; ++i){
            builder.append(layout.getItem(state.selectedRadicals[i]).getText());
            if(i != state.selectedRadicals.length - 1)
              builder.append(", ");
          }
        }

        builder.append(")");
        title = builder.toString();
      } else {
        title = "?";
      }

    } else if(isMultiUnknownSymbols(state.queryItem.getOutput())){
      colorRet = selectedColor;
      colorDarkRet = selectedColorDark;
      title = "*";

    } else { //Any other input text
      tab.setTitle(state.queryItem.getOutput());
      tab.setColour(emptyColor);
      tab.setDarkColour(emptyColorDark);
      return;
    }

    tab.setTitle(title);
    tab.setColour(colorRet);
    tab.setDarkColour(colorDarkRet);
  }

  public void setRadicalListener(RadicalsView.RadicalSelectListener listener) {
    views.setRadicalListener(listener);
  }

  /**
   * With the add tab selected the text is appended. Otherwise the text replaces the selected
   * segment, and that tab is selected again and the tabs restarted. The search is refreshed even
   * when no tab is selected.
   */
  void typeText(CharSequence value) {
    int selectionIndex = tabs.getSelectionIndex();

    if(selectionIndex != -1) {
      final Tab selected = tabs.getTab(selectionIndex);
      if (selected == addTab) {
        appendText(value);
      } else {
        final SearchState tabState = ((SearchState) selected.getData());
        replaceText(tabState.queryItem.getStart(), tabState.queryItem.getEnd(), value.toString());

        if (value.length() != 0 || selectionIndex < tabs.getTabCount()) {
          tabs.selectTab(selectionIndex, true);
          tabs.start();
        }
      }
    }

    //Refresh the search after the text change
    refreshSearch();
  }

  /**
   * Indices outside the tab range are ignored.
   */
  public void selectTabIndex(int selectionIndex) {
    if(selectionIndex >= 0 && selectionIndex < tabs.getTabCount())
      tabs.selectTab(selectionIndex, false);
  }

  public boolean isSingleUnknownChar(char c) {
    // A char matches when it appears anywhere in the singleUnknownSymbols preference.
    return ServiceProvider.provider.query(this, Prefs.singleUnknownSymbols).indexOf(c) != -1;
  }

  public boolean isSingleUnknownSymbols(String s) {
    // A string matches when it is any substring of the preference, so a run of several symbols can
    // also match.
    return ServiceProvider.provider.query(this, Prefs.singleUnknownSymbols).contains(s);
  }

  public boolean isMultiUnknownChar(char c) {
    return ServiceProvider.provider.query(this, Prefs.multiUnknownSymbols).indexOf(c) != -1;
  }

  public boolean isMultiUnknownSymbols(String s) {
    // Same substring rule as isSingleUnknownSymbols, applied to the multi-unknown preference.
    return ServiceProvider.provider.query(this, Prefs.multiUnknownSymbols).contains(s);
  }

  public boolean isWildcard(char c) {
    return isSingleUnknownChar(c) || isMultiUnknownChar(c);
  }

  /**
   * Neither a wildcard nor a kanji, nor half of a surrogate pair.
   */
  public boolean isPlainCharacter(char c) {
    return !isWildcard(c) && !CharClasses.isKanji(c) && !Character.isSurrogate(c);
  }

  public void insertSelection(Selection selection) {
    // Wraps the selection's display text in the first multi-unknown symbol on both sides, so with
    // "*" the query becomes "*text*". With no symbol configured the text is used alone.
    if(selection != null) {
      String c = getFirstCharacter();
      setQueryText(c + selection.getDisplayText() + c);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    getMenuInflater().inflate(com.melnofen.akebifree.R.menu.search_actionbar, menu);

    MenuItem searchItem = menu.findItem(com.melnofen.akebifree.R.id.search_ab_search);
    searchView = (AkebiSearchView) searchItem.getActionView();
    searchView.setIconified(false);

    // Stops the keyboard from opening full-screen extract editing.
    searchView.setImeOptions(searchView.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    SearchView.SearchAutoComplete queryView = searchView.getQueryTextView();
    queryView.addTextChangedListener(resultsHandler);
    TextLocale.setViewLocale(queryView);
    searchView.setQueryHint(getString(com.melnofen.akebifree.R.string.search_hint));

    searchView.setCloseButtonClickListener(new AkebiSearchView.CloseClickListener() {
      @Override
      public boolean onCloseClick() {
        if (TextUtils.isEmpty(queryView.getText())) {
          // Returning false for an empty query leaves the close click to the default handling.
          return false;
        }

        queryView.clearComposingText();

        // The clear goes through replaceText, so it neither resets the tabs nor counts as typing.
        replaceText(0, queryView.getText().length(), "");

        if (shouldShowKeyboard()) {
          queryView.requestFocus();
          searchView.setImeVisibility(true);
        } else {
          selectTabIndex(0);
        }

        return true;
      }
    });

    applyPendingText();

    if (isAutoFocusEnabled())
      searchView.requestFocus();
    else
      searchView.clearFocus();

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Shared menu items are handled by BaseActivity2 first; anything it does not handle goes to
    // the default.
    return BaseActivity2.handleMenuItem(this, item) ? true : super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Plays the slide-out animation when leaving with back.
    overridePendingTransition(com.melnofen.akebifree.R.anim.slide_in_from_left, com.melnofen.akebifree.R.anim.slide_out_to_right);
  }

  @Override
  protected void onPause() {
    views.pause();
    SharedHolders.primary.stop();

    controller.clearSelection();
    wasPaused = true;
    lastClipboardText = ClipboardUtil.getClipboardText(this);
    super.onPause();
  }

  @Override
  protected void onResume() {
    // With autoPaste on, new plain clipboard text becomes the query. A snackbar offers undo, which
    // restores the term captured before the paste, or an empty term when there was none.
    views.resume();

    if (wasPaused && ServiceProvider.provider.query(getApplicationContext(), Prefs.autoPaste).booleanValue()) {
      String text = ClipboardUtil.getClipboardText(this);
      if (text != null && !text.equals(lastClipboardText) && isPlainText(text)) {
        // Captured before the paste so undo can bring back the earlier tabs and radical
        // selections.
        Term previous = buildQuery();
        setQueryText(text);

        Snackbar s = Snackbar.make(getRootView(),
            com.melnofen.akebifree.R.string.search_autopasted,
            Snackbar.LENGTH_LONG);

        s.setAction(com.melnofen.akebifree.R.string.search_autopaste_undo, new View.OnClickListener() {
          @Override
          public void onClick(View ignored) {
            if (previous == null)
              applyQueryResult(new Term(""));
            else
              applyQueryResult(previous);
          }
        });

        s.show();
      }
    }

    wasPaused = true;
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onStart() {
    views.resume();
    super.onStart();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleIntent(intent);
  }

  @Override
  protected void onStop() {
    views.pause();
    SharedHolders.primary.stop();

    super.onStop();
  }

  @Override
  protected void onSaveInstanceState(Bundle out) {
    super.onSaveInstanceState(out);
    final Term queryInfo = buildQuery();
    if(queryInfo != null) {
      out.putByteArray("QUERY_BLOB", Serializer.encode(queryInfo));
    } else {
      out.putByteArray("QUERY_BLOB", new byte[0]);
    }
  }
}
