/*
 * Fills the word-info section. For the writing (display node) and the reading (leaf branch) it
 * builds a bulleted spannable list made of names, a priorities line, and a note for non-expanded
 * branches. The priorities line ends in a clickable badge that opens an explanatory dialog. The
 * section also shows an entry-sequence number taken from the selection. The refresh method runs
 * both text bindings and the sequence binding, then hides the outer layout only when all three
 * report nothing to show.
 */
package com.melnofen.akebifree.views.holo.wordview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui.model.Branch;
import app.ui.model.Element;
import app.ui.model.Selection;
import app.ui.ViewHelper;
import app.ui.view.TextLocale;
import app.util.AppUtils;
import app.util.ViewUtils;
import app.text.span.BulletSpan;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.MasonryGroup;
import com.melnofen.akebifree.views.holo.CircleBadgeSpan;

public class WordInfoSection extends Section
{
	private LinearLayout wordInfoLayout;
	private TextView writingInfoTitle;
	private TextView writingInfoText;
	private TextView readingInfoTitle;
	private TextView readingInfoText;
	
	private TextView entSeqText;
	private MasonryGroup readingTags;
	private MasonryGroup writingTags;
	
	protected WordInfoSection(WordView wordView)
	{
		super(wordView);
		
		entSeqText = (TextView)findView(R.id.wordview_entseq);
		wordInfoLayout = (LinearLayout)findView(R.id.wordview_word_info);
		writingInfoTitle = (TextView)findView(R.id.wordview_writing_info_title);
		writingInfoText = (TextView)findView(R.id.wordview_writing_info_text);
		TextLocale.setViewLocale(writingInfoText);
		writingTags = (MasonryGroup)findView(R.id.wordview_writing_info_tags);
		readingInfoTitle = (TextView)findView(R.id.wordview_reading_info_title);
		readingInfoText = (TextView)findView(R.id.wordview_reading_info_text);
		TextLocale.setViewLocale(readingInfoText);
		readingTags = (MasonryGroup)findView(R.id.wordview_reading_info_tags);
	}
	
	/**
	 * Returns whether any text was produced; a null element hides the title, text and tag group
	 * and returns false. The tag group's visibility follows the text, but its contents are not
	 * filled here.
	 */
	private boolean bindTextSection(
			Element element,
			TextView infoTitle,
			TextView infoText,
			MasonryGroup tags)
	{
		final Context context = getContext();

		if (element == null)
		{
			infoTitle.setVisibility(View.GONE);
			infoText.setVisibility(View.GONE);
			tags.setVisibility(View.GONE);
			
			return false;
		}
		
		SpannableStringBuilder text = new SpannableStringBuilder();

		final int gloss =  element.countNames();
		for(int i = 0; i < gloss; i++)
		{
            // starti marks where this name begins, so the bullet covers only this line and the
            // newline is appended after the span.
            int starti = text.length();
            text.append(element.getNameAt(i));
            BulletSpan.applyBullet(context, text, starti, text.length());
			text.append('\n');
		}
		
		final int priorities = element.getMetaCount();
        // For example, two metas give the label, a space, "A, B", a space and the badge, all under
        // one bullet.
        if (priorities > 0)
        {
            int starti = text.length();
            text.append(getString(R.string.wordview_priorities));
            text.append(' ');

			for(int i = 0; i < priorities; i++)
			{
                int argi = text.length();
                text.append(element.getMetaAt(i).describe(context));

                // The end is exclusive, so the ", " appended next does not take the monospace or
                // bold style.
                text.setSpan(
                        new TypefaceSpan("monospace"),
                        argi,
                        text.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                text.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        argi,
                        text.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                if (i != priorities-1)
                {
                    text.append(", ");
                }
			}
			
			text.append(' ');
            // The badge is handed priorityDialog as the action to run.
            CircleBadgeSpan.appendClickableBadge(text, priorityDialog);

            BulletSpan.applyBullet(context, text, starti, text.length());
            text.append('\n');
		}
		
		// Only branches can add the note, and only when isExpanded returns false.
		if (element instanceof Branch)
		{
			if (!((Branch)element).isExpanded())
			{
                int starti = text.length();
                text.append(getString(R.string.wordview_not_true_reading));
                BulletSpan.applyBullet(context, text, starti, text.length());
                text.append('\n');
			}
		}
		
		// Remove last newline
		if (text.length() > 0
				&& text.charAt(text.length()-1) == '\n')
		{
		    // Dropping the trailing newline avoids an empty last line; text that is already empty
		    // is left as is.
		    text.delete(text.length()-1, text.length());
		}
		
		infoText.setText(text, TextView.BufferType.SPANNABLE);
		// A LinkMovementMethod is required for the badge's clickable span to respond.
		infoText.setMovementMethod(LinkMovementMethod.getInstance());

		// An element with no names, no metas and no note yields empty text, which hides its title,
		// text and tags.
		final int info_visibility = (text.length() == 0 ? View.GONE : View.VISIBLE);
		infoTitle.setVisibility(info_visibility);
		infoText.setVisibility(info_visibility);
		tags.setVisibility(info_visibility);

		return (text.length() != 0);
	}
	
	/**
	 * A null selection returns false without touching entSeqText, so its earlier text and
	 * visibility remain.
	 */
	private boolean bindEntSeq(Selection word)
	{
		if(word == null)
		{
			return false;
		}
		
		final long entSeq = word.getLength();
		
		// A negative value means there is no number to show, so the text is cleared and hidden.
		if(entSeq < 0)
		{
			entSeqText.setText("");
			entSeqText.setVisibility(View.GONE);
			return false;
		}
		else
		{
			entSeqText.setText(String.format(
					getString(R.string.wordview_jmdict_entseq),
					entSeq));
			entSeqText.setVisibility(View.VISIBLE);
			
			return true;
		}
	}

    /**
     * Each run builds a fresh dialog showing an HTML string resource at text size 18 (sp). The
     * text sits inside a white scroll view with 8 dp of padding converted to pixels.
     */
    private Runnable priorityDialog = new Runnable() {
        @Override
        public void run()
        {
            final Context context = getContext();
            final int paddingPx = ViewUtils.dpToPx(8, context);

            final TextView textView = new TextView(context);
            textView.setTextSize(18);
            textView.setText(AppUtils.htmlFromResource(
                    context,
                    R.string.wordview_priority_message),
                    TextView.BufferType.SPANNABLE);

            final ScrollView scrollView = new ScrollView(context);
            scrollView.setBackgroundColor(ViewHelper.getWhiteColor());
            scrollView.addView(textView);
            scrollView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);

            final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(R.string.wordview_priority_title);
            dialog.setView(scrollView);
            dialog.show();
        }
    };
	
	@Override
	public View getView()
	{
		return wordInfoLayout;
	}

	@Override
	public void refresh()
	{
		// The selection must be non-null here because its methods are called before bindEntSeq
		// runs.
		final Selection word = getWord();
		
		final boolean hasWritingInfo = bindTextSection(
				word.getDisplayNode(),
				writingInfoTitle,
				writingInfoText,
				writingTags);
		final boolean hasReadingInfo = bindTextSection(
				word.getLeafBranch(),
				readingInfoTitle,
				readingInfoText,
				readingTags);
		// All three bindings run as separate statements, so each updates its own views before the
		// combined visibility is decided.
		final boolean hasEntSeq = bindEntSeq(word);
		
		wordInfoLayout.setVisibility(
				hasEntSeq || hasWritingInfo || hasReadingInfo
				? View.VISIBLE
				: View.GONE);
	}
}
