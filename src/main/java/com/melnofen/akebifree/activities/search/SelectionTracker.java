/*
 * Decides when search queries and chosen results are written to the session's history. Each
 * select, unselect or clear makes the current query and optional selection pending. When a
 * different query arrives, a pending selection is written. An empty query writes the longest
 * earlier query without a selection, unless a selection for it was already written.
 */
package com.melnofen.akebifree.activities.search;

import app.handwriting.ServiceProvider;
import app.ui.model.Selection;
import app.data.ref.BaseRef;
import app.cache.view.ResolverNode;
import app.dict.loader.DictionarySession;
import app.lookup.Term;

class SelectionTracker {

    private SearchActivity activity = null;

    private boolean      keepCurrent      = false;
    private Term         lastApplied      = null;
    private Term         pendingTarget    = null;
    private BaseRef pendingOverlay = null;

    public SelectionTracker(SearchActivity srch) {
        this.activity = srch;
    }


    /**
     * Example: a selection is made on "abc", then the box is cleared. clear() finds the pending
     * "abc" differs from null, writes "abc" with its entry, and sets keepCurrent, since the
     * pending term is lastApplied. Because keepCurrent is set, "abc" is not written a second time.
     */
    private void updateTarget(Term query, Selection selection) {
        boolean samePending = (this.pendingTarget == null)
          ? query == null
          : (this.pendingTarget.equals(query));

        if (!samePending) {
            if (this.pendingOverlay != null) {
                this.dispatchToRenderer(
                  this.pendingTarget,
                  this.pendingOverlay);

                // An identity check: keepCurrent is set only when the written term is the very
                // object held as lastApplied.
                if (this.pendingTarget == lastApplied) {
                    this.keepCurrent = true;
                }
            }
            else {
                if (query == null || query.chars.length == 0) {
                    Term reattach = this.lastApplied;

                    this.lastApplied = null;

                    // Written without a selection only if no selection for it was written before.
                    if (!this.keepCurrent && reattach != null && reattach.chars.length > 0) {
                        this.dispatchToRenderer(reattach, null);
                    }
                }
            }
        }

        this.pendingTarget = query;
        this.pendingOverlay = asOverlay(selection);

        // lastApplied only moves on a selection or a query that is not a prefix of it, so the
        // longest query typed is kept; e.g. deleting back to "ab" after "abc" keeps "abc".
        if (selection != null
          || (this.lastApplied == null)
          || !this.lastApplied.startsWith(
          this.pendingTarget)) {
            this.lastApplied = query;
            this.keepCurrent = false;
        }
    }

    /**
     * Does nothing for a null query or when no session is available.
     */
    private void dispatchToRenderer(Term query, BaseRef ov) {
        if (query == null) {
            return;
        }

        DictionarySession sess = ServiceProvider.provider.getSession(this.activity);

        if (sess == null) {
            return;
        }

        sess.getUserData().getSettingsStore().addHistory(query, ov);
    }

    /**
     * A ResolverNode resolves to its selected entry; any other selection is cast directly.
     */
    private static BaseRef asOverlay(Selection selection) {
        if (selection instanceof ResolverNode) {
            return ((ResolverNode) selection).resolveSelectedIndex();
        }

        return (BaseRef) selection;
    }

    public void clear() {
        this.updateTarget(null, null);
    }

    public void select(Selection selection) {
        this.updateTarget(activity.buildQuery(), selection);
    }

    public void unselect() {
        this.updateTarget(activity.buildQuery(), null);

    }

}
