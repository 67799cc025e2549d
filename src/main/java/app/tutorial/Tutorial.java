package app.tutorial;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;

import app.util.AppUtils;
import com.melnofen.akebifree.views.TutorialOverlay;
import com.melnofen.akebifree.views.TutorialOverlay.TargetProvider;

/**
 * Holds the tutorial overlay of a screen and the text it shows. Each
 * {@link Step} listens to the user or the activity and advances the text.
 */
public class Tutorial {
	private Context context;
	/**
	 * The partially transparent text view
	 */
	private TutorialOverlay box;
	private boolean visible;
	private Spanned text;

	public Tutorial(Context activity) {
		this.context = activity;
	}

	public View inflate(Context context, int idx) {
		return attachView(LayoutInflater.from(context).inflate(idx, null, false));
	}

	public View attachView(View wrapped) {
		// The returned wrapper, not the view passed in, is what must be added to the layout.
		View ret = TutorialOverlay.wrapWithOverlay(wrapped);
		// id of the overlay view inside the wrapper
		box = (TutorialOverlay) ret.findViewById(1337);
		// Reapplies the visibility and text set before any box existed, so steps may set text
		// before attachView runs.
		setVisible(visible);
		setText(text);
		return ret;
	}

	public TutorialOverlay getBox() {
		return box;
	}

	public void setText(Spanned text) {
		this.text = text;
		// The text is kept even without a box and is pushed to it in attachView.
		if (box != null) {
			box.setText(text);
		}
	}

	public void onStepChanged(Step step) {

	}

	public void pointTo(TargetProvider state) {
		// Requires attachView first, because box is null before that.
		box.setPointTo(state);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (box != null) {
			box.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Moves the text box off the top; the argument is ignored.
	 */
	public void resetBoxPosition(boolean b) {
		box.setBoxOnTop(false);
	}

	public boolean isVisible() {
		return visible;
	}

	public static abstract class Step {
		private Tutorial tutorial;

		public Context getContext() {
			return tutorial.context;
		}

		public Step(Tutorial tutorial) {
			this.tutorial = tutorial;
		}

		public Spanned getStepText(int resourceId) {
			return AppUtils.htmlFromResource(getContext(), resourceId);
		}

		public void pointTo(TargetProvider state) {
			tutorial.pointTo(state);
		}

		/**
		 * 0 means no step. Setting the step to 0 clears the text.
		 */
		int stepId = 0;

		public int getStepId() {
			return stepId;
		}

		public void setStepId(int step) {
			// Setting the same step again does nothing, so the text is not reloaded or sent to the
			// box again.
			if (this.stepId != step) {
				this.stepId = step;
				tutorial.setText(stepId == 0 ? null : getStepText(stepId));
			}
		}

		protected Tutorial getTutorial() {
			return tutorial;
		}
	}

}
