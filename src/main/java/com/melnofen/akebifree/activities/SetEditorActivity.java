/*
 * Edits one kanji set from the catalog: its name and a list of groups, each with a name field, a
 * kanji-string field and three buttons. Every field's TextWatcher writes straight into the set or
 * its KanjiItem, so there is no save step and the catalog's object changes in place. The set is
 * chosen by the "sid" index extra, and a new empty set is created and registered when none is
 * found. kanjiInputs tracks the live kanji fields so one group's cleanup can refresh the others.
 */
package com.melnofen.akebifree.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.kanji.set.KanjiItem;
import app.kanji.set.KanjiSet;
import app.kanji.set.KanjiSetCatalog;
import app.handwriting.ServiceProvider;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.MasonryGroup;

import java.util.ArrayList;

public class SetEditorActivity extends BaseActivity {

    /**
     * Set being edited; every group view's listeners share it.
     */
    KanjiSet kanjiSet;

    /**
     * Kanji fields of all groups currently shown, each tagged with its KanjiItem; group removal
     * keeps this list in step with the layout.
     */
    ArrayList<TextView> kanjiInputs = new ArrayList<TextView>();

    /**
     * Builds an intent that selects the set by its position in the catalog, passed as the sid
     * extra.
     */
    public static Intent createIntent(Context target, int index) {
        Intent intent = new Intent(target, SetEditorActivity.class);
        intent.putExtra("sid", index);
        return intent;
    }

    /**
     * Returns null when the catalog is unavailable or does not contain kanjiSet, so callers must
     * check before starting the activity.
     */
    public static Intent createIntentForSet(Context context, KanjiSet kanjiSet) {
        KanjiSetCatalog store = ServiceProvider.getSymbols(context);

        if (store == null) return null;

        int index = store.indexOf(kanjiSet);

        if (index < 0) return null;

        return createIntent(context, index);
    }

    /**
     * Appends the editor for the group at index. The item is captured once here, so the listeners
     * keep pointing at the right item after other groups are removed and indices shift.
     */
    private void addGroupView(final LinearLayout parent, final int index) {

        final LinearLayout layout = new LinearLayout(SetEditorActivity.this);
        layout.setPadding(0, 0, 0, 8);
        layout.setOrientation(LinearLayout.VERTICAL);

        final KanjiItem item = kanjiSet.getItem(index);

        String name = item.getKanji();
        String kanjis = item.getReading();

        EditText groupName = new EditText(SetEditorActivity.this);
        groupName.setText(name);

        groupName.setHint("Group name");
        groupName.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                item.setKanji(arg0.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }
        });

        layout.addView(groupName);

        final EditText kanjisView = new EditText(SetEditorActivity.this);
        // The tag lets the clean action map each field back to its item when refreshing.
        kanjisView.setTag(item);
        kanjisView.setText(kanjis);

        kanjisView.setHint("Kanjis");
        kanjisView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                item.setReading(arg0.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }
        });

        layout.addView(kanjisView);
        kanjiInputs.add(kanjisView);

        MasonryGroup group = new MasonryGroup(this);
        group.setOrientation(MasonryGroup.Orientation.Horizontal);
        group.setFill(true);

        layout.addView(group);

        Button remove = new Button(SetEditorActivity.this);
        remove.setText("Remove duplicates & non-kanjis");
        remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // After removeDuplicates the field is reset from the item; its watcher then writes
                // the same text back.
                item.removeDuplicates();
                kanjisView.setText(item.getReading());
            }
        });
        group.addView(remove);

        Button clean = new Button(SetEditorActivity.this);
        clean.setText("Remove these kanjis from other groups");
        clean.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // For every other group, copies its kanji string into builder, deletes each
                // character that also occurs in this group's string, and stores the rest back.
                // With this group "日" and another "日日月", the other becomes "月".
                StringBuilder builder = new StringBuilder();

                for (int i = 0; i < kanjiSet.size(); i++) {
                    KanjiItem other = kanjiSet.getItem(i);

                    if (other != item) {
                        // strip every kanji of this group from the other group's kanjis
                        builder.append(other.getReading());
                        for (int j = 0; j < item.getReading().length(); j++) {
                            for (int a = 0; a < builder.length(); a++)
                                if (builder.charAt(a) == item.getReading()
                                        .charAt(j)) {
                                    builder.deleteCharAt(a);
                                    // deleteCharAt shifts the next character into index a, so a is
                                    // stepped back to test that character too; without this the
                                    // second 日 in "日日月" would survive.
                                    a--;
                                }
                        }

                        other.setReading(builder.toString());
                        builder.setLength(0);
                    }
                }

                // Refreshes every group's field, since any other group may have changed.
                for (TextView view : kanjiInputs)
                    view.setText(((KanjiItem) view.getTag()).getReading());
            }
        });

        group.addView(clean);

        Button removeGroup = new Button(SetEditorActivity.this);
        removeGroup.setText("Remove group");
        removeGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Removes the item from the set, the group's views from the parent, and its field
                // from kanjiInputs so later refreshes skip it.
                kanjiSet.removeItem(item);
                parent.removeView(layout);

                kanjiInputs.remove(kanjisView);
            }
        });

        group.addView(removeGroup);

        parent.addView(layout);
    }

    /**
     * Binds the set-name field and builds one group view per existing item. It also wires the add
     * button to append an empty item and build its view at the last index.
     */
    private void setupViews() {
        TextView setName = (TextView) findViewById(R.id.txt_set_name);
        setName.setText(kanjiSet.getName());
        setName.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                kanjiSet.setName(arg0.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }
        });

        final LinearLayout groups = (LinearLayout) findViewById(R.id.lay_set_groups);
        for (int i = 0; i < kanjiSet.size(); i++)
            addGroupView(groups, i);

        Button newGroup = (Button) findViewById(R.id.btn_add_set_group);
        newGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                kanjiSet.addEmptyItem();
                addGroupView(groups, kanjiSet.size() - 1);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        KanjiSetCatalog store = ServiceProvider.getSymbols(this);

        if (store == null) {
            finish();
            return;
        }

        // A missing sid yields -1. Whenever getSet returns null, a new empty set is created and
        // registered, so kanjiSet is never null below.
        kanjiSet = store.getSet(getIntent().getIntExtra("sid", -1));
        if (kanjiSet == null) {
            kanjiSet = new KanjiSet();
            store.register(kanjiSet);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Appends " - name" only when the set has a non-empty name.
        getSupportActionBar().setTitle(getResources().getString(R.string.set_editor)
                + (kanjiSet.getName() == null || kanjiSet.getName().length() == 0? "" : " - " + kanjiSet.getName()));

        // The layout must be set before setupViews looks up its views.
        setContentView(R.layout.seteditor);
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!BaseActivity2.handleMenuItem(this, item))
            return super.onOptionsItemSelected(item);

        return true;
    }
}
