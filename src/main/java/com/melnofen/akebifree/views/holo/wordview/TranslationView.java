/*
 * Renders one sense (a Section) as a block with a side bar: per-language gloss rows, a bulleted
 * text body, and a wrapping group of tag chips. setSense swaps the observed Section and registers
 * an Observer that runs a full refresh or only refreshLanguages, depending on dispatch bits.
 * refresh rebuilds the language rows, which also reapplies padding and rebuilds the text, and then
 * the tags. Tag views come from a static pool shared by every instance. Taps on ruby references
 * are forwarded to the listener set by setReferenceSelectedListener.
 */
package com.melnofen.akebifree.views.holo.wordview;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.handwriting.ServiceProvider;
import app.adapter.RubyTextHelper;
import app.ui.view.TextLocale;
import app.dict.index.LanguageEntry;
import app.ui.model.Descriptor;
import app.ui.model.Item;
import app.ui.model.Selection;
import app.ui.model.Section;
import app.ui.model.Titled;
import app.cache.view.TagValue;
import app.settings.Ordering;
import app.util.ViewUtils;
import app.observable.Observer;
import widget.util.data.ObjectPool;
import app.text.span.BulletSpan;
import app.util.compat.HtmlEscaper;
import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.TagWordsActivity;
import com.melnofen.akebifree.views.MasonryGroup;
import com.melnofen.akebifree.views.holo.LanguageGlossesView;
import com.melnofen.akebifree.views.holo.SideBarDrawable;
import com.melnofen.akebifree.views.holo.TagView;

import java.util.HashMap;

public class TranslationView extends LinearLayout implements RubyTextHelper.RubyClickListener {

    /**
     * True if any of the six counts is nonzero: tags, glosses, see-also, antonyms, sources or
     * definitions, the same counts this view renders.
     */
    public static boolean hasRelations(Section sense) {
        return sense.getColumnCount() != 0 || sense.getItemCount() != 0 || sense.getDescriptorCount() != 0 ||
                sense.getCount() != 0 || sense.getKindCount() != 0 || sense.getSelectionCount() != 0;
    }
    private TextView textView;
    private MasonryGroup tagsGroup;
    private LinearLayout glossesLayout;

    /**
     * Long clicks on the text, the tag group and each tag are sent to this view's own
     * performLongClick, so a single listener on the TranslationView covers all of them.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return performLongClick();
        }
    };

    /**
     * Holds one gloss row per language across refreshes; entries are emptied by refreshLanguages
     * but never removed.
     */
    private HashMap<LanguageEntry, LanguageGlossesView> languageViews = new HashMap<LanguageEntry, LanguageGlossesView>();
    private RubyTextHelper.RubyClickListener referenceListener;

    private Section sense;

    private boolean compact = false;

    /**
     * Static, so TagViews released by one TranslationView can be reused by another; the factory
     * builds each new TagView with the context passed to acquire.
     */
    private static ObjectPool<TagView, Context> viewPool = new ObjectPool<TagView, Context>(new ObjectPool.ObjectFactory<TagView, Context>() {
        @Override
        public TagView create(Context context) {
            return new TagView(context);
        }
    });

    /**
     * Scratch offset written by markStart and read by appendEnd, so those calls must come in pairs
     * without nesting.
     */
    private int sectionStart;

    public TranslationView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.translation_view, this, true);

        glossesLayout = (LinearLayout) findViewById(R.id.translation_view_language_glosses);
        textView = (TextView)findViewById(R.id.translation_view_text);
        textView.setOnLongClickListener(longClickListener);
        tagsGroup = (MasonryGroup)findViewById(R.id.translation_view_tags);
        tagsGroup.setGravity(Gravity.LEFT);
        tagsGroup.setOnLongClickListener(longClickListener);
        TextLocale.setViewLocale(textView);

        applyPadding();

        setBackgroundDrawable(new SideBarDrawable(getContext(), false));

        setOrientation(VERTICAL);
    }

    private void addTag(final Titled tag, int color) {
        TagView tagView = viewPool.acquire(getContext());
        tagView.setAkebiTag(tag);
        tagView.setColor(color);
        int sideMargin = ViewUtils.dpToPx(2, getContext());
        int topMargin = sideMargin/2;
        // Left and top get half the side margin, e.g. if dpToPx(2) returns 4, the padding is left
        // 2, top 2, right 4, bottom 4.
        tagView.setPadding(topMargin, topMargin, sideMargin, sideMargin);

        // Pooled views may still carry an earlier click listener, so non-TagValue tags clear it
        // explicitly; only TagValue tags open the tag's word list.
        if (tag instanceof TagValue) {
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(TagWordsActivity.createIntent(getContext(), (TagValue) tag));
                }
            });
        } else {
            tagView.setOnClickListener(null);
        }
        tagView.setOnLongClickListener(longClickListener);
        tagsGroup.addView(tagView);
    }

    /**
     * Each definition name gets its own bullet and its own line.
     */
    private void appendDefinitions(SpannableStringBuilder builder) {
        int count = sense.getSelectionCount();
        for (int i = 0; i < count; ++i) {
            markStart(builder);
            builder.append(sense.getNameAt(i));
            appendEnd(builder);
            builder.append('\n');
        }
    }

    public static void appendSource(Context context, SpannableStringBuilder builder, Descriptor source) {
        // Coverage picks the full or partial format string; both inserted values are HTML-escaped
        // before Html.fromHtml parses the result into spans.
        String fs = context.getString(source.getCoverage() == Descriptor.Coverage.Full ? R.string.translation_view_lsource_full : R.string.translation_view_lsource_part);
        String format = String.format(fs, HtmlEscaper.escape(source.getKind().label), HtmlEscaper.escape(source.getLabel()));
        if (source.isFull())
            format += " " + context.getString(R.string.translation_view_waseigo);
        builder.append(Html.fromHtml(format));
    }

    @Override
    public void onSelect(Selection selection) {
        // The field is read once, so the null check and the call use the same listener.
        final RubyTextHelper.RubyClickListener listener = referenceListener;
        if (listener != null)
            listener.onSelect(selection);
    }

    private void appendExamples(SpannableStringBuilder builder) {
        int count = sense.getKindCount();
        for (int i = 0; i < count; ++i) {
            markStart(builder);
            appendSource(getContext(), builder, sense.getDescriptor(i));
            appendEnd(builder);
            builder.append('\n');
        }
    }

    private void clearTags() {
        // Each child goes back to the pool before removeAllViews; releasing first keeps child
        // indexes valid during the loop.
        for (int i = 0; i < tagsGroup.getChildCount(); ++i) {
            viewPool.release((TagView)tagsGroup.getChildAt(i));
        }
        tagsGroup.removeAllViews();
    }

    public void refresh() {
        refreshLanguages();
        clearTags();
        int count = sense.getColumnCount();
        for (int i = 0; i < count; ++i) {
            // Every tag from this path is added with color 0.
            addTag(sense.getElementAt(i), 0);
        }
    }

    private void refreshLanguages() {
        // With no ordering, the gloss rows are left as they are and only padding and text are
        // redone.
        Ordering<LanguageEntry> ordering = ServiceProvider.getRenderer(getContext());
        if (ordering == null) {
            applyPadding();
            rebuildText();
            return;
        }
        glossesLayout.removeAllViews();
        // Emptying cached rows stops glosses from an earlier sense from carrying over; empty text
        // later decides which rows get attached.
        for (LanguageGlossesView view : languageViews.values())
            view.setText("");

        int count = sense.getItemCount();
        for (int i = 0; i < count; ++i) {
            Item item = sense.getItem(i);
            LanguageEntry entry = item.getKind();
            String label = item.getLabel();

            if (!languageViews.containsKey(entry)) {
                LanguageGlossesView view = new LanguageGlossesView(getContext());
                view.setLanguage(entry);
                view.setText("");
                languageViews.put(entry, view);
            }

            LanguageGlossesView glossesView = languageViews.get(entry);
            // Labels of the same language are joined, e.g. items "run" then "dash" in one language
            // produce "run, dash".
            label = glossesView.getText().length() == 0 ? label : glossesView.getText() + ", " + label;
            glossesView.setText(label);
            glossesView.setLanguageVisible(true);
        }

        // Rows are attached in the ordering's order; languages missing from the ordering are never
        // shown even if they have glosses.
        for (int i = 0; i < ordering.count; ++i) {
            LanguageEntry entry = ordering.get(i);
            if (!languageViews.containsKey(entry)) continue;
            LanguageGlossesView view = languageViews.get(entry);

            if (view.getText().length() != 0) {
                glossesLayout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // When the ordering has a single language, its label is hidden; the item loop
                // above sets it visible again on the next refresh.
                if (ordering.count == 1) {
                    view.setLanguageVisible(false);
                }
            }
        }

        applyPadding();
        rebuildText();
    }

    private void applyPadding() {
        // After makeCompact, this keeps the compact padding from being overwritten.
        if (compact)
            return;

        int vp = ViewUtils.dpToPx(2, getContext());
        int hp = ViewUtils.dpToPx(4, getContext());
        int lp = ViewUtils.dpToPx(8, getContext());
        // Top padding is 2dp only when no gloss rows are attached; otherwise the first row sits at
        // the top edge.
        setPadding(lp, glossesLayout.getChildCount() == 0 ? vp : 0, hp, vp);
    }

    private void rebuildText() {
        // The body order is definitions, sources, antonyms, then see-also; when all are empty, the
        // text view is hidden instead of showing an empty line.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendDefinitions(builder);
        appendExamples(builder);
        appendAntonyms(builder);
        appendSeeAlso(builder);
        if (builder.length() == 0) {
            textView.setVisibility(GONE);
            return;
        }

        // Only the final newline is trimmed, so the last bullet does not leave a blank line.
        if (builder.charAt(builder.length() - 1) == '\n')
            builder.delete(builder.length() - 1, builder.length());
        builder.append(' ');
        textView.setVisibility(VISIBLE);
        textView.setText(builder, TextView.BufferType.SPANNABLE);
        // A LinkMovementMethod is needed so the clickable ruby spans receive taps and reach
        // onSelect.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void appendAntonyms(SpannableStringBuilder builder) {
        int count = sense.getCount();
        if (count == 0) return;

        // All antonyms share one bullet: the header followed by comma-separated ruby references.
        markStart(builder);
        builder.append(getResources().getString(R.string.translation_view_antonyms));
        for (int i = 0; i < count; ++i) {
            RubyTextHelper.applyRuby(sense.getSelection(i), builder, this, RubyTextHelper.RubyMode.Normal);
            if (i != count - 1) builder.append(", ");
        }
        appendEnd(builder);
        builder.append('\n');
    }

    private void appendSeeAlso(SpannableStringBuilder builder) {
        int count = sense.getDescriptorCount();
        if (count == 0) return;

        markStart(builder);
        builder.append(getResources().getString(R.string.translation_view_see_also));
        builder.append(" ");
        for (int i = 0; i < count; ++i) {
            RubyTextHelper.applyRuby(sense.getSelectionAt(i), builder, this, RubyTextHelper.RubyMode.Normal);
            if (i != count - 1) builder.append(", ");
        }
        appendEnd(builder);
        builder.append('\n');
    }

    private void markStart(SpannableStringBuilder builder) {
        sectionStart = builder.length();
    }

    private void appendEnd(SpannableStringBuilder builder) {
        BulletSpan.applyBullet(getContext(), builder, sectionStart, builder.length());
    }

    public void makeCompact() {
        // Sets 8dp vertical padding and no horizontal padding, and replaces the side-bar
        // background with a transparent one; the flag then blocks applyPadding.
        int p = ViewUtils.dpToPx(8, getContext());
        setPadding(0, p, 0, p);
        setBackgroundColor(Color.TRANSPARENT);
        compact = true;
    }

    private Observer observer = new Observer() {
        @Override
        public void onChanged2(Object sender, Object ds) {
            // Bit 2 means a full refresh and takes priority; with only bit 1 set, only the
            // languages are rebuilt. For example, state 3 runs refresh and state 1 runs
            // refreshLanguages.
            int dispatchState = sense.getDispatchType();
            if ((dispatchState & 2) != 0)
                refresh();
            else if ((dispatchState & 1) != 0)
                refreshLanguages();
        }

        @Override
        public void onInvalidated2(Object sender, Object ds) {
            refresh();
        }
    };

    public Section getCurrentSense() {
        return sense;
    }

    public void setQuestionMode(boolean questionMode) {
        // Only the text body and tags are hidden; the gloss rows stay visible.
        final int visibility = questionMode ? GONE : VISIBLE;
        textView.setVisibility(visibility);
        tagsGroup.setVisibility(visibility);
    }

    public void setReferenceSelectedListener(RubyTextHelper.RubyClickListener listener) {
        referenceListener = listener;
    }

    public void setSense(Section sense) {
        // The observer is removed from the old sense before switching, so only the current sense
        // triggers refreshes. Passing null leaves the displayed content as it was.
        if (this.sense != null)
            this.sense.unregister(observer);
        this.sense = sense;
        if (this.sense != null) {
            this.sense.register(observer);
            refresh();
        }
    }
}
