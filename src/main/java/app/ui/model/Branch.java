/*
 * Abstract tree element that can register leaves and reports whether it is visible and expanded.
 */
package app.ui.model;

public abstract class Branch extends Element {
    public abstract boolean register(Leaf leaf);
    public abstract boolean isVisible();
    public abstract boolean isExpanded();
}
