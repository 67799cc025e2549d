/*
 * Searches example sentences for the current word on a background thread and shows them in
 * grouped, reused views, with a button that opens ExamplesActivity for the full list. refresh
 * resets the UI and, under the lock, waits for any earlier search to finish. It then starts a
 * worker that builds bounds from the word's leaf and branch, asks the kanji index for a path and a
 * grouping, and picks at most three examples through buildGroups. showExamples posts the result to
 * the handler and drops it if the word changed in the meantime. The static beforeSearch and
 * afterSearch hooks, when set, run around each search.
 */
package com.melnofen.akebifree.views.holo.wordview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dict.loader.NativeDictionary;
import app.ui.model.Branch;
import app.ui.model.Leaf;
import app.ui.model.Selection;
import app.cache.view.ChildRef;
import app.cache.view.FolderRef;
import app.data.ref.ItemRef;
import app.model.IdSet;
import app.backup.SafeNativeHandle;
import app.handwriting.ServiceProvider;
import app.util.ViewUtils;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.ExamplesActivity;
import com.melnofen.akebifree.views.holo.ClumpTextView;
import com.melnofen.akebimodel.swig.Bounds;
import com.melnofen.akebimodel.swig.ChunkArray;
import com.melnofen.akebimodel.swig.EngineHandle;
import com.melnofen.akebimodel.swig.Layout2;
import com.melnofen.akebimodel.swig.NodeArray;
import com.melnofen.akebimodel.swig.Renderer;
import com.melnofen.akebimodel.swig.Stroke;
import com.melnofen.akebimodel.swig.Timing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

class ExamplesSection extends Section {
	/**
	 * One displayed block: an optional heading followed by its examples; a null or empty heading
	 * adds no title view.
	 */
	private static class ExampleGroup {
		public String heading = null;
		public ArrayList<Stroke> examples = new ArrayList<>();
		public ExampleGroup() { }
		public ExampleGroup(String header, Stroke[] examples) {
			this.heading = header;
			Collections.addAll(this.examples, examples);
		}
	}

	/**
	 * lock guards the wait on searchDone; searchThread is non-null while a worker runs, and the
	 * worker clears it just before signalling.
	 */
	private ReentrantLock lock = new ReentrantLock();
	private EngineHandle searchHandle = null;
	private Thread searchThread = null;
	private Condition searchDone = lock.newCondition();
	/**
	 * Pools reused across refreshes: showExamples takes views from them by index and creates new
	 * ones only when a pool runs short.
	 */
	private ArrayList<ClumpTextView> senseViews = new ArrayList<>();
	private ArrayList<TextView> titleViews = new ArrayList<>();

	private View.OnClickListener showAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Acts only when isPlaceholder is true; otherwise the click does nothing.
			if(getWord().isPlaceholder()) {
				Leaf leaf = getWord().getLeaf();
				Branch group = getWord().findBranch();

				Bounds entryId = null, groupId = null;
				if(leaf != null && leaf instanceof ChildRef) {
					entryId = ((ChildRef) leaf).getStatus();
				}
				if(group != null && group instanceof FolderRef) {
					groupId = ((FolderRef) group).getStatus();
				}

				// One slot per id found, entry first and then group. With both present, ids has
				// length 2, index 0 holds the entry's left value, and each areReadings value is
				// that Bounds' isEmpty.
				long[] ids = new long[(entryId == null ? 0 : 1) + (groupId == null ? 0 : 1)];
				boolean[] areReadings = new boolean[ids.length];

				int i = 0;
				if(entryId != null) {
					ids[i] = entryId.getLeft();
					areReadings[i] = entryId.isEmpty();
					i++;
				}
				if(groupId != null) {
					ids[i] = groupId.getLeft();
					areReadings[i] = groupId.isEmpty();
					i++;
				}

				Intent intent = new Intent(getContext(), ExamplesActivity.class);
				// ExamplesActivity receives the two parallel arrays under these two keys.
				intent.putExtra("elementid", ids);
				intent.putExtra("elementisreading", areReadings);
				getContext().startActivity(intent);
			}
		}
	};
	/**
	 * Given to queueWhenReady; it calls refresh on the main thread, and from any other thread it
	 * reposts itself to the handler.
	 */
	private Runnable refreshOnMainThread = new Runnable() {
		@Override
		public void run() {
			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				refresh();
			} else {
				getHandler().post(this);
			}
		}
	};

	/**
	 * Turns value/max into a percentage with one decimal place, computing per-mille by integer
	 * division and inserting a point before the last digit, or dropping that digit when it is 0.
	 * For example, 37 of 200 gives 185, shown as " (18.5%)", and 20 of 200 gives 100, shown as "
	 * (10%)". max must be non-zero.
	 */
	private static String formatPercent(long value, int max) {
		StringBuilder text = new StringBuilder(10)
				.append(" (")
				.append(value * 1000L / max);
		if(text.charAt(text.length()-1) == '0')
			text.setLength(text.length()-1);
		else text.insert(text.length()-1, '.');
		return text.append("%)").toString();
	}

	/**
	 * Resolves an id to a display name: readings go through a FolderRef over the dictionary slot,
	 * and other ids through a ChildRef over the dictionary node. Both are wrapped in an ItemRef,
	 * whose node name is returned.
	 */
	private static String describeElement(NativeDictionary settings, boolean isReading, long getElement) {
		ItemRef entry;
		if(isReading) {
			entry = new ItemRef(new FolderRef(
					settings, settings.getDictionary().getSlot(getElement)));
		} else
			entry = new ItemRef(new ChildRef(
					settings, settings.getDictionary().getNode(getElement)));

		return entry.getNode().getName();
	}
	/**
	 * Static hooks shared by all instances: beforeSearch runs on refresh's thread before the
	 * worker starts, and afterSearch runs on the worker after each exit.
	 */
	private static Runnable beforeSearch, afterSearch;

	/**
	 * Called from the search thread, so the UI work is posted to the handler; key lets the posted
	 * task discard results for a word that is no longer shown.
	 */
	private void showExamples(final Selection key, final ExampleGroup[] keys, final int total, final IdSet contextStatus) {
		getHandler().post(new Runnable() {
			@SuppressLint("InflateParams")
			@Override
			public void run() {
				// Reference comparison: if another word became current after the search began,
				// these results are stale and nothing is shown.
				if(getWord() != key)
					return;

				examplesContainer.removeAllViews();

				// The counters index into the pools; pooled views beyond them stay in the pools
				// but are not added to the container.
				int titleCount = 0, senseCount = 0;
				for (ExampleGroup group : keys) {
					if (group.heading != null && group.heading.length() > 0) {
						TextView item;
						if (titleCount < titleViews.size()) {
							item = titleViews.get(titleCount);
						} else {
							item = (TextView) LayoutInflater.from(getContext())
									.inflate(R.layout.wordview_example_title, null);
							titleViews.add(item);
						}
						titleCount++;

						item.setText(group.heading);
						examplesContainer.addView(item, itemLayoutParams);
					}
					for (Stroke sense : group.examples) {
						ClumpTextView item;
						if (senseCount < senseViews.size()) {
							item = senseViews.get(senseCount);
						} else {
							item = new ClumpTextView(getContext());
							senseViews.add(item);
						}
						senseCount++;

						item.setClump(sense, contextStatus);
						examplesContainer.addView(item, itemLayoutParams);
					}
				}

				// The no-examples text shows only when there are no groups, and its text is
				// switched back from the searching message.
				noExamplesView.setVisibility(keys.length == 0 ? View.VISIBLE : View.GONE);
				noExamplesView.setText(R.string.wordview_no_examples);

				// total is the size of the whole search path, not the number shown; with 12 it
				// labels the button "... (12)".
				if (total <= 0) {
					showAllView.setVisibility(View.GONE);
					helperText.setVisibility(View.GONE);
				} else {
					showAllView.setVisibility(View.VISIBLE);
					helperText.setVisibility(View.VISIBLE);

					showAllView.setText(getString(R.string.wordview_view_all) + " (" + total + ")");
				}
			}
		});
	}

	/**
	 * Spreads up to toShow examples over at most toShow groups taken from the render result. If
	 * the first group is not significant, the examples are returned as one untitled block instead.
	 * Significant groups get a "Following ..." heading, the first non-significant group after them
	 * gets "Others...", and later ones get no heading. Examples are then dealt out round by round
	 * until toShow runs out or every group has reached its quota.
	 */
	private static ExampleGroup[] buildGroups(
			NativeDictionary settings, ChunkArray examples, NodeArray examplesGroup, int toShow) {
		int keyCount = examplesGroup.size();
		if (keyCount == 0) {
			return new ExampleGroup[0];
		} else {
			int groupCount = Math.min(toShow, keyCount);
			ExampleGroup[] groups = new ExampleGroup[groupCount];

			int pathLength = examples.size();
			boolean spentRelated = false, firstOther = false;

			for (int i = 0; i < groups.length; i++) {
				groups[i] = new ExampleGroup();
				Timing timing = examplesGroup.getItem(i);
				long endTime = timing.getEndTime();

				// Significant means reversed, an end time above 10, and more than 5 percent of the
				// path. For example, end time 12 with a path of 200 gives 100*12/200 = 6 and
				// passes, while a path of 300 gives 4 and fails.
				if (timing.isReversed()
					&& endTime > 10
					&& 100 * endTime / pathLength > 5)
				{
					groups[i].heading = "Following "
							+ describeElement(settings, timing.isInfinite(), timing.getDuration())
							+ formatPercent(endTime, pathLength);
					spentRelated = true;
				} else if (!spentRelated) {
					// No significant group comes first: show the examples ungrouped.
					Stroke[] individualExamples = new Stroke[Math.min(examples.size(), toShow)];
					for (int i1 = 0; i1 < individualExamples.length; i1++) {
						individualExamples[i1] = examples.getItem(i1);
					}
					// Reached only at i = 0, since any earlier significant group sets
					// spentRelated; the groups array is abandoned for a single block of the first
					// min(size, toShow) examples.
					return new ExampleGroup[] { new ExampleGroup(null, individualExamples) };
				} else if (!firstOther) {
					// Only the first non-significant group after the significant ones gets this
					// heading; later groups keep a null heading.
					groups[i].heading = "Others...";
					firstOther = true;
				}

				// A capacity hint only; it does not limit how many examples a group receives.
				groups[i].examples.ensureCapacity(1 + toShow - groupCount);
			}

			// Hand out the examples to the groups in turn until none are left to show.
			while (toShow > 0) {
				// If a whole round adds nothing, every group has reached its quota, and the loop
				// ends even though toShow may be left over.
				boolean didSomething = false;

				// For example, with toShow 3 and two groups whose quotas are 2 and 5, round one
				// gives each group one example (toShow 1), and round two gives group 0 its second,
				// leaving group 1 with one.
				for (int i = 0; i < groupCount; i++) {
					Timing timing = examplesGroup.getItem(i);
					// getDelay acts as the group's quota: the group keeps receiving examples while
					// its list is shorter than this value.
					long entry = timing.getDelay();

					if (entry > groups[i].examples.size()) {
						didSomething = true;

						// interpolate maps the group's current size, 0 then 1 and so on, to an
						// index into the example path.
						groups[i].examples.add(examples.getItem((int) timing.interpolate(groups[i].examples.size())));
						toShow--;
						if (toShow <= 0)
							break;
					}
				}

				if (!didSomething)
					break;
			}

			return groups;
		}
	}

	/**
	 * Shared by every title and example view added; the constructor sets a bottom margin of 2dp.
	 */
	private LinearLayout.LayoutParams itemLayoutParams;

	private LinearLayout examplesLayout =
			(LinearLayout) findView(R.id.wordview_examples);
	private TextView helperText =
			(TextView) findView(R.id.wordview_examples_helper);
	private TextView noExamplesView =
			(TextView) findView(R.id.wordview_no_examples);
	private TextView showAllView =
			(TextView) findView(R.id.wordview_show_all_examples);
	/**
	 * Holds the title and example views; it is cleared on refresh and again when results arrive.
	 */
	private final LinearLayout examplesContainer;

	ExamplesSection(WordView wordView) {
		super(wordView);

		showAllView.setOnClickListener(showAllClickListener);
		itemLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemLayoutParams.bottomMargin = ViewUtils.dpToPx(2.0F, getContext());
		examplesContainer = (LinearLayout) findView(R.id.wordview_layout_examples);
	}

	@Override
	public View getView() {
		return examplesLayout;
	}

	@Override
	public void refresh() {
		// The UI is reset to the searching state before any early return, so old examples
		// disappear even when no search starts.
		noExamplesView.setText(R.string.wordview_examples_searching);
		noExamplesView.setVisibility(View.VISIBLE);
		showAllView.setVisibility(View.GONE);

		examplesContainer.removeAllViews();
		// Layout visibility follows isPlaceholder; no search runs when isNotPlaceholder is true.
		examplesLayout.setVisibility(getWord().isPlaceholder() ?View.VISIBLE : View.GONE);

		if(getWord().isNotPlaceholder()) return;
		// When the provider is not ready, queueWhenReady is given refreshOnMainThread to rerun this.
		if(!ServiceProvider.provider.queueWhenReady(refreshOnMainThread)) return;

		// await releases the lock while waiting so the worker can take it to signalAll. A handle
		// found during the wait is checked and flushed first, and interrupts are swallowed, so the
		// loop simply checks searchThread again.
		lock.lock();
		while (searchThread != null) {
			EngineHandle handle = searchHandle;
			if (handle != null) {
				SafeNativeHandle.requireValid(handle);
				searchHandle.flush();
			}
			try {
				searchDone.await();
			} catch (InterruptedException e) { }
		}
		lock.unlock();

		// The worker creates its own engine handle and reads the word again. On each return path
		// it clears searchThread before signalAll, so a refresh waiting above can end.
		searchThread = new Thread() {
			@Override
			public void run() {
				searchHandle = EngineHandle.create();

				final Selection key = getWord();
				// Checked again on the worker, because the word may have changed after refresh
				// made its own check.
				if(key.isNotPlaceholder()) {
					// Released like a finished search, so a waiting refresh does not block forever.
					searchThread = null;
					lock.lock();
					searchDone.signalAll();
					lock.unlock();
					if(afterSearch != null) afterSearch.run();
					return;
				}

				final NativeDictionary settings = ServiceProvider.getEngine(getContext());
				if(settings == null) {
					searchThread = null;
					lock.lock();
					searchDone.signalAll();
					lock.unlock();
					if(afterSearch != null) afterSearch.run();
					return;
				}

				Leaf leaf = key.getLeaf();
				Branch group = key.findBranch();

				// Both collect the entry's and the group's Bounds: bounds drives the search, and
				// contextStatus goes to every ClumpTextView shown.
				Layout2 bounds = new Layout2();
				IdSet contextStatus = new IdSet();
				if(leaf != null && leaf instanceof ChildRef) {
					Bounds entryId = ((ChildRef) leaf).getStatus();
					contextStatus.add(entryId);
					bounds.setBounds(entryId);
				}
				if(group != null && group instanceof FolderRef) {
					Bounds groupId = ((FolderRef) group).getStatus();
					contextStatus.add(groupId);
					bounds.setBounds(groupId);
				}

				{
					Renderer searcher = settings.getKanjiIndex();

					ChunkArray examples;

					// The path holds every candidate example; its size becomes the total on the
					// button, while buildGroups picks three for display.
					examples = searcher.createPathWithLength(bounds, -1L);
					NodeArray examplesGroup = searcher.render(examples, bounds, 3L, 3L);

					showExamples(key, buildGroups(settings, examples, examplesGroup, 3), examples.size(), contextStatus);

					// The native arrays are released explicitly once buildGroups has read them;
					// showExamples receives only the built groups.
					examplesGroup.delete();
					examples.delete();
				}

				searchThread = null;
				lock.lock();
				searchDone.signalAll();
				lock.unlock();

				if(afterSearch != null) afterSearch.run();
			}
		};

		// beforeSearch runs on the calling thread, before the worker starts.
		if(beforeSearch != null) beforeSearch.run();
		searchThread.start();
	}
}
