/*
 * Shows a single example, taken from a static slot that setPendingModel fills before launch.
 * populateContent inflates the example layout. For each segment group in model.getStart() it adds
 * a row of element buttons followed by the group's rendered text. It then adds one glosses view
 * per language in the user's entry ordering that has notes. Clicking an enabled button passes its
 * ItemRef tag to setReference. The action bar offers sending the model to Anki and speaking it.
 */
package com.melnofen.akebifree.activities;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.anki.add.NoteFieldExtractors;
import app.data.ref.ItemRef;
import app.dialog.AnkiAddDialogs;
import app.dict.index.LanguageEntry;
import app.dict.loader.DictionarySession;
import app.dict.loader.NativeDictionary;
import app.handwriting.ServiceProvider;
import app.model.ModelConverter;
import app.model.SpanTextBuilder;
import app.prefs.store.Prefs;
import app.settings.EntryOrdering;
import app.settings.PopupMode;
import app.ui.view.ButtonShape;
import app.ui.view.TextLocale;
import app.ui.view.TextSpeaker;
import app.util.ViewUtils;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.wordview.PenetratingActivity;
import com.melnofen.akebifree.views.MasonryGroup;
import com.melnofen.akebifree.views.holo.LanguageGlossesView;
import com.melnofen.akebifree.views.holo.penetrating.PenetratingScrollView;
import com.melnofen.akebimodel.swig.Query2;
import com.melnofen.akebimodel.swig.SegmentArray;
import com.melnofen.akebimodel.swig.Stroke;

import java.util.HashMap;

public class ExampleActivity extends PenetratingActivity {
    private Stroke model;
    /**
     * Shared by every instance and read in onCreate. Nothing here clears it, so a later launch
     * shows the same model unless setPendingModel is called again first.
     */
    private static Stroke pendingModel;

    /**
     * Only enabled buttons get a tag, and the null check skips any view that has none.
     */
    private View.OnClickListener elementClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            ItemRef item = (ItemRef) v.getTag();
            if (item != null) setReference(item);
        }
    };

    private void addElementGroups(NativeDictionary engine, LinearLayout topLayout) {
        SegmentArray start = model.getStart();
        int count = start.size();
        for (int i = 0; i < count; ++i) {
            addElementGroup(engine, topLayout, start.getItem(i));
        }
    }

    private void addElementGroup(NativeDictionary engine, LinearLayout topLayout, Query2 group) {
        MasonryGroup v = new MasonryGroup(this);
        // getTotal is cast to int; the count is both the loop bound and the group size passed to
        // ButtonShape.
        int count = (int) group.getTotal();
        for (int i = 0; i < count; ++i) {
            // The shape depends on the button's position within its group, for example index 0 of
            // 3 versus index 2 of 3.
            addElementButton(engine, group, v, i, ButtonShape.forPosition(i, count));
        }

        topLayout.addView(v, createLayoutParams());

        // 6dp of horizontal padding is applied to the text view below, converted to pixels for
        // this screen.
        int dp6 = ViewUtils.dpToPx(6, this);
        SpannableStringBuilder b = new SpannableStringBuilder();
        SpanTextBuilder.renderInto(b, engine, group, null, 0);

        TextView tv = (TextView) View.inflate(this, R.layout.medium_text_view, null);
        tv.setPadding(dp6, 0, dp6, 0);
        TextLocale.setViewLocale(tv);
        tv.setText(b, TextView.BufferType.SPANNABLE);

        topLayout.addView(tv, createLayoutParams());
    }

    private void addLanguageViews(NativeDictionary engine, EntryOrdering renderer, LinearLayout topLayout) {
        // Maps each language to the note text built from model.getEnd(). A language with no entry
        // has nothing to show and is skipped below.
        HashMap<LanguageEntry, StringBuilder> noteLists = ModelConverter.groupNotesByElement(engine, renderer, model.getEnd());
        // Only the first language view gets the top margin.
        boolean separator = true;
        for (int i = 0; i < renderer.count; ++i) {
            LanguageEntry language = renderer.get(i);

            StringBuilder sb = noteLists.get(language);
            if (sb == null) continue;

            LanguageGlossesView v = new LanguageGlossesView(this);
            v.setLanguage(language);
            // The language label is shown only when the ordering holds more than one language;
            // with a single language it would add nothing.
            v.setLanguageVisible(renderer.count > 1);
            v.setText(sb);

            if (separator) {
                separator = false;
                topLayout.addView(v, createLayoutParams());
            }
            else {
                // Later views are added with default layout params, so they get no 6dp top margin.
                topLayout.addView(v);
            }
        }
    }

    /**
     * Builds one button labelled with the resolved element at index and appends it to the masonry
     * group v.
     */
    private void addElementButton(NativeDictionary engine, Query2 group, MasonryGroup v, int index, ButtonShape shape) {
        Button b = shape.createButton(this);
        TextLocale.setViewLocale(b);

        b.setText(group.resolve(engine.getDictionary(), index));
        // An element that isSetAt reports as set stays disabled, with no tag and no listener, so
        // it can never be opened.
        if (group.isSetAt(index)) {
            b.setEnabled(false);
        }
        else {
            b.setEnabled(true);
            b.setTag(ModelConverter.build(engine, group, index));
            b.setOnClickListener(elementClickListener);
        }

        v.addView(b);
    }

    /**
     * Must be called before the activity starts; onCreate reads the value once.
     */
    public static void setPendingModel(Stroke model) {
        pendingModel = model;
    }

    private MenuItem.OnMenuItemClickListener ankiMenuListener = new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
            AnkiAddDialogs.addNote(ExampleActivity.this, 2, NoteFieldExtractors.swigCardExtractor, model);
            return true;
        }
    };

    private MenuItem.OnMenuItemClickListener speakMenuListener = new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
            NativeDictionary engine = ServiceProvider.getEngine(ExampleActivity.this);
            // With no engine the click is still reported as handled, and nothing is spoken.
            if (engine == null) return true;

            TextSpeaker.speak(ExampleActivity.this, SpanTextBuilder.renderUnit(engine, model));
            return true;
        }
    };

    /**
     * Every call returns a new params object with MATCH_PARENT width, wrap-content height and a
     * 6dp top margin.
     */
    private LinearLayout.LayoutParams createLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, ViewUtils.dpToPx(6, this), 0, 0);

        return params;
    }

    @Override
    protected void populateContent(PenetratingScrollView scan) {
        // Covers the case where onCreate found no pending model and called finish.
        if (model == null) return;

        DictionarySession session = ServiceProvider.provider.getSession(this);
        // Without a dictionary session nothing is inflated and the content stays empty.
        if (session == null) return;

        NativeDictionary engine = session.getDictionary();
        EntryOrdering renderer = session.getUserData().createSearchOptions();

        // The example layout is inflated directly into the scroll view; its example_content
        // LinearLayout receives all later rows.
        View.inflate(this, R.layout.example, scan);
        LinearLayout topLayout = (LinearLayout) scan.findViewById(R.id.example_content);

        // Element groups are added before the language views, so they appear above them.
        addElementGroups(engine, topLayout);
        addLanguageViews(engine, renderer, topLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.example_actionbar, menu);
        MenuItem item;

        item = menu.findItem(R.id.example_send_to_anki);
        PopupMode mode = ServiceProvider.provider.query(this, Prefs.ankiIntegration);
        // The Anki item is hidden unless the integration pref is Simple or Full, and only then
        // does it get its listener.
        if (mode != PopupMode.Simple && mode != PopupMode.Full) {
            item.setVisible(false);
        }
        else {
            item.setOnMenuItemClickListener(ankiMenuListener);
        }

        item = menu.findItem(R.id.example_speak);
        item.setOnMenuItemClickListener(speakMenuListener);

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Copies the static model before super.onCreate runs.
        model = pendingModel;
        // finish only schedules the close. Execution continues into super.onCreate, which every
        // Android onCreate must call.
        if (model == null) finish();

        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getResources().getString(R.string.examples));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shared menu handling comes first; unhandled items fall back to the default behaviour.
        if (!BaseActivity2.handleMenuItem(this, item)) return super.onOptionsItemSelected(item);
        return true;
    }
}
