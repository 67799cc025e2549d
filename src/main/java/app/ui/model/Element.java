package app.ui.model;

import app.observable.ObservableBase;

/**
 * One writing of a word: a kanji spelling (Leaf) or a reading (Branch) inside its Group. Each
 * carries its text, a list of info names and a list of labelers, its position in the parent's
 * list, and two ranking ints used to order results.
 */
public abstract class Element extends ObservableBase {
    public abstract Group getParent();

    /** Position among the parent's leaves (for a Leaf) or branches (for a Branch). */
    public abstract int getIndex();

    public abstract String getName();

    public abstract int countNames();

    public abstract String getNameAt(int index);

    public abstract int getMetaCount();

    public abstract Labeler getMetaAt(int index);

    /** Commonness; 0 when unknown. */
    public abstract int getRank();

    public abstract int getDepth();
}
