/*
 * Base view controller for a screen of cards backed by a list state. createView inflates the root
 * layout, fills two message views from subclass text ids and builds an inner ListViewController
 * over the same state, which turns each item into a child through createChildAdapter. On every
 * state change the subclass's isEmptyList decides whether the empty-list message or the long-press
 * helper is shown. Close, start and stop are passed on to the inner list after this controller's
 * own handling.
 */
package app.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnofen.akebifree.R;

import app.ui.state.ListState;
import app.ui.state.State;
import app.ui.view2.ListViewController;
import app.ui.view2.UiThreadRunner;
import app.ui.view2.ViewController;

public abstract class CardsViewHolder<SubState extends State, T extends ListState<SubState>> extends ViewController<T> {
	
	/**
	 * Created in createView, so close, onStart and onStop need createView to have run first.
	 */
	private ListViewController<SubState, T> cardsList;
	/**
	 * Assigned only in createView; onStateChanged needs that to have happened first.
	 */
	private TextView noneView, helperView;

	public CardsViewHolder(T state, ViewGroup parent, int index,
			UiThreadRunner uiThreadRunner) {
		super(state, parent, index, uiThreadRunner);
	}

	@Override
	protected View createView(ViewGroup parent) {
		View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_root, parent, false);
		noneView = (TextView) root.findViewById(R.id.cards_none);
		noneView.setText(getNoneTextId());
		helperView = (TextView) root.findViewById(R.id.cards_long_press_helper);
		helperView.setText(getHelperTextId());
		LinearLayout cardsLayout = (LinearLayout) root.findViewById(R.id.cards_layout);
		// Given the same state as this holder with index 0, so the inner list follows the same
		// items and builds children through the subclass.
		cardsList = new ListViewController<SubState, T>(getState(), cardsLayout, 0, getUiRunner()) {
			@Override
			protected ViewController<SubState> createChild(SubState state,
					ViewGroup parent, int index, UiThreadRunner uiThreadRunner) {
				return createChildAdapter(state, parent, index, uiThreadRunner);
			}
			
			@Override
			protected ViewGroup inflateLayout(ViewGroup parent) {
				ViewGroup container = super.inflateLayout(parent);
				// Clipping is turned off on the container and its padding, so child cards may draw
				// outside their own bounds and into the padding.
				container.setClipChildren(false);
				container.setClipToPadding(false);
				return container;
			}
		};
		return root;
	}
	
	protected abstract ViewController<SubState> createChildAdapter(SubState state,
			ViewGroup parent, int index, UiThreadRunner uiThreadRunner);
	
	protected abstract int getNoneTextId();
	
	protected abstract int getHelperTextId();
	
	protected abstract boolean isEmptyList();
	
	@Override
	protected void onStateChanged(boolean initial, Object cookie, Object changed) {
		// Exactly one of the two texts is visible: the empty message when the list is empty, the
		// helper otherwise.
		boolean empty = isEmptyList();
		noneView.setVisibility(empty ? View.VISIBLE: View.GONE);
		helperView.setVisibility(empty ? View.GONE: View.VISIBLE);
	}
	
	@Override
	public void close() {
		super.close();
		cardsList.close();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		cardsList.start();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		cardsList.stop();
	}
	
}
