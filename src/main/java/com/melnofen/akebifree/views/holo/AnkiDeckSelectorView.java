/*
 * Masonry layout of buttons for adding a note to an Anki deck. It observes a CardListManager only
 * while attached and VISIBLE, and rebuilds its buttons when it registers and when notified while
 * no add is pending. In Full mode it shows review decks with a pin icon, then up to maxOtherDecks
 * other decks, then one trailing chooser button. Tapping a deck checks Anki access and starts
 * AddNoteRunner, which reports progress and completion back here. bind must supply the source,
 * extractor and value before the buttons are used.
 */
package com.melnofen.akebifree.views.holo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.anki.add.AddNoteRunner;
import app.anki.add.AddProgressListener;
import app.anki.add.AddResult;
import app.anki.add.IdentityCache;
import app.anki.add.NoteFieldExtractor;
import app.anki.model.CardListManager;
import app.anki.model.DatabaseAccess;
import app.anki.model.DeckConfig;
import app.dict.loader.DictionarySession;
import app.settings.PopupMode;
import app.settings.PrefStore;
import app.prefs.store.Prefs;
import app.handwriting.ServiceProvider;
import app.dialog.AnkiDeckDialog;
import app.dialog.AsyncTaskDialog;
import app.ui.view.ChildViewPool;
import app.ui.view.IconTinter;
import app.util.AppUtils;
import app.util.ViewUtils;
import app.observable.Observer;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.BaseActivity2;
import com.melnofen.akebifree.views.MasonryGroup;

public class AnkiDeckSelectorView extends MasonryGroup implements View.OnClickListener, View.OnLongClickListener, AddProgressListener, Observer {
    /**
     * Pool of deck buttons reused across refreshes. Each new button is inflated directly into this
     * view.
     */
    ChildViewPool<TextView> viewPool;
    private CardListManager deckSource;
    /**
     * registered tracks whether this view is currently an observer of deckSource. attached tracks
     * whether it is attached to a window.
     */
    private boolean registered, attached;
    private AsyncTaskDialog progressDialog;
    private boolean showProgress;

    /**
     * Counts adds started but not yet completed. While it is positive, change notifications do not
     * trigger a refresh.
     */
    private int pendingCount;

    private NoteFieldExtractor sortKey;
    private Object sortValue;
    private DialogInterface dialog;
    private int maxOtherDecks = 5;

    public void initViews() {
        setFill(true);
        viewPool = new ChildViewPool<TextView>(this) {
            @Override
            protected TextView createView(ViewGroup parent) {
                // With attachToRoot set to true, inflate returns the parent, so the new item is
                // its last child.
                ViewGroup container = (ViewGroup)LayoutInflater.from(AnkiDeckSelectorView.this.getContext()).inflate(R.layout.anki_deck_selector_item, parent, true);
                TextView view = (TextView)container.getChildAt(container.getChildCount()-1);
                view.setOnClickListener(AnkiDeckSelectorView.this);
                return view;
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateRegistration();
    }

    @Override
    public void onClick(View v) {
        // A null tag marks the trailing chooser button, which opens the deck dialog and then adds.
        // Any other button adds to its tagged deck directly.
        if(v.getTag() == null)
            chooseDeck(null, true);
        else
            pickDeckAndAdd((DeckConfig)v.getTag());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        updateRegistration();
    }

    public AnkiDeckSelectorView(Context context) {
        super(context);
        initViews();
    }

    public AnkiDeckSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    // Below API 21 the plain drawable is used instead of the wrapped one
    private Drawable pickBackground(int modern, int retro) {
        return ContextCompat.getDrawable(getContext(), AppUtils.getSdkVersion() < 21 ? retro : modern);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visibility changes of ancestors are ignored. Only this view's own change re-checks
        // registration.
        if (changedView == this)
            updateRegistration();
    }

    private void pickDeckAndAdd(final DeckConfig deck) {
        AnkiDeckDialog.ResultCallback m = new AnkiDeckDialog.ResultCallback() {
            public void onResult(int result) {
                // Result 0 starts an add and result 2 refreshes the deck list. Any other result
                // does nothing.
                switch (result) {
                    case 0: {
                        Context context = getContext();
                        DictionarySession dictionary = ServiceProvider.provider.getSession(context);
                        // Without a dictionary session nothing is added, and pendingCount stays
                        // unchanged.
                        if (dictionary == null)
                            return;

                        // The count is raised before starting, so the decrement in onComplete
                        // always pairs with it.
                        pendingCount++;

                        AddNoteRunner.addNotes(deck, context, dictionary, sortKey, sortValue, AnkiDeckSelectorView.this);

                        // Overlapping adds share one progress dialog. It is created only when
                        // setShowProgressDialog(true) was called.
                        if (progressDialog == null && showProgress) {
                            progressDialog = new AsyncTaskDialog(context, 0, 0, R.string.anki_add_progress_title);
                            progressDialog.show();
                        }
                        break;
                    }

                    case 2: {
                        refreshDecks();
                        break;
                    }
                }
            }
        };


        Activity activity = ViewUtils.unwrapActivity(getContext());
        // A BaseActivity2 is passed as an Activity. Otherwise the plain context is used.
        if (activity instanceof BaseActivity2) {
            AnkiDeckDialog.checkAnkiAccess(activity, m);
        } else {
            AnkiDeckDialog.checkAnkiAccess(getContext(), m);
        }
    }

    private void chooseDeck(final DeckConfig defaultDeck, final boolean shouldAdd) {
        final Context context = getContext();
        final Activity activity = ViewUtils.unwrapActivity(context);
        final PopupMode popupMode = ServiceProvider.provider.query(context, Prefs.ankiIntegration);

        // Simple mode skips the deck dialog. It shares the deck and text extracted from the bound
        // value through DatabaseAccess, which needs an Activity. Without one, a toast is shown
        // instead.
        if (popupMode == PopupMode.Simple) {
            if (activity == null) {
                Toast.makeText(context, R.string.anki_add_error_unknown, Toast.LENGTH_SHORT).show();
            } else {
                DictionarySession dictionary = ServiceProvider.provider.getSession(context);
                if (dictionary != null) {
                    IdentityCache cache = new IdentityCache(context, dictionary);
                    DatabaseAccess.shareText(activity, sortKey.extractDeck(cache, sortValue), sortKey.extractText(cache, sortValue));
                }
            }
            return;
        }

        AnkiDeckDialog.DeckCallback m = new AnkiDeckDialog.DeckCallback() {
            @Override
            public void onDeckChosen(DeckConfig deck) {
                // The trailing button passes true, so the chosen deck is added. A long press
                // passes false and only updates the list.
                if(shouldAdd)
                    pickDeckAndAdd(deck);
                refreshDecks();
            }
        };

        if(activity instanceof BaseActivity2) {
            AnkiDeckDialog.showDeckDialog(activity, deckSource.getDeckId(), defaultDeck, m, shouldAdd, refreshTask);
        } else {
            AnkiDeckDialog.showDeckDialog(context, deckSource.getDeckId(), defaultDeck, m, shouldAdd, refreshTask);
        }
    }

    private void dismissDialog() {
        if(dialog != null)
            dialog.dismiss();
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press preselects this deck in the dialog without adding. The trailing button has
        // no long-click listener, so it never reaches here.
        chooseDeck((DeckConfig)v.getTag(), false);
        return true;
    }

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshDecks();
        }
    };

    private void scheduleRefresh() {
        // Posting defers the rebuild to the UI thread's queue instead of running it inside the
        // observer callback.
        post(refreshTask);
    }

    private void updateRegistration() {
        if(deckSource == null)
            return;
        // The view unregisters when it is detached or not VISIBLE. It registers when both
        // conditions hold, and rebuilds only on that transition.
        if(!attached || getVisibility() != VISIBLE) {
            if(registered) {
                deckSource.unregister(this);
                registered = false;
            }
        } else {
            if(!registered) {
                deckSource.register(this);
                registered = true;

                refreshDecks();
            }
        }
    }

    private void refreshDecks() {
        PrefStore prefs = ServiceProvider.getLogger(getContext());

        // With no source or preferences, every child is recycled, so even the chooser button
        // disappears.
        if (deckSource == null || prefs == null) {
            viewPool.recycleChildren();
            return;
        }

        PopupMode popupMode = prefs.get(Prefs.ankiIntegration);
        int deckCount = 0;
        // Every obtain() call must fall between beginRecycle() and endRecycle().
        viewPool.beginRecycle();
        if(popupMode == PopupMode.Full) {
            int padding = ViewUtils.dpToPx(8, getContext());
            for (DeckConfig d : deckSource.getReviewCards()) {
                TextView button = viewPool.obtain();
                button.setBackgroundDrawable(getDeckBackground());
                Drawable pin_icon = IconTinter.tint(getContext(), R.drawable.pin, IconTinter.IconType.ButtonIcon);
                // The pin icon is sized to 1.3 times the text size. For example, 20px text gives a
                // 26px square icon.
                int pin_icon_size = (int) (button.getTextSize() * 1.3f);
                pin_icon.setBounds(0, 0, pin_icon_size, pin_icon_size);

                button.setCompoundDrawablePadding(padding);
                button.setCompoundDrawables(pin_icon, null, null, null);
                button.setText(d.getDescription());
                button.setOnLongClickListener(this);
                button.setTag(d);
                deckCount++;
            }

            // A local countdown leaves the field untouched. With 5, the first five decks bring it
            // down to 0, and the sixth makes it -1 and stops the loop.
            int maxOtherDecks = this.maxOtherDecks;
            for (DeckConfig d : deckSource.getOtherCards()) {
                if(--maxOtherDecks < 0)
                    break;

                TextView button = viewPool.obtain();
                button.setBackgroundDrawable(getDeckBackground());
                // Icons are cleared because a pooled button may still carry a pin from an earlier
                // review-deck use.
                button.setCompoundDrawables(null, null, null, null);
                button.setText(d.getDescription());
                button.setOnLongClickListener(this);
                button.setTag(d);
                deckCount++;
            }
        }

        TextView other_decks_button = viewPool.obtain();
        other_decks_button.setCompoundDrawables(null, null, null, null);

        other_decks_button.setBackgroundDrawable(getOtherBackground());
        // Simple mode shows the send label. No deck buttons shows "select deck", and otherwise
        // "other deck" is shown.
        other_decks_button.setText(popupMode == PopupMode.Simple ? R.string.anki_deck_select_send : deckCount == 0 ? R.string.anki_deck_select_select_deck : R.string.anki_deck_select_other_deck);
        other_decks_button.setOnLongClickListener(null);
        // The null tag and missing long-click handler mark this button as the chooser for onClick.
        other_decks_button.setTag(null);
        viewPool.endRecycle();
    }

    private Drawable getDeckBackground() {
        // mutate() gives each button its own drawable state instead of one shared by every
        // drawable from the same resource.
        return pickBackground(R.drawable.anki_deck_selector_item_deck_wrapped, R.drawable.anki_deck_selector_item_deck).mutate();
    }

    private Drawable getOtherBackground() {
        return pickBackground(R.drawable.anki_deck_selector_item_wrapped, R.drawable.anki_deck_selector_item).mutate();
    }

    @Override
    public void onProgress(float progress) {
        // The field is read once, so a completion clearing it mid-call cannot cause a null access.
        AsyncTaskDialog dialog = progressDialog;
        if(dialog != null) {
            dialog.onFloat(progress);
        }
    }

    /**
     * The extractor and value are always replaced. Binding the same source returns early without a
     * rebuild. A new source unregisters the old one, then registers only if attached and VISIBLE.
     */
    public <T> void bind(CardListManager deckSource, NoteFieldExtractor<T> partToAdd, T object) {
        this.sortKey = partToAdd;
        this.sortValue = object;

        if(this.deckSource == deckSource)
            return;

        if(this.deckSource != null && registered) {
            this.deckSource.unregister(this);
            registered = false;
        }
        this.deckSource = deckSource;
        updateRegistration();
    }

    public void setHolder(DialogInterface dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onComplete(AddResult result) {
        pendingCount--;

        // Error code 1 rebuilds the list, and codes 0 and 4 dismiss the holder dialog. Every
        // result shows its message as a toast.
        if(result.errorCode == 1)
            refreshDecks();

        Toast.makeText(getContext(), result.getErrorMessage(getContext()), Toast.LENGTH_SHORT).show();

        switch (result.errorCode) {
            case 4:
            case 0:
                dismissDialog();
                break;
        }

        // The shared progress dialog is closed and cleared after any completion, even if other
        // adds are still pending.
        if(progressDialog != null) {
            progressDialog.onBoolean(true);
            progressDialog = null;
        }
    }

    public void setShowProgressDialog(boolean showProgress) {
        this.showProgress = showProgress;
    }

    @Override
    public void onChanged2(Object deck, Object data) {
        // Refreshes are suppressed while adds are pending.
        if(pendingCount <= 0)
            scheduleRefresh();
    }

    @Override
    public void onInvalidated2(Object deck, Object data) {
        if(pendingCount <= 0)
            scheduleRefresh();
    }
}
