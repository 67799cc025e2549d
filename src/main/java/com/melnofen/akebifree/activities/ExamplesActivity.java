/*
 * Lists example strokes for the dictionary elements passed in the intent extras. onCreate resolves
 * the elementid and elementisreading arrays into Resolvables and shows the searching state. It
 * then starts a worker thread that claims one of 100 static slots, gathers each component's bounds
 * into a Layout2 and an IdSet, and asks the kanji index for matching examples. loadExamples builds
 * the list adapter and switches to the list state on the UI thread. The destroyed flag stops
 * results from being delivered after onDestroy.
 */
package com.melnofen.akebifree.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.dict.loader.NativeDictionary;
import app.handwriting.ServiceProvider;
import app.cache.view.ChildRef;
import app.cache.view.FolderRef;
import app.cache.view.Resolvable;
import app.model.IdSet;
import app.settings.EntryOrdering;
import app.util.ViewUtils;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.holo.ClumpTextView;
import com.melnofen.akebimodel.swig.Bounds;
import com.melnofen.akebimodel.swig.ChunkArray;
import com.melnofen.akebimodel.swig.Layout2;
import com.melnofen.akebimodel.swig.NativeGraph;
import com.melnofen.akebimodel.swig.Stroke;

public class ExamplesActivity extends BaseActivity {
    /**
     * Set in onDestroy and read by the search thread before it hands over results.
     */
    private boolean destroyed = false;
    /**
     * Shared by every instance; a false entry marks a slot held by a running search.
     */
    private static boolean[] slotFree = new boolean[100];

    static {
        // Starts with all 100 slots free.
        for (int i = 0; i < slotFree.length; ++i) slotFree[i] = true;
    }

    /**
     * A state of 1 or more shows the list; a negative state shows the error layout; 0 shows the
     * searching layout with that progress value. The error branch returns early so lay_error stays
     * visible, while the other branches hide it at the end.
     */
    public static void setSearchState(Activity activity, int state) {
        if (state >= 1) {
            activity.findViewById(R.id.lay_searching).setVisibility(View.GONE);
            activity.findViewById(R.id.listview_examples).setVisibility(View.VISIBLE);
        }
        else if (state < 0) {
            activity.findViewById(R.id.lay_searching).setVisibility(View.GONE);
            activity.findViewById(R.id.listview_examples).setVisibility(View.GONE);
            activity.findViewById(R.id.lay_error).setVisibility(View.VISIBLE);
            return;
        }
        else {
            ((ProgressBar) activity.findViewById(R.id.search_progress)).setProgress(state);
            activity.findViewById(R.id.lay_searching).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.listview_examples).setVisibility(View.GONE);
        }

        activity.findViewById(R.id.lay_error).setVisibility(View.GONE);
    }

    /**
     * Runs on the search thread. Only adapter creation happens here; every view change is posted
     * to the UI thread.
     */
    private void loadExamples(EntryOrdering ordering, ChunkArray examples, final IdSet graphIds) {
        int length = examples.size();
        // The native array is copied into a Java array because the ArrayAdapter is built from one.
        Stroke[] units = new Stroke[length];
        for (int i = 0; i < length; ++i) {
            units[i] = examples.getItem(i);
        }

        // The resource id is 0 because getView is overridden and never inflates a layout.
        final ArrayAdapter<Stroke> adapter = new ArrayAdapter<Stroke>(this, 0, units) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ClumpTextView v;
                // Recycled rows are reused; new ones are created only when the ListView has none
                // to offer.
                if (convertView == null)
                    v = new ClumpTextView(ExamplesActivity.this);
                else v = (ClumpTextView) convertView;

                v.setBackgroundOpaque(true);
                v.setClump(getItem(position), graphIds);
                v.setLanguageOrder(ordering);
                return v;
            }
        };

        // ListView changes must run on the UI thread, and loadExamples is called from the worker
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ListView lv = (ListView) findViewById(R.id.listview_examples);
                lv.setDivider(new ColorDrawable(Color.WHITE));
                lv.setDividerHeight(ViewUtils.dpToPx(3, ExamplesActivity.this));
                lv.setAdapter(adapter);

                setSearchState(ExamplesActivity.this, 1);
            }
        });
    }

    /**
     * Returns null when either extra is missing, their lengths differ, or they are empty, and
     * throws when an id is out of range. For example, ids {5, 9} with flags {true, false} check 5
     * against getCapacity and wrap getSlot(5) in a FolderRef, then check 9 against getSize and
     * wrap getNode(9) in a ChildRef.
     */
    private static Resolvable[] elementsFromIntent(NativeDictionary engine, Intent i) {
        long[] elemIds = i.getLongArrayExtra("elementid");
        boolean[] isReadings = i.getBooleanArrayExtra("elementisreading");
        if (elemIds == null || isReadings == null || elemIds.length != isReadings.length) return null;
        if (elemIds.length <= 0) return null;

        NativeGraph graph = engine.getDictionary();
        Resolvable[] res = new Resolvable[elemIds.length];
        for (int k = 0; k < res.length; ++k) {
            long id = elemIds[k];

            if (isReadings[k]) {
                if (id >= graph.getCapacity()) throw new RuntimeException();
                res[k] = new FolderRef(engine, graph.getSlot(id));
            }
            else {
                if (id >= graph.getSize()) throw new RuntimeException();
                res[k] = new ChildRef(engine, graph.getNode(id));
            }
        }

        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final NativeDictionary engine = ServiceProvider.getEngine(this);
        final EntryOrdering renderer = ServiceProvider.getRenderer(this);
        if (engine == null || renderer == null) {
            finish();
            return;
        }

        setContentView(R.layout.examples);
        // Shows the searching layout with progress 0 before any work starts.
        setSearchState(this, 0);

        destroyed = false;
        final Resolvable[] components = elementsFromIntent(engine, getIntent());

        // With no usable elements the activity closes before any thread starts.
        if (components == null) {
            finish();
            return;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.examples));

        new Thread() {
            @Override
            public void run() {
                // Claim a free search slot; give up when all are in use.
                int i;
                for (i = 0; i < 100; ++i) {
                    if (slotFree[i]) break;
                }
                // With all slots busy the thread returns without loading, so the screen stays in
                // the searching state.
                if (i >= 100) return;
                slotFree[i] = false;

                Layout2 layout = new Layout2();
                IdSet graphIds = new IdSet();
                // The capacity is set to the component count before any bounds are added.
                layout.setCapacity(components.length);

                for (Resolvable component : components) {
                    Bounds bounds = component.getStatus();
                    layout.setBounds(bounds);
                    graphIds.add(bounds);
                }

                ChunkArray examples = engine.getKanjiIndex().createPath(layout);

                // Results that arrive after onDestroy are dropped instead of being bound to a
                // destroyed activity.
                if (!destroyed) {
                    loadExamples(renderer, examples, graphIds);
                }

                // The slot is released only after the results have been handed over or dropped.
                slotFree[i] = true;
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!BaseActivity2.handleMenuItem(this, item)) return super.onOptionsItemSelected(item);
        return true;
    }
}
