/*
 * Edits one sense (a Frame section) of a dictionary result on a tabbed screen and hands the whole
 * edited result back to the caller. The result store arrives as a Bundle and is decoded into a
 * Document. The section at the index passed in the intent is then bound to one view per tab. Each
 * list adapter edits the sense's observable lists in place, while the restriction selection stays
 * in the RestrictionsTabView until applyRestrictions copies it back. The tabs must exist before
 * loading, so onCreate builds them and loading happens in onRestoreInstanceState or onPostCreate.
 * The store is encoded again on save and on back.
 */
package com.melnofen.akebifree.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import search.bundle.BundleCodec;
import search.bundle.ResultCodec;
import app.dict.index.DictionaryIndex;
import app.dict.loader.DictionarySession;
import app.ui.model.Descriptor;
import app.ui.model.Titled;
import app.data.ref.BaseRef;
import app.data.ref.Document;
import app.data.ref.Frame;
import app.data.ref.PageRef;
import app.data.ref.ResourceKey;
import app.data.ref.Text;
import app.handwriting.ServiceProvider;
import app.dialog.ReadingEditDialog;
import app.dialog.TagPickerDialog;
import app.dialog.TextInputDialog;
import app.dialog.WordEditDialog;
import app.dialog.WordSearchDialog;
import app.adapter.RubyTextHelper;
import app.util.ViewUtils;
import app.observable.ObservableArrayList;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.holo.EditableRemovableAdapter;
import com.melnofen.akebifree.views.holo.LanguageGlossesView;
import com.melnofen.akebifree.views.holo.RestrictionsTabView;
import com.melnofen.akebifree.views.holo.SpannableEditableAdapter;
import com.melnofen.akebifree.views.holo.TagView;
import com.melnofen.akebifree.views.holo.wordview.TranslationView;

public class SenseEditActivity extends ToolbarActivity {


    /**
     * Decoded result holding every section; it is what gets serialized back, so edits must land in
     * it.
     */
    private Document store;
    /**
     * Section being edited, taken from store; it stays null until loadState succeeds, and
     * onPostCreate uses that null as its "not loaded yet" flag.
     */
    private Frame sense;

    private ListView informationsList;
    private ListView glossList;
    private ListView tagsList;
    private ListView languageSourcesList;
    private RestrictionsTabView restrictionsView;
    private ListView seeAlsosList;
    private ListView antonymsList;

    /**
     * Toolbar add action; null until onCreateOptionsMenu runs.
     */
    private MenuItem addItem;

    /**
     * Loads store and sense from a Bundle produced by BundleCodec, then binds the views. It
     * finishes the activity instead when the intent carries no section index (the default -1 fails
     * the check), when the bundle or the dictionary session is missing, or when decoding yields
     * null; in those cases sense stays null.
     */
    private void loadState(Bundle state) {

        int index = getIntent().getIntExtra("__akebi__3345234", -1);
        if (index < 0) {
            finish();
            return;
        }

        DictionarySession context = ServiceProvider.provider.getSession(this);
        if (state == null || context == null) {
            finish();
            return;
        }

        store = ResultCodec.fromBundle(context, state);
        if (store == null) {
            finish();
            return;
        }

        // The cast assumes the indexed section is a Frame; any other section type throws
        // ClassCastException here.
        sense = (Frame) store.getSectionAt(index);
        bindAdapters();
    }

    /**
     * Restriction choices are held by restrictionsView rather than written live, so this replaces
     * the sense's ids with the view's current selection; it must run before the store is
     * serialized, or those choices are lost.
     */
    private void applyRestrictions() {

        sense.getIds().clear();
        sense.getIds().addAll(restrictionsView.getRestrictionUuids());
    }

    /**
     * Each adapter receives the list returned by the sense's getter, so adds, edits and removals
     * made through it change the sense directly and need no copy back.
     */
    private void bindAdapters() {

        informationsList.setAdapter(new InformationAdapter(this, sense.getNames()));
        glossList.setAdapter(new GlossAdapter(this, sense.getStyles()));
        tagsList.setAdapter(new TagAdapter(this, sense.getLinks()));
        languageSourcesList.setAdapter(new LanguageSourceAdapter(this, sense.getSegments()));

        // The whole store is passed so the view can offer restrictions drawn from the other
        // sections.
        restrictionsView.setRestrictions(store, sense.getIds());
        restrictionsView.setShowReadings(true);

        seeAlsosList.setAdapter(new RenderedTextAdapter(this, sense.getElements()));
        antonymsList.setAdapter(new RenderedTextAdapter(this, sense.getLayers()));
    }

    /**
     * Adds an entry to the list of the visible tab. Text-like tabs get a blank entry, and gloss
     * and language-source entries use the dictionary's English entry as their language. Antonyms
     * and see-alsos open a word picker instead. It returns false for tabs it does not handle, such
     * as restrictions, where the item is hidden anyway.
     */
    MenuItem.OnMenuItemClickListener addItemListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {

            DictionaryIndex dictionary = ServiceProvider.getTextStore(SenseEditActivity.this);
            // Without a dictionary index the click is consumed but nothing is added.
            if (dictionary == null) return true;

            switch (getCurrentTab()) {
                case "informations":
                    sense.getNames().add("");
                    return true;
                case "gloss":
                    sense.getStyles().add(new ResourceKey(dictionary.getEnglishEntry(), ""));
                    return true;
                case "tags":
                    sense.getLinks().add(new Text(""));
                    return true;
                case "language_sources":
                    sense.getSegments().add(new PageRef(false, dictionary.getEnglishEntry(), Descriptor.Coverage.Full, ""));
                    return true;
                case "antonyms":
                    pickInto(R.string.word_edit_add_antonym_title, sense.getLayers());
                    return true;
                case "seeAlsos":
                    pickInto(R.string.word_edit_add_see_also_title, sense.getElements());
                    return true;
            }

            return false;
        }
    };

    /**
     * Opens the word search dialog and appends the chosen word to list; a null selection leaves
     * the list unchanged.
     */
    private void pickInto(int title, final ObservableArrayList<BaseRef> list) {
        WordSearchDialog.WordCallback callback = new WordSearchDialog.WordCallback() {
            @Override
            public void onWordSelected(BaseRef word) {
                if(word != null) list.add(word);
            }
        };

        WordSearchDialog.showWordPicker(this, title, false, callback, false);
    }

    /**
     * Only builds the tab sections, in display order; data is bound later by loadState, which
     * needs these views to exist.
     */
    @Override
    public void onCreate(Bundle state) {

        super.onCreate(state);

        getSupportActionBar().setTitle(getResources().getString(R.string.word_edit_title));

        glossList = addSection("gloss", R.string.word_edit_gloss);
        tagsList = addSection("tags", R.string.word_edit_tags);
        informationsList = addSection("informations", R.string.word_edit_informations);
        languageSourcesList = addSection("language_sources", R.string.word_edit_language_sources);

        restrictionsView = (RestrictionsTabView) addSection("restrictions", R.string.word_edit_restrictions, new RestrictionsTabView(this));

        antonymsList = addSection("antonyms", R.string.word_edit_antonyms);
        seeAlsosList = addSection("seeAlsos", R.string.word_edit_seeAlsos);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.word_edit_actionbar, menu);

        addItem = menu.findItem(R.id.word_edit_add);
        addItem.setOnMenuItemClickListener(addItemListener);

        // The tab may have been set before the menu existed, when onTabChanged could not reach
        // addItem, so visibility is applied again now.
        onTabChanged(getCurrentTab());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!BaseActivity2.handleMenuItem(this, item))
            return super.onOptionsItemSelected(item);

        return true;
    }

    /**
     * Returns the edited store as RESULT_OK under the same extra key that onPostCreate reads its
     * input from. Restrictions are copied into the sense first because they are not written back
     * live.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        applyRestrictions();
        intent.putExtra("__akebi__7896123", BundleCodec.toBundle(store));
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }

    /**
     * Android calls onRestoreInstanceState before onPostCreate, so a restored sense wins; only a
     * fresh start loads from the intent's original bundle.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
        if (sense == null) {
            Bundle args = getIntent().getBundleExtra("__akebi__7896123");
            loadState(args);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // This local name shadows the sense field; it holds the saved Bundle, not a Frame.
        Bundle sense = savedInstanceState.getBundle("__akebi__7896123");
        loadState(sense);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves the store under the key onRestoreInstanceState reads. Restrictions are synced only
     * when a sense was loaded, since applyRestrictions dereferences it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        if (sense != null) applyRestrictions();
        outState.putBundle("__akebi__7896123", BundleCodec.toBundle(store));
        super.onSaveInstanceState(outState);
    }

    /**
     * Hides the add action on the restrictions tab, which has no case in addItemListener; the null
     * checks cover calls made before the menu exists.
     */
    @Override
    public void onTabChanged(String id) {

        if (addItem != null && id != null)
            addItem.setVisible(!id.equals("restrictions"));
    }

    /**
     * Lists the sense's plain strings. Editing opens a text dialog seeded with the current value
     * and replaces the entry at that position only if accepted.
     */
    private static class InformationAdapter extends SpannableEditableAdapter<String> {

        public InformationAdapter(Context context, ObservableArrayList<String> source) {

            super(context, source);
        }

        @Override
        public void onEdit(final int position) {

            String title = getContext().getString(R.string.word_edit_edit_information_title);
            TextInputDialog.ResultListener listener = new TextInputDialog.ResultListener() {

                @Override
                public void onResult(boolean accepted, String result) {
                    if (accepted)
                        source.set(position, result);
                }
            };

            TextInputDialog.show(getContext(), title, listener, false, getItem(position));
        }

        @Override
        public Spannable getSpannable(int position) {

            return new SpannableString(source.get(position));
        }
    }

    /**
     * Shows referenced words (antonyms and see-alsos) rendered through RubyTextHelper in black at
     * 18 sp; new entries come only from pickInto.
     */
    private static class RenderedTextAdapter extends
            EditableRemovableAdapter<BaseRef> {

        public RenderedTextAdapter(Context context,
                                   ObservableArrayList<BaseRef> source) {

            super(context, source, false, true);
        }

        @Override
        public View createItemView(int position, View view, ViewGroup parent) {

            // Reuses the row view when given one; only TextViews are created here, so the cast
            // below holds for reused rows.
            if (view == null)
                view = new TextView(getContext());

            BaseRef ref = getItem(position);
            TextView widget = (TextView)view;
            SpannableStringBuilder builder = new SpannableStringBuilder();

            RubyTextHelper.applyRubyStyled(ref, builder, null, RubyTextHelper.RubyMode.Normal, true, 0, Color.BLACK, false);

            widget.setText(builder, TextView.BufferType.SPANNABLE);
            widget.setTextSize(18);

            return view;
        }

        @Override
        public void onEdit(int position) {

        }
    }

    /**
     * Shows each Titled entry as a TagView; editing opens the tag picker and replaces the entry
     * only when accepted.
     */
    private static class TagAdapter extends EditableRemovableAdapter<Titled> {

        public TagAdapter(Context context, ObservableArrayList<Titled> source) {

            super(context, source);
        }

        @Override
        public View createItemView(int position, View view, ViewGroup parent) {

            if (view == null)
                view = new TagView(getContext());

            Titled tag = getItem(position);
            TagView tagView = (TagView)view;
            tagView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tagView.setAkebiTag(tag);
            tagView.setColor(0);
            // Padding is 2 dp converted to pixels and halved with integer division for left and
            // top: 4 px gives 2,2,4,4 and 3 px gives 1,1,3,3.
            int size = ViewUtils.dpToPx(2, getContext());
            int sizeDiv2 = size / 2;
            tagView.setPadding(sizeDiv2, sizeDiv2, size, size);

            return view;
        }

        @Override
        public void onEdit(final int position) {
            String title = getContext().getString(R.string.word_edit_edit_tag_title);
            TagPickerDialog.show(getContext(), title, new TagPickerDialog.Callback() {
                @Override
                public void onResult(boolean accept, Titled result) {
                    if (accept) source.set(position, result);
                }
            }, getItem(position));
        }
    }

    /**
     * Shows each gloss's label with its kind as the language; editing goes through the reading
     * edit dialog and writes back only accepted results.
     */
    private static class GlossAdapter extends EditableRemovableAdapter<ResourceKey> {

        public GlossAdapter(Context context, ObservableArrayList<ResourceKey> source) {

            super(context, source);
        }

        @Override
        public View createItemView(int position, View view, ViewGroup parent) {

            if (view == null)
                view = new LanguageGlossesView(getContext());

            ResourceKey gloss = getItem(position);
            LanguageGlossesView w = (LanguageGlossesView)view;

            w.setText(gloss.getLabel());
            w.setLanguage(gloss.getKind());
            w.setLanguageVisible(true);

            return view;
        }

        @Override
        public void onEdit(final int position) {
            String title = getContext().getString(R.string.word_edit_edit_gloss_title);
            ReadingEditDialog.showReadingEdit(getContext(), title, new ReadingEditDialog.ReadingCallback() {
                @Override
                public void onResult(boolean accepted, ResourceKey r) {
                    if (accepted) source.set(position, r);
                }
            }, getItem(position));
        }
    }

    /**
     * Renders each PageRef through TranslationView.appendSource and edits it with the word edit
     * dialog, writing back only accepted results.
     */
    private static class LanguageSourceAdapter extends
            SpannableEditableAdapter<PageRef> {

        public LanguageSourceAdapter(Context context, ObservableArrayList<PageRef> source) {

            super(context, source);
        }

        @Override
        public Spannable getSpannable(int position) {

            SpannableStringBuilder builder = new SpannableStringBuilder();
            TranslationView.appendSource(getContext(), builder, getItem(position));
            return builder;
        }

        @Override
        public void onEdit(final int position) {

            String title = getContext().getString(R.string.word_edit_edit_language_source_title);
            WordEditDialog.showWordEdit(getContext(), title, new WordEditDialog.WordCallback() {
                @Override
                public void onResult(boolean accepted, PageRef result) {

                    if (accepted) source.set(position, result);
                }
            }, getItem(position));
        }
    }
}
