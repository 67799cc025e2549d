/*
 * Runs the list screen tutorial as a linear run of six texts. Each text advances on a tap on the
 * overlay box once its text has finished animating, and the tap on the sixth text hides the
 * overlay.
 */
package app.tutorial;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.ListActivity;
import com.melnofen.akebifree.views.TutorialOverlay.BoxTouchListener;

/**
 * Shows the list tutorial.
 */
public class ListTutorial extends Tutorial.Step {

	public ListTutorial(Tutorial tutorial, ListActivity list) {
		super(tutorial);
		// The box is placed off the top before the first text is set.
		getTutorial().getBox().setBoxOnTop(false);
		setStepId(R.string.tutorial_list_1);
		tutorial.getBox().setOnBoxTouchListener(boxListener);
	}

	private BoxTouchListener boxListener = new BoxTouchListener() {
		@Override
		public boolean onBoxTouch(boolean longPress) {
			if (getTutorial().getBox().isTextAnimating()) {
				return false;
			}
			// Known steps consume the touch by returning true; an unlisted step id returns false
			// and nothing changes.
			switch (getStepId()) {
			case R.string.tutorial_list_1:
				getTutorial().getBox().setBoxOnTop(false);
				setStepId(R.string.tutorial_list_2);
				return true;
			case R.string.tutorial_list_2:
				setStepId(R.string.tutorial_list_3);
				return true;
			case R.string.tutorial_list_3:
				setStepId(R.string.tutorial_list_4);
				return true;
			case R.string.tutorial_list_4:
				setStepId(R.string.tutorial_list_5);
				return true;
			case R.string.tutorial_list_5:
				setStepId(R.string.tutorial_list_6);
				return true;
			case R.string.tutorial_list_6:
				// hide the tutorial
				getTutorial().setVisible(false);
				return true;
			default:
				return false;
			}
		}
	};
}
