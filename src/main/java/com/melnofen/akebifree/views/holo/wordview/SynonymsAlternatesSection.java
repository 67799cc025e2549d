/*
 * Builds the alternates section of the word view, which shows two lists. One holds every leaf of
 * the selected word's parent group, and the other holds every branch of that group, optionally
 * filtered by the selected leaf. The refresh method collects both lists and scores their ranks
 * once over the combined entries. It then hides the whole layout when neither list has more than
 * one entry, and otherwise fills and shows each sublist that does. Entries other than the current
 * word are rendered with the word view as their ruby click listener, and the current word gets a
 * null listener.
 */
package com.melnofen.akebifree.views.holo.wordview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.model.Branch;
import app.ui.model.Group;
import app.ui.model.Leaf;
import app.ui.model.Selection;
import app.data.ref.BaseRef;
import app.adapter.RubyTextHelper;
import app.adapter.RubyTextHelper.RubyClickListener;
import app.adapter.RubyTextHelper.RubyMode;
import app.ui.view.ColorScale;
import app.ui.view.TextLocale;
import app.util.AppUtils;
import app.util.ColorUtils;

import com.melnofen.akebifree.R;

import java.util.ArrayList;

class SynonymsAlternatesSection extends Section
{
	private TextView writingsTitle;
	private TextView readingsTitle;
	private LinearLayout synonymsLayout;
	private TextView alternateReadings;
	private TextView alternateWritings;
	
	/**
	 * Holds a ref and the rank read from its node at construction time; score stays 0.0 until
	 * assignScores writes it.
	 */
	private static class RankedEntry
	{
        /**
         * True for every entry that is not the current word; it picks both the click listener and
         * the last flag passed to applyRubyStyled.
         */
        public boolean alternate;
		public double score;
		
		public int rank;
		public BaseRef entry;
        public RankedEntry(boolean alternate, BaseRef displayNode)
        {
            this.alternate = alternate;
            this.rank = displayNode.getNode().getRank();
            this.entry = displayNode;
        }
	}
	
	/**
	 * Exposes each entry's integer rank so ColorScale can normalize ranks across a list.
	 */
	private static ColorScale.ValueMapper<RankedEntry> rankKey = new ColorScale.ValueMapper<RankedEntry>() {
        @Override public int map(RankedEntry value)
        {
            return value.rank;
        }
    };
	
	SynonymsAlternatesSection(WordView wordView)
	{
		super(wordView);
		
		synonymsLayout = (LinearLayout)wordView.findViewById(R.id.wordview_synonyms);
		readingsTitle = (TextView)wordView.findViewById(R.id.wordview_alternate_readings_title);
		writingsTitle = (TextView)wordView.findViewById(R.id.wordview_alternate_writings_title);
		alternateReadings = (TextView)wordView.findViewById(R.id.wordview_alternate_readings);
		TextLocale.setViewLocale(alternateReadings);
		alternateWritings = (TextView)wordView.findViewById(R.id.wordview_alternate_writings);
		TextLocale.setViewLocale(alternateWritings);
	}
	
	/**
	 * Appends one styled run per entry in list order, so scores must already be assigned or every
	 * entry is coloured as score 0.
	 */
	private static SpannableStringBuilder buildEntryText(
			Context context,
			ArrayList<RankedEntry> entries,
			RubyClickListener clickListener,
			RubyMode mode)
	{
		SpannableStringBuilder text = new SpannableStringBuilder();
		
		final int entryColor = ColorUtils.getColor(
				context,
				R.attr.akebiListsAccentColour);
		
		for(int i = 0; i < entries.size(); i++)
		{
			RankedEntry entryRef = entries.get(i);
			
			// The blend factor toward white is half the score, e.g. a score of 0.6 blends with
			// factor 0.3, so higher scores move further from the accent colour.
			int color = AppUtils.interpolateColor(
					entryColor,
					Color.WHITE,
					entryRef.score * 0.5);
			color = AppUtils.withAlpha(color, 0.8156862745098f);
			
			// Only alternates get the listener; the current word's own run is built without one
			// and so cannot be clicked.
			RubyClickListener site = (entryRef.alternate
					? clickListener
					: null);
			RubyTextHelper.applyRubyStyled(
					entryRef.entry,
					text,
					site,
					mode,
					false,
					color,
					Color.BLACK,
					!entryRef.alternate);
			// Entries are separated by ", " and the last one is followed by a single space; an
			// empty list yields empty text.
			text.append((i == entries.size()-1 ? " " : ", "));
		}
		
		return text;
	}
	
	/**
	 * Produces one entry per leaf in group order, with the selected leaf itself included and
	 * marked non-alternate by equals.
	 */
	public static ArrayList<RankedEntry> collectAlternates(
			Group group,
			Leaf word)
	{
		final ArrayList<RankedEntry> entries = new ArrayList<RankedEntry>();
		final int size = group.getLeafCount();
		
		for(int i = 0; i < size; i++)
		{
			Leaf entry = group.getLeafAt(i);
			entries.add(new RankedEntry(
					!entry.equals(word),
					BaseRef.of(entry)));
		}
		
		return entries;
	}
	
	/**
	 * With a null filter every branch is kept, and with a filter each kept branch's ref also
	 * carries that filter.
	 */
	public static ArrayList<RankedEntry> collectFilteredAlternates(
			Group group,
			Leaf filter,
			Branch word)
	{
		final ArrayList<RankedEntry> entries = new ArrayList<RankedEntry>();
		final int size = group.getBranchCount();
		
		if (filter == null)
		{
			for(int i = 0; i < size; i++)
			{
				Branch branch = group.getBranchAt(i);
				entries.add(new RankedEntry(
						!branch.equals(word),
						BaseRef.of(branch, null)));
			}
		}
		else
		{
			for(int i = 0; i < size; i++)
			{
				Branch branch = group.getBranchAt(i);
				// Skip branches that don't match the filter
				if (branch.isVisible() && ! branch.register(filter))
				{
					continue;
				}
				
				entries.add(new RankedEntry(
						!branch.equals(word),
						BaseRef.of(filter, branch, null)));
			}
		}
		
		return entries;
	}
	
	private static void assignScores(
			ArrayList<RankedEntry> bestAlternates,
			ArrayList<RankedEntry> filteredAlternates)
	{
		// Rank values are normalized over both lists together.
		ArrayList<RankedEntry> allEntries =
			new ArrayList<RankedEntry>(bestAlternates);
		// Scores are written back through shared entry objects, so both caller lists see them; the
		// array is read index-aligned with this combined list.
		allEntries.addAll(filteredAlternates);
		
		double[] scores = ColorScale.mapAndNormalize(rankKey, allEntries);
		for (int i = 0; i < scores.length; i++)
		{
			allEntries.get(i).score = scores[i];
		}
	}
	
	@Override
	public View getView()
	{
		return synonymsLayout;
	}
	
	@Override
	public void refresh()
	{
		final Selection word = getWord();
		final Group group = word.getNode().getParent();
        final Leaf sel = word.getLeaf();
		final Branch branch = word.findBranch();
		
		ArrayList<RankedEntry> bestAlternates =
                collectAlternates(group, sel);
		ArrayList<RankedEntry> filteredAlternates =
                collectFilteredAlternates(group, sel, branch);
        assignScores(bestAlternates, filteredAlternates);
		
		// A list with a single entry counts as having nothing to show.
		boolean hasWritings = bestAlternates.size() > 1;
		boolean hasReadings = filteredAlternates.size() > 1;
		
		if (!hasWritings && !hasReadings)
		{
			synonymsLayout.setVisibility(View.GONE);
			// Returning early leaves the previous text in the child views, which stay hidden under
			// the gone layout.
			return;
		}
		else
		{
			synonymsLayout.setVisibility(View.VISIBLE);
		}
		
		if (hasWritings)
		{
			SpannableStringBuilder bestAlternateWritings = buildEntryText(
					getContext(),
					bestAlternates,
					wordView,
					RubyMode.Normal);
			alternateWritings.setText(
					bestAlternateWritings,
					TextView.BufferType.SPANNABLE);
			// A LinkMovementMethod is needed so clickable spans in the text receive taps.
			alternateWritings.setMovementMethod(LinkMovementMethod.getInstance());
		}

		// Title and list visibility are set on every refresh, which hides a sublist whose text was
		// not rebuilt this time.
		writingsTitle.setVisibility(hasWritings ? View.VISIBLE : View.GONE);
		alternateWritings.setVisibility(hasWritings ? View.VISIBLE : View.GONE);
		
		if (hasReadings)
		{
			SpannableStringBuilder filteredAlternateWritings = buildEntryText(
					getContext(),
					filteredAlternates, 
					wordView,
					RubyMode.OnlyRubyOtherwiseMain);
			alternateReadings.setText(
					filteredAlternateWritings,
					TextView.BufferType.SPANNABLE);
			alternateReadings.setMovementMethod(LinkMovementMethod.getInstance());
		}

		readingsTitle.setVisibility(hasReadings ? View.VISIBLE : View.GONE);
		alternateReadings.setVisibility(hasReadings ? View.VISIBLE : View.GONE);
	}
}
