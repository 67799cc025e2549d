package com.melnofen.akebifree.activities.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import app.handwriting.ServiceProvider;
import app.lookup.QueryChar;
import app.ui.SharedHolders;
import app.ui.model.Selection;
import stubs.engine.StandInDataFile;

import com.melnofen.akebifree.views.drag.DragDropLayerView;
import com.melnofen.akebifree.views.drag.Draggable;
import com.melnofen.akebifree.views.holo.tabs.AnimatedTabs;
import com.melnofen.akebifree.views.results.ResultItem;
import com.melnofen.akebifree.views.results.ResultsView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

  @Before
  public void setUp() throws Exception {
    StandInDataFile.install();
    // the search screen's views animate every frame: frames come only as the clock moves, so idling ends
    ShadowChoreographer.setPaused(true);
  }

  @After
  public void tearDown() {
    // the shared lookup threads outlive the test: stopped, the next test starts fresh ones
    SharedHolders.primary.stop();
    ServiceProvider.provider.reset();
  }

  /** Starts the search screen and waits for the dictionary and the search view. */
  public static SearchActivity start(Intent intent) {
    SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    // 100 ms of looper time lets the posted setup steps run before the caller types.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    return activity;
  }

  /** Waits (bounded) for the screens' background work, moving the paused clock. */
  public static void idle() throws Exception {
    // 20 rounds of 25 ms real sleep and 50 ms looper time: about 0.5 s of real time and 1 s on the
    // looper. It never checks a condition.
    for (int i = 0; i < 20; i++) {
      Thread.sleep(25);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
  }

  public static SearchView.SearchAutoComplete queryView(View view) {
    // Depth-first search for the SearchView's inner text field; the first one found is returned,
    // or null if the tree has none.
    if (view instanceof SearchView.SearchAutoComplete) return (SearchView.SearchAutoComplete) view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        SearchView.SearchAutoComplete found = queryView(((ViewGroup) view).getChildAt(i));
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The selections of the result rows, after waiting (bounded) for the lookup to finish. */
  public static List<Selection> results(com.melnofen.akebifree.activities.wordview.WordListActivity activity) throws Exception {
    // the lookup runs on the search threads; old rows may show until the new ones come, so this waits 3 s
    for (long deadline = System.currentTimeMillis() + 3000; System.currentTimeMillis() < deadline; ) {
      // The loop has no exit condition, so every call waits the full 3 s, moving the looper 50 ms
      // per round.
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
    return rows(activity.getResultsView());
  }

  @SuppressWarnings("unchecked")
  private static List<Selection> rows(ResultsView view) throws Exception {
    List<Selection> out = new ArrayList<>();
    for (String name : new String[] {"items", "pendingItems"}) {
      Field f = ResultsView.class.getDeclaredField(name);
      f.setAccessible(true);
      for (ResultItem item : (List<ResultItem>) f.get(view)) {
        if (item.getTag() instanceof Selection) out.add((Selection) item.getTag());
      }
    }
    return out;
  }

  public static List<String> texts(List<Selection> results) {
    List<String> out = new ArrayList<>();
    for (Selection s : results) out.add(s.getDisplayText());
    return out;
  }

  public static String shownText(View view) {
    StringBuilder out = new StringBuilder();
    // Collects only visible TextViews, each followed by a newline. A group's children are walked
    // even when the group itself is hidden.
    if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.append(((TextView) view).getText()).append('\n');
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(shownText(((ViewGroup) view).getChildAt(i)));
    }
    return out.toString();
  }

  /** Searches text and opens the result shown as word. */
  public static SearchActivity open(String text, String word) throws Exception {
    SearchActivity activity = start(new Intent());
    queryView(activity.getWindow().getDecorView()).setText(text);
    // Taps the first row whose display text equals word, through the results view's click
    // listener. If none matches, nothing opens, and the idle below still runs.
    for (Selection s : results(activity)) {
      if (s.getDisplayText().equals(word)) {
        activity.getResultsView().getResultClickListener().onResultClick(s);
        break;
      }
    }
    // 200 ms of looper time lets the word view fill.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    return activity;
  }

  public static List<String> search(SearchActivity activity, String text) throws Exception {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    queryView(activity.getWindow().getDecorView()).setText(text);
    return texts(results(activity));
  }

  @Test
  public void typingAWordShowsItsEntry() throws Exception {
    SearchActivity activity = start(new Intent());
    assertTrue(search(activity, "taberu").contains("食べる"));
    assertTrue(search(activity, "たべる").contains("食べる"));
    assertTrue(search(activity, "日本").contains("日本語"));
    assertTrue(search(activity, "water").contains("水"));
    // a conjugated form finds its dictionary form
    assertTrue(search(activity, "nonda").contains("飲む"));
    // a word not in the file shows nothing
    assertEquals(0, search(activity, "sakana").size());
  }

  /**
   * w60dp gives a screen only 60 dp wide.
   */
  @Test
  @Config(qualifiers = "w60dp")
  public void aQueryTypedALetterAtATimeShowsEveryRowOfItsSearch() throws Exception {
    // a narrow screen: the "Starts with" group fills more than its rows while the search runs
    SearchActivity activity = start(new Intent());
    SearchView.SearchAutoComplete query = queryView(activity.getWindow().getDecorView());
    // "t" and then "ta", 50 ms of looper time apart, so the second search can start while the
    // first is still running.
    query.setText("t");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    query.append("a");
    // The rows read after the second letter, from items followed by pendingItems.
    List<String> typed = texts(results(activity));
    // "Starts with" holds all three, in the lookup's order, before the reading's 高い
    assertEquals(java.util.Arrays.asList("食べ物", "高い", "食べる", "高い"), typed);
  }

  @Test
  public void tappingAResultShowsItsSenses() throws Exception {
    // Waits for the rows of takai, then taps 高い.
    SearchActivity activity = open("takai", "高い");
    String word = shownText(activity.getWordViewDock().getWordView());
    assertTrue(word, word.contains("expensive"));
    assertTrue(word, word.contains("たかい"));
  }

  @Test
  public void textSentFromAnotherAppIsSearched() throws Exception {
    // A plain-text ACTION_SEND carrying 本 both starts a search and fills the query box.
    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "本");
    SearchActivity activity = start(send);
    List<String> shown = texts(results(activity));
    assertTrue(shown.toString(), shown.contains("本"));
    assertEquals("本", queryView(activity.getWindow().getDecorView()).getText().toString());
  }

  @Test
  public void aWildcardKeepsItsPlaceInTheQuery() throws Exception {
    SearchActivity activity = start(new Intent());
    search(activity, "mizu*");
    // buildQuery's chars are turned back into display text: the romaji becomes kana, and the *
    // keeps its place at the end.
    assertEquals("みず*", QueryChar.toDisplayText(activity.buildQuery().chars));
  }

  @Test
  public void theQuerySurvivesARestart() throws Exception {
    ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup();
    search(controller.get(), "mizu");
    Bundle saved = new Bundle();
    // The first instance goes through its full teardown, with the state saved between stop and
    // destroy; a new instance is then set up from that bundle.
    controller.pause().stop().saveInstanceState(saved).destroy();
    SearchActivity restarted = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup(saved).get();
    List<String> shown = texts(results(restarted));
    assertEquals("mizu", queryView(restarted.getWindow().getDecorView()).getText().toString());
    assertTrue(shown.contains("水"));
  }

  @Test
  public void clipboardTextIsPastedWithAnUndo() throws Exception {
    ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup();
    search(controller.get(), "mizu");
    // The clipboard changes while the screen is paused. On resume, the screen searches the pasted
    // 本 and offers an undo in a snackbar.
    controller.pause();
    ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
    clipboard.setPrimaryClip(ClipData.newPlainText("", "本"));
    controller.resume();
    SearchActivity activity = controller.get();
    assertTrue(texts(results(activity)).contains("本"));

    // The snackbar's action view is found by the Material library's id. Clicking it restores mizu
    // and its results.
    View action = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
    assertNotNull(action);
    action.performClick();
    assertEquals("mizu", queryView(activity.getWindow().getDecorView()).getText().toString());
    assertTrue(texts(results(activity)).contains("水"));
  }

  @Test
  public void aDraggedTabMovesItsTextInTheQuery() throws Exception {
    SearchActivity activity = start(new Intent());
    search(activity, "mizu");
    AnimatedTabs tabs = activity.getTabs();
    // Three tabs: the two kana of みず, then the add tab, whose slot the drop below uses.
    assertEquals(3, tabs.getTabCount());
    // the tabs grow to their widths as they are drawn, frame by frame (Robolectric draws nothing itself)
    Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, tabs.getWidth()), Math.max(1, tabs.getHeight()), Bitmap.Config.ARGB_8888));
    // 60 frames of 16 ms, each one drawn: about one second of animation.
    for (int i = 0; i < 60; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      tabs.draw(canvas);
    }
    // a long press on the first tab (み) starts dragging it
    tabs.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 2, 2, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
    DragDropLayerView layer = activity.getDragDropLayer();
    Draggable dragged = layer.getDragging();
    assertNotNull(dragged);
    // With み dragged out, only ず is left in the query, shown as zu.
    assertEquals("zu", queryView(activity.getWindow().getDecorView()).getText().toString());
    // dropped on the add tab's slot, as the layer does on lifting over it
    tabs.getHoleCount();
    // The drop goes straight to the hole at the add tab's index, and clearing the layer's dragging
    // ends the drag. み lands after ず, giving zumi.
    tabs.getHole(tabs.getTabCount() - 1).onDropped(dragged);
    layer.setDragging(null);
    assertEquals("zumi", queryView(activity.getWindow().getDecorView()).getText().toString());
  }
}
