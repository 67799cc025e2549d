/*
 * Shows one dictionary word: headword lines in kana, kanji and romaji, followed by a stack of
 * Section blocks whose order and membership come from the wordviewCategory preference, read once
 * at construction. setReference switches the shown Selection and moves an observer from the old
 * word's parent Document to the new one. refresh redraws the headword and every attached section.
 * Header buttons open a send-to-lists dialog and an options menu whose choices route through
 * onItemClick. Editing goes through the activity given to setActivity, and its result returns
 * through onEditResult.
 */
package com.melnofen.akebifree.views.holo.wordview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.handwriting.ServiceProvider;
import app.dialog.SendToDialog;
import app.adapter.RubyTextHelper;
import app.ui.ViewHelper;
import app.ui.view.ContextMenuHelper;
import app.ui.view.TextLocale;
import app.ui.view.TextSpeaker;
import search.bundle.BundleCodec;
import search.bundle.ResultCodec;
import app.ui.model.Element;
import app.ui.model.Group;
import app.ui.model.Selection;
import app.data.ref.Document;
import app.data.ref.NamedNode;
import app.dict.loader.DictionarySession;
import app.settings.CategoryOrdering;
import app.settings.PrefStore;
import app.settings.ScriptMode;
import app.settings.WordCategory;
import app.prefs.store.Prefs;
import app.wordlist.WordList;
import app.observable.Observer;
import app.util.compat.ClipboardUtil;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.WordEditActivity;
import com.melnofen.akebifree.activities.search.SearchActivity;

import java.util.ArrayList;

public class WordView extends LinearLayout implements RubyTextHelper.RubyClickListener, ContextMenuHelper.ItemClickListener {
    private View.OnLongClickListener copyLongClick;
    private View.OnLongClickListener findContainingLongClick;
    private View.OnClickListener optionsClick;
    private View.OnClickListener sendToListsClick;

    ScrollView scrollView;
    private Selection currentWord;

    /**
     * Registered only on the parent Document of a non-placeholder word, so currentWord is set
     * whenever these callbacks fire.
     */
    private Observer selectionObserver = new Observer() {
        @Override
        public void onChanged2(Object sender, Object dispatchState) {
            if (currentWord.isNotPlaceholder())
                refresh();
        }

        @Override
        public void onInvalidated2(Object sender, Object dispatchState) {
            if (currentWord.isNotPlaceholder())
                refresh();
        }
    };

    private LinearLayout rootLayout;
    private LinearLayout blockRoot;

    private TextView kanjiView;
    private TextView kanaView;
    private TextView romajiView;

    private ImageView optionsButton;
    private ImageView sendButton;
    private ImageView closeButton;

    private DefinitionsSection definitionsSection;
    private ExamplesSection examplesSection;
    private AnkiSection ankiSection;
    private ListsSection listsSection;
    private SynonymsAlternatesSection synonymsSection;
    private WordInfoSection wordInfoSection;
    private ConjugationsSection conjugationsSection;
    private KanjiSection kanjiSection;

    /**
     * Only the sections attached by rebuildSections, in preference order; refresh iterates this
     * array, so sections left out are never refreshed.
     */
    private Section[] sections;

    /**
     * Created on the thread that builds the view, and handed to sections through
     * getWordViewHandler.
     */
    private Handler handler;

    private int requestCode;
    private Activity activity;

    public WordView(Context context) {
        super(context);
        initViews();
    }

    public WordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Wraps a new WordView in a white ScrollView inside an AlertDialog. Setting the close listener
     * makes the close button visible and dismisses the dialog. The view is returned so the caller
     * can configure it further.
     */
    private static WordView showInDialog(Context context, Selection word) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(ViewHelper.getWhiteColor());
        WordView wordView = new WordView(context);
        wordView.setReference(word);
        scrollView.addView(wordView);
        builder.setView(scrollView);

        final Dialog dialog = builder.create();
        wordView.setCloseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return wordView;
    }

    /**
     * Categories with no case here return null, and rebuildSections skips them.
     */
    private Section sectionFor(WordCategory category) {
        switch (category) {
            case Definitions: return definitionsSection;
            case Examples: return examplesSection;
            case Anki: return ankiSection;
            case Lists: return listsSection;
            case Synonyms: return synonymsSection;
            case WordInfo: return wordInfoSection;
            case Conjugations: return conjugationsSection;
            case Kanji: return kanjiSection;
        }

        return null;
    }

    private void copyToClipboard() {
        // The effective text is both what gets copied and what is inserted into the toast message.
        String elementText = currentWord.getEffectiveText();

        ClipboardUtil.copyWithToast(getContext(), getResources().getString(R.string.sendto_kanji_clipboard_label),
                String.format(getResources().getString(R.string.basic_info_dialog_clipboard_toast), elementText), elementText);
    }

    private void setTextOrHide(TextView v, String text) {
        v.setText(text);
        // Null or empty text hides the line entirely, so no blank row is left.
        v.setVisibility(text != null && text.length() > 0 ? VISIBLE : GONE);
    }

    private boolean findContaining() {
        // Works only when the host activity is a SearchActivity; otherwise it returns false so the
        // long click is not consumed.
        if (activity == null || !(activity instanceof SearchActivity))
            return false;
        ((SearchActivity)activity).insertSelection(currentWord);
        return true;
    }

    private void initViews() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.word_view, this, true);

        copyLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                copyToClipboard();
                return true;
            }
        };

        findContainingLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return findContaining();
            }
        };

        optionsClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptions();
            }
        };

        sendToListsClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DictionarySession session = ServiceProvider.provider.getSession(getContext());
                if (session != null)
                    SendToDialog.show(getContext(), session, currentWord, SendToDialog.Destination.Lists);
            }
        };

        rootLayout = (LinearLayout)findViewById(R.id.wordview_root);
        blockRoot = (LinearLayout)findViewById(R.id.wordview_block_root);

        kanjiView = (TextView)findViewById(R.id.wordview_kanji);
        TextLocale.setViewLocale(kanjiView);
        kanaView = (TextView)findViewById(R.id.wordview_kana);
        TextLocale.setViewLocale(kanaView);
        romajiView = (TextView)findViewById(R.id.wordview_romaji);
        TextLocale.setViewLocale(romajiView);

        // Long-pressing the headword area inserts the current word into the search.
        findViewById(R.id.wordview_text_layout).setOnLongClickListener(findContainingLongClick);

        closeButton = (ImageView)findViewById(R.id.wordview_close_button);
        // Stays hidden until setCloseOnClickListener is given a non-null listener.
        closeButton.setVisibility(GONE);

        sendButton = (ImageView)findViewById(R.id.word_view_sendto_button);
        sendButton.setOnClickListener(sendToListsClick);
        optionsButton = (ImageView)findViewById(R.id.word_view_options);
        optionsButton.setOnClickListener(optionsClick);
        optionsButton.setOnLongClickListener(copyLongClick);

        handler = new Handler();

        definitionsSection = new DefinitionsSection(this);
        examplesSection = new ExamplesSection(this);
        synonymsSection = new SynonymsAlternatesSection(this);
        listsSection = new ListsSection(this);
        conjugationsSection = new ConjugationsSection(this);
        kanjiSection = new KanjiSection(this);
        wordInfoSection = new WordInfoSection(this);
        ankiSection = new AnkiSection(this);
        // Must run after every section is constructed, because sectionFor returns these fields.
        rebuildSections();
    }

    private void refresh() {
        // The ScriptMode from the romajiModeWordTitle preference decides the text of each headword
        // line.
        ScriptMode mode = ServiceProvider.provider.query(getContext(), Prefs.romajiModeWordTitle);
        setTextOrHide(kanaView, mode.kanaText(currentWord));
        setTextOrHide(kanjiView, mode.pickText(currentWord));
        setTextOrHide(romajiView, mode.romajiHint(currentWord));

        for (Section section : sections)
            section.refresh();
    }

    private void rebuildSections() {
        final PrefStore prefs = ServiceProvider.getLogger(getContext());
        if (prefs == null) return;

        blockRoot.removeAllViews();

        ArrayList<Section> sections = new ArrayList<Section>();
        final CategoryOrdering ordering = prefs.get(Prefs.wordviewCategory);
        // For example, an ordering of Kanji then Definitions attaches the kanji block above the
        // definitions block, and no other section is shown.
        for (int i = 0; i < ordering.count; ++i) {
            Section sec = sectionFor(ordering.get(i));
            if (sec != null) {
                blockRoot.addView(sec.getView());
                sections.add(sec);
            }
        }

        this.sections = sections.toArray(new Section[sections.size()]);
    }

    private void showOptions() {
        ArrayList<ContextMenuHelper.MenuItemSpec> specs = new ArrayList<ContextMenuHelper.MenuItemSpec>();

        // Edit appears only for a real word with an activity to launch from; find-containing only
        // in a SearchActivity; send, copy and speak always appear.
        if (currentWord != null && currentWord.isNotPlaceholder()) {
            if (activity != null)
                specs.add(new ContextMenuHelper.MenuItemSpec(R.string.wordview_edit_option, R.string.wordview_edit_option));
        }

        specs.add(new ContextMenuHelper.MenuItemSpec(R.string.wordview_send_option, R.string.wordview_send_option));
        specs.add(new ContextMenuHelper.MenuItemSpec(R.string.wordview_copy_option, R.string.wordview_copy_option));

        if (activity != null && activity instanceof SearchActivity)
            specs.add(new ContextMenuHelper.MenuItemSpec(R.string.wordview_find_containing_option, R.string.wordview_find_containing_option));
        // Unlike the others, speak uses a separate condensed string as its second value;
        // onItemClick matches on titleRes.
        specs.add(new ContextMenuHelper.MenuItemSpec(R.string.wordview_speak_option, R.string.wordview_speak_option_condensed));

        ContextMenuHelper.showMenu(getContext(), optionsButton, specs.toArray(new ContextMenuHelper.MenuItemSpec[specs.size()]), this);
    }

    private void editWord() {
        if (activity == null) return;

        Group parent = currentWord.getNode().getParent();
        // Only words whose parent is a Document can be edited; the whole Document is serialized
        // into the intent.
        if (!(parent instanceof Document)) return;

        Intent intent = new Intent(getContext(), WordEditActivity.class);
        intent.putExtra("__akebi__1", BundleCodec.toBundle((Document)parent));
        // The host activity must pass the result for this requestCode back to onEditResult.
        activity.startActivityForResult(intent, requestCode);
    }

    public void onEditResult(int resultCode, Intent data) {
        // Each guard returns silently: a cancelled edit, a non-NamedNode, a non-Document parent,
        // no session, or an undecodable bundle all leave the word unchanged.
        if (currentWord == null || resultCode != Activity.RESULT_OK) return;

        Element elem = currentWord.getNode();
        if (!(elem instanceof NamedNode)) return;

        Group parent = elem.getParent();
        if (!(parent instanceof Document)) return;

        DictionarySession session = ServiceProvider.provider.getSession(getContext());
        if (session == null) return;

        Document doc = (Document)parent;
        // Reads the same extra key that editWord wrote.
        Document newDoc = ResultCodec.fromBundle(session, data.getBundleExtra("__akebi__1"));
        if (newDoc == null) return;

        doc.onResult((Object) newDoc);
    }

    public void setActivity(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onSelect(Selection selection) {
        // A reference inside the same parent Document replaces this view's word; otherwise it
        // opens in a dialog that inherits the active word list.
        if (selection.getNode().getParent().equals(getCurrentWord().getNode().getParent())) {
            setReference(selection);
        } else {
            WordView dialog = showInDialog(getContext(), selection);
            dialog.setCurrentlyEditingList(listsSection.getActiveList());
        }
    }

    @Override
    public boolean onItemClick(ContextMenuHelper.MenuItemSpec item) {
        // Returns false only when no word is shown; any other item, known or not, is reported as
        // handled.
        if (currentWord == null)
            return false;

        switch (item.titleRes) {
            case R.string.wordview_copy_option:
                copyToClipboard();
                break;

            case R.string.wordview_send_option:
                DictionarySession session = ServiceProvider.provider.getSession(getContext());
                if (session != null)
                    SendToDialog.show(getContext(), session, currentWord, SendToDialog.Destination.Share);
                break;

            case R.string.wordview_edit_option:
                editWord();
                break;

            case R.string.wordview_speak_option:
                TextSpeaker.speak(getContext(), currentWord.getDisplayBranchText());
                break;

            case R.string.wordview_find_containing_option:
                findContaining();
                break;
        }

        return true;
    }

    Handler getWordViewHandler() {
        return handler;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCloseOnClickListener(View.OnClickListener listener) {
        if (listener == null) {
            closeButton.setVisibility(GONE);
        } else {
            closeButton.setVisibility(VISIBLE);
            closeButton.setOnClickListener(listener);
        }
    }

    public Selection getCurrentWord() {
        return currentWord;
    }

    public void setCurrentlyEditingList(WordList list) {
        listsSection.setActiveList(list);
    }

    public void setInternalScroll(boolean enable) {
        // A repeated call with the same value does nothing, because scrollView being non-null
        // records the current mode.
        if (enable == (scrollView != null))
            return;

        if (enable) {
            scrollView = new ScrollView(getContext());
            // blockRoot is detached first, since a view can only have one parent before it is
            // added to the new ScrollView.
            rootLayout.removeView(blockRoot);
            scrollView.addView(blockRoot);
            rootLayout.addView(scrollView);
        } else {
            rootLayout.removeView(scrollView);
            scrollView.removeView(blockRoot);
            rootLayout.addView(blockRoot);
            scrollView = null;
        }
    }

    public void setReference(Selection selection) {
        // The identity check keeps the same observer from being registered twice on one Document.
        if (currentWord == selection)
            return;

        // The cast requires a non-placeholder word's parent to be a Document; placeholders are
        // never observed.
        if (currentWord != null && currentWord.isNotPlaceholder()) {
            ((Document) this.currentWord.getNode().getParent()).unregister(selectionObserver);
        }

        currentWord = selection;

        if (this.currentWord != null && currentWord.isNotPlaceholder()) {
            ((Document) this.currentWord.getNode().getParent()).register(selectionObserver);
        }

        // Runs for every new selection, so the headword and all sections match the new word.
        refresh();
    }
}
