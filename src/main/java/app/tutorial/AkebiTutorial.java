package app.tutorial;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.TutorialOverlay.BoxTouchListener;

/**
 * The Akebi tutorial.
 */
public class AkebiTutorial extends Tutorial.Step {

    /**
     * Starts at the first Akebi step. Only a tap on the text box itself moves past it.
     */
    public AkebiTutorial(Tutorial tutorial) {
        super(tutorial);

        setStepId(R.string.tutorial_akebi_1);

        tutorial.getBox().setOnBoxTouchListener(boxListener);

    }

    private BoxTouchListener boxListener = new BoxTouchListener() {
        @Override
        public boolean onBoxTouch(boolean longPress) {
            // A touch while the box text is still animating does not count as an answer, so
            // the step stays.
            if (getTutorial().getBox().isTextAnimating()) {
                return false;
            }
            if (longPress) {
                setStepId(R.string.tutorial_akebi_2);
                // Removing the listener keeps step 2 in place whatever is touched later.
                getTutorial().getBox().setOnBoxTouchListener(null);
            } else {
                // Each short press moves one fail message further. After the third fail message,
                // short presses change nothing.
                switch (getStepId()) {
                    case R.string.tutorial_akebi_1:
                        setStepId(R.string.tutorial_akebi_1_fail_1);
                        break;

                    case R.string.tutorial_akebi_1_fail_1:
                        setStepId(R.string.tutorial_akebi_1_fail_2);
                        break;

                    case R.string.tutorial_akebi_1_fail_2:
                        setStepId(R.string.tutorial_akebi_1_fail_3);

                        // After 5 seconds (5 * 1000 ms) the fourth fail message replaces the
                        // third, but only if the step has not moved on meanwhile.
                        getTutorial().getBox().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getStepId() == R.string.tutorial_akebi_1_fail_3) {
                                    setStepId(R.string.tutorial_akebi_1_fail_4);
                                }
                            }
                        }, 5 * 1000);
                        break;
                }
            }
            return false;
        }
    };

}
