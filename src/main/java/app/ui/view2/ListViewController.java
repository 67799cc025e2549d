/*
 * Keeps one child ViewController per entry of a ListState inside an inflated LinearLayout, and
 * rebuilds the children on each reset notification. onStateChanged runs DiffCalculator with the
 * old children on the left and the state's entries on the right. ChildCallback moves kept children
 * into a new list, closes deleted ones and creates new ones at the view position just after the
 * last kept child. start and stop reach every child after this controller's own hooks run.
 */
package app.ui.view2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ui.state.ListState;
import app.ui.state.State;
import com.melnofen.akebifree.R;
import widget.util.data.DiffCalculator;

import java.util.ArrayList;

/**
 * This class manages a list of child ViewControllers, driven by a
 * ListState.
 *
 */
public abstract class ListViewController<SubState extends State, T extends ListState<SubState>> extends ViewController<T> {

    /**
     * Starts null and is created by the first reset, which the base constructor triggers; a field
     * initializer here would run after that call and overwrite the list it built.
     */
    private ArrayList<ViewController<SubState>> children;

    public ListViewController(T state, ViewGroup parent, int insertIndex, UiThreadRunner uiRunner) {
        super(state, parent, insertIndex, uiRunner);
    }

    @Override protected final View createView(ViewGroup parent) { return inflateLayout(parent); }
    protected abstract ViewController<SubState> createChild(
            SubState state,  ViewGroup parent, int insertIndex, UiThreadRunner uiRunner);

    @Override
    protected void onStateChanged(boolean reset, Object arg1, Object arg2) {
        // Only reset notifications rebuild the children; plain change notifications are ignored
        // here.
        if (!reset) {
            return;
        }

        if (children == null) {
            children = new ArrayList<>();
        }

        ChildCallback callback = new ChildCallback();
        DiffCalculator.diff(callback);
        // The rebuilt list replaces the old one only after the whole diff has been applied,
        // because the callbacks read the old list by offset.
        if (callback.pending !=  null) {
            children = callback.pending;
        }
    }

    protected ViewGroup inflateLayout(ViewGroup parent) {
        // Override this to inflate a different linear layout
        return (LinearLayout)LayoutInflater
                .from(getContext()).inflate(R.layout.default_vertical_linear_layout, parent, false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        for (ViewController<SubState> child : children) {
            child.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        for (ViewController<SubState> child : children) {
            child.stop();
        }
    }

    private class ChildCallback implements DiffCalculator.EditableSequence {

        ArrayList<ViewController<SubState>> pending;
        /**
         * offset is the index of the next unconsumed old child, advanced by deleteLeft and keep;
         * lastView is the view of the most recently kept child and anchors the insertions that
         * follow.
         */
        private int offset;
        private View lastView;

        ChildCallback() {
            pending = new ArrayList<>();
            offset = 0;
            lastView = null;
        }

        @Override
        public int getLeftLength() {
            return children.size();
        }

        @Override
        public int getRightLength() {
            return getState().size();
        }

        @Override
        public boolean isEqual(int left, int right) {
            // Compares entry right of the new list with the state held by old child left.
            return getState().areItemsEqual(right, children.get(left).getState());
        }

        @Override
        public void begin() {
            // Allocate enough space for the items
            pending.ensureCapacity(getState().size());
        }

        @Override
        public void deleteLeft(int count) {
            // Destroy the items
            for (int i = 0; i < count; i++) {
                // Closing a child removes its view from the parent and closes its state.
                children.get(offset+i).close();
            }
            offset += count;
        }

        @Override
        public void keep(int count) {
            if (count <= 0) {
                return;
            }

            // Transfer the items
            for (int i = 0; i < count; i++) {
                pending.add(children.get(offset+i));
            }
            offset += count;
            // For example, keep(2) at offset 1 moves old children 1 and 2, leaves offset at 3 and
            // sets lastView to child 2's view.
            lastView = children.get(offset-1).getView();
        }

        @Override
        public void insertRight(int index, int count) {
            // insert new items
            ViewGroup parent = (ViewGroup)getView();
            // With no kept child yet, new views go to index 0; otherwise they go right after
            // lastView. insertionPoint grows by one per child, so lastView at index 2 with count 3
            // places the new views at 3, 4 and 5.
            int insertionPoint = lastView == null ? 0 : parent.indexOfChild(lastView) + 1;
            for (int i = 0; i < count; i++) {
                // index is a position in the new list, so entries are read from the state rather
                // than from the old children.
                SubState newState = getState().get(index + i);
                ViewController newChild = createChild(newState, parent, insertionPoint++, getUiRunner());
                pending.add(newChild);
            }
        }

        @Override
        public void end() {
        }
    }

}
