package com.melnofen.akebifree.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import search.bundle.BundleCodec;
import search.bundle.ResultCodec;
import app.data.ref.Document;
import app.data.ref.Frame;
import app.data.ref.NamedNode;
import app.data.ref.ResourceKey;
import app.dialog.ElementEditDialog;
import app.dict.loader.DictionarySession;
import app.handwriting.ServiceProvider;
import app.observable.Observer;

import com.melnofen.akebifree.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a whole word: its writings and readings in place, each sense on SenseEditActivity. The
 * word arrives in the "__akebi__1" extra and goes back, edited, in the same extra.
 */
public class WordEditActivity extends ToolbarActivity {

    private Document document;

    private ListView writingsList;
    private ListView readingsList;
    private ListView sensesList;

    /**
     * Element edits change the document, which then refreshes the lists.
     */
    private Observer documentObserver = new Observer() {
        @Override
        public void onChanged2(Object sender, Object argument) {
            refreshLists();
        }

        @Override
        public void onInvalidated2(Object sender, Object argument) {
            refreshLists();
        }
    };

    /**
     * Null when the bundle is missing or cannot be read, or when there is no session.
     */
    private Document readDocument(Bundle bundle) {
        DictionarySession session = ServiceProvider.provider.getSession(this);
        return session == null ? null : ResultCodec.fromBundle(session, bundle);
    }

    private void setDocument(Document newDocument) {
        if (document != null)
            document.unregister(documentObserver);
        document = newDocument;
        document.register(documentObserver);
        refreshLists();
    }

    private void refreshLists() {
        List<String> writings = new ArrayList<String>();
        for (int i = 0; i < document.getItems().size(); i++)
            writings.add(document.getItems().get(i).getName());

        List<String> readings = new ArrayList<String>();
        for (int i = 0; i < document.getLayers().size(); i++)
            readings.add(document.getLayers().get(i).getName());

        // A sense is shown by its glosses, joined in their order.
        List<String> senses = new ArrayList<String>();
        for (int i = 0; i < document.getFrames().size(); i++) {
            Frame frame = document.getFrames().get(i);
            StringBuilder glosses = new StringBuilder();
            for (ResourceKey gloss : frame.getStyles()) {
                if (glosses.length() > 0) glosses.append("; ");
                glosses.append(gloss.getLabel());
            }
            senses.add(glosses.toString());
        }

        writingsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, writings));
        readingsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, readings));
        sensesList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, senses));
    }

    private AdapterView.OnItemClickListener elementClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NamedNode element = parent == writingsList ? document.getItems().get(position) : document.getLayers().get(position);
            ElementEditDialog.showEdit(WordEditActivity.this, element);
        }
    };

    private AdapterView.OnItemClickListener senseClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // SenseEditActivity reads the section index and the whole document.
            Intent intent = new Intent(WordEditActivity.this, SenseEditActivity.class);
            intent.putExtra("__akebi__3345234", position);
            intent.putExtra("__akebi__7896123", BundleCodec.toBundle(document));
            startActivityForResult(intent, 0);
        }
    };

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        getSupportActionBar().setTitle(getResources().getString(R.string.word_edit_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        writingsList = addSection("writings", R.string.word_edit_writings);
        readingsList = addSection("readings", R.string.word_edit_readings);
        sensesList = addSection("senses", R.string.word_edit_senses);
        writingsList.setOnItemClickListener(elementClickListener);
        readingsList.setOnItemClickListener(elementClickListener);
        sensesList.setOnItemClickListener(senseClickListener);

        // A saved state holds the word as edited so far; otherwise it comes from the intent.
        Document loaded = readDocument(state != null ? state.getBundle("__akebi__1") : getIntent().getBundleExtra("__akebi__1"));
        if (loaded == null) {
            finish();
            return;
        }
        setDocument(loaded);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edited sense comes back inside a whole copy of the document, which replaces this one.
        if (resultCode == RESULT_OK && data != null) {
            Document edited = readDocument(data.getBundleExtra("__akebi__7896123"));
            if (edited != null)
                setDocument(edited);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (document != null)
            outState.putBundle("__akebi__1", BundleCodec.toBundle(document));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        if (document != null)
            document.unregister(documentObserver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!BaseActivity2.handleMenuItem(this, item))
            return super.onOptionsItemSelected(item);

        return true;
    }

    @Override
    public void onBackPressed() {
        if (document != null) {
            Intent intent = new Intent();
            intent.putExtra("__akebi__1", BundleCodec.toBundle(document));
            setResult(RESULT_OK, intent);
        }

        super.onBackPressed();
    }
}
