package app.ui.state;

/**
 * Represents the state of a list of SubState objects.
 *
 */
public abstract class ListState<SubState extends State> extends State {

    /**
     * Get the entry in the list at position index.
     */
    public abstract SubState get(int index);

    /**
     * Return the current size of the list.
     */
    public abstract int size();

    /**
     * Return true if the states represent the same list entry.
     * This is used by the ViewControllers to know whether or not
     * to reuse existing Views for the new state, or to recreate
     * new Views for the new state.
     */
    public abstract boolean areItemsEqual(int index, SubState item);
}
