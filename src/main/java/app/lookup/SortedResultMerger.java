/*
 * Collects results from a fixed number of earlier list tasks, keeping only those whose type equals
 * the filter key when one is given. It then sorts them, drops adjacent duplicates and delivers the
 * list.
 */
package app.lookup;

import app.ui.model.Element;
import app.ui.model.Selection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

class SortedResultMerger extends ListTask {

    /**
     * Starts at the number of earlier steps and counts down once per merge.
     */
    private int remainingCount;
    private final EntryKey filterKey;

    public SortedResultMerger(
            LookupSession session, Task[] previousSteps, EntryKey filterKey) {
        super(session);
        this.remainingCount = previousSteps.length;
        this.filterKey = filterKey;
        this.results = new ArrayList<>();
    }

    public boolean mergeFrom(ListTask task) {
        ArrayList<ResultSource> sourceList = task.results;

        if (this.filterKey != null) {
            int len = sourceList.size();

            for (int i = 0; i < len; i++) {
                ResultSource r = sourceList.get(i);

                if (this.filterKey.equals(r.getType())) {
                    this.results.add(r);
                }
            }
        } else {
            this.results.addAll(sourceList);
        }
        // With three earlier steps, only the third call returns true.
        return --this.remainingCount == 0;
    }

    @Override
    public void process(SearchWorker worker) {
        Collections.sort(this.results, new Comparator<ResultSource>() {
            @Override
            public int compare(ResultSource o1, ResultSource o2) {
                // Lower rank sorts first, so list hits (rank 0) come before kanji (2), reading (3)
                // and keyword (5) hits.
                if (o1.getRank() < o2.getRank()) return -1;
                if (o1.getRank() > o2.getRank()) return 1;

                // With a filter, all kept types are equal, so this comparison is skipped; without
                // one, results that have no type come first and the rest follow EntryKey order.
                if (filterKey == null) {
                    if (o1.getType() != null || o2.getType() != null) {
                        if (o1.getType() == null) return -1;
                        if (o2.getType() == null) return 1;

                        int typeComp = o1.getType().compareTo(o2.getType());
                        if (typeComp != 0) return typeComp;
                    }
                }

                Selection sel1 = o1.getSource();
                Selection sel2 = o2.getSource();

                if (sel1 == sel2) return 0;

                if (sel1 == null) return -1;
                if (sel2 == null) return 1;

                Element n1 = sel1.getNode();
                Element n2 = sel2.getNode();

                if (n1 == n2) return 0;
                if (n1 == null) return -1;
                if (n2 == null) return 1;

                int dp1 = n1.getDepth();
                int dp2 = n2.getDepth();

                // Deeper nodes sort first, and further below, longer display texts also sort
                // first.
                if (dp1 < dp2) return 1;
                if (dp1 > dp2) return -1;

                String t1 = sel1.getDisplayText();
                String t2 = sel2.getDisplayText();

                int tl1 = t1.length();
                int tl2 = t2.length();

                if (tl1 < tl2) return 1;
                if (tl1 > tl2) return -1;

                // Texts of equal length fall back to string order, and then the larger parent id
                // comes first.
                int titleComp = t1.compareTo(t2);
                if (titleComp != 0) return titleComp;

                long gp1 = sel1.getNode().getParent().getId();
                long gp2 = sel2.getNode().getParent().getId();

                if (gp1 < gp2) return 1;
                if (gp1 > gp2) return -1;

                return 0;
            }
        });

        final ArrayList<ResultSource> results = this.results;

        // Index of the last kept entry, -1 until the first one is written.
        int outputIndex = -1;
        int len = results.size();

        // Compact in place, skipping entries with the same text under the same parent as the last kept one
        for (int i = 0; i < len; i++) {
            if (outputIndex >= 0) {
                Selection sel = results.get(i).getSource();
                Selection lastSel = results.get(outputIndex).getSource();

                // A result with a null source is always kept. Only neighbours are compared, so it
                // is the sort above that brings same-text entries together.
                if (sel != null && lastSel != null &&
                        sel.getDisplayText().equals(lastSel.getDisplayText()) &&
                        sel.getNode().getParent().equals(lastSel.getNode().getParent())) {
                    continue;
                }
            }
            results.set(++outputIndex, results.get(i));
        }

        // Trims the tail past the last kept entry, working from the end so that no elements shift.
        for (int i = results.size() - 1; i > outputIndex; i--) {
            results.remove(i);
        }

        this.deliver(worker);
    }

}
