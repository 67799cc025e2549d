/*
 * Shows two checkbox lists for a Document, one for its items (counted as leaves) and one for its
 * layers (counted as branches), and turns the ticked entries back into a set of UUIDs.
 * setRestrictions stores the document and the preselected UUIDs and builds the adapters, so it
 * must run before getRestrictionUuids. Each adapter writes into a Boolean list indexed by
 * position, which both the checkboxes and getRestrictionUuids read. An empty UUID collection means
 * everything starts ticked, and when every considered box is ticked the result is empty again.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnofen.akebifree.R;

import app.ui.view.TextLocale;
import app.ui.model.Element;
import app.data.ref.Document;
import app.data.ref.NamedNode;
import app.util.ViewUtils;
import app.observable.ObservableArrayAdapter;
import app.observable.ObservableArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

public class RestrictionsTabView extends LinearLayout {

    private Document restrictions;
    private boolean showReadings;

    private TextView kanjiTitle;
    private ListView kanjiList;
    private ArrayList<Boolean> kanjiChecks;

    private TextView readingTitle;
    private ListView readingList;
    private ArrayList<Boolean> readingChecks;

    private boolean hasKanjiRestrictions() {
        return restrictions != null && restrictions.getLeafCount() > 0;
    }

    private boolean hasReadingRestrictions() {
        // The reading section counts only after setShowReadings(true), so hidden reading checks
        // are ignored by getRestrictionUuids.
        return restrictions != null && showReadings && restrictions.getBranchCount() > 0;
    }

    private Collection<UUID> selectedUuids;

    public RestrictionsTabView(Context context) {
        super(context);
        init();
    }

    private void populateLists() {
        // Fresh lists on each setRestrictions, so earlier ticks are discarded; syncChecks then
        // fills one entry per element.
        kanjiChecks = new ArrayList<Boolean>();
        readingChecks = new ArrayList<Boolean>();

        RestrictionAdapter<?> kanjiAdapter = new RestrictionAdapter<>(getContext(), restrictions.getItems(), kanjiChecks);
        RestrictionAdapter<?> readingAdapter = new RestrictionAdapter<>(getContext(), restrictions.getLayers(), readingChecks);

        kanjiAdapter.syncChecks();
        readingAdapter.syncChecks();
        kanjiList.setAdapter(kanjiAdapter);
        readingList.setAdapter(readingAdapter);

        updateVisibility();
    }

    private void updateVisibility() {
        boolean hasKanji = hasKanjiRestrictions();
        boolean hasReading = hasReadingRestrictions();

        kanjiTitle.setVisibility(hasKanji ? VISIBLE : GONE);
        kanjiList.setVisibility(hasKanji ? VISIBLE : GONE);
        readingTitle.setVisibility(hasReading ? VISIBLE : GONE);
        readingList.setVisibility(hasReading ? VISIBLE : GONE);
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.restrictions_tab_content, this);

        kanjiTitle = (TextView) findViewById(R.id.rtc_kanji_title);
        kanjiList = (ListView) findViewById(R.id.rtc_kanji_elements);
        readingTitle = (TextView) findViewById(R.id.rtc_reading_title);
        readingList = (ListView) findViewById(R.id.rtc_reading_elements);
    }

    public void setRestrictions(Document restrictions, Collection<UUID> restrictionUuids) {
        this.restrictions = restrictions;
        this.selectedUuids = restrictionUuids;
        populateLists();
    }

    public HashSet<UUID> getRestrictionUuids() {
        HashSet<UUID> uuids = new HashSet<UUID>();
        boolean hasKanji = hasKanjiRestrictions();
        // Stays true only while every considered box is ticked.
        boolean removingRestrictions = true;

        if (hasKanji) {
            int leafCount = restrictions.getLeafCount();
            // kanjiChecks is indexed by leaf index, so the i-th element of getItems must be the
            // leaf returned by getLeafAt(i).
            for (int i = 0; i < leafCount; ++i) {
                boolean checked = kanjiChecks.get(i);
                if (checked) {
                    NamedNode leaf = (NamedNode) restrictions.getLeafAt(i);
                    UUID uuid = leaf.getUuid();
                    uuids.add(uuid);
                } else {
                    removingRestrictions = false;
                }
            }
        }

        if (hasReadingRestrictions()) {
            int branchCount = restrictions.getBranchCount();
            for (int i = 0; i < branchCount; ++i) {
                boolean checked = readingChecks.get(i);
                if (checked) {
                    NamedNode branch = (NamedNode) restrictions.getBranchAt(i);
                    UUID uuid = branch.getUuid();
                    uuids.add(uuid);
                } else {
                    removingRestrictions = false;
                }
            }
        }

        // Example: three leaves all ticked with no reading section give an empty set, matching how
        // syncChecks treats an empty selection as all ticked; unticking one gives a set of the
        // other two UUIDs.
        if (removingRestrictions)
            uuids.clear();

        return uuids;
    }

    /**
     * Controls whether the reading tab section will be shown.
     * @param showReadings <code>true</code> if the reading section should be shown
     */
    public void setShowReadings(boolean showReadings) {
        this.showReadings = showReadings;
        // Only visibility changes; the check lists are kept, so turning readings back on restores
        // the earlier ticks.
        updateVisibility();
    }

    private class RestrictionAdapter<T extends Element> extends ObservableArrayAdapter<T> {

        /**
         * Shared with the outer view, which reads it by position in getRestrictionUuids.
         */
        ArrayList<Boolean> checks;

        public RestrictionAdapter(Context context, ObservableArrayList<T> objects, ArrayList<Boolean> checks) {
            super(context, 0, objects);
            this.checks = checks;
        }

        public void syncChecks() {
            // Appends entries only for elements not yet covered, so existing ticks survive growth
            // of the list. selectedUuids must be non-null, and when it is not empty each element
            // must be a NamedNode.
            while (checks.size() < getCount()) {
                boolean isChecked;

                if (selectedUuids.size() == 0) {
                    isChecked = true;
                } else {
                    NamedNode node = (NamedNode) getItem(checks.size());
                    isChecked = selectedUuids.contains(node.getUuid());
                }

                checks.add(isChecked);
            }
        }

        @Override
        public View getView(final int i, View view, ViewGroup parent) {
            if (view == null)
                view = LayoutInflater.from(getContext()).inflate(R.layout.right_side_checkbox, null);

            // Called again here so that a position added to the observable list after
            // setRestrictions has an entry before checks.get(i).
            syncChecks();

            CheckBox checkbox = (CheckBox) view;
            Element item = getItem(i);

            checkbox.setText(item.getName());
            // The listener is replaced before setChecked, so the state pushed into a recycled
            // checkbox is recorded for position i rather than for the row it showed before.
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    checks.set(i, b);
                }
            });

            int paddingV = ViewUtils.dpToPx(4, getContext());
            int paddingH = ViewUtils.dpToPx(8, getContext());
            checkbox.setPadding(paddingH, paddingV, paddingH, paddingV);
            checkbox.setChecked(checks.get(i));
            TextLocale.setViewLocale(checkbox);

            return view;
        }
    }
}
