/*
 * The view is assigned after construction; the transition list starts empty and is never replaced.
 */
package transition;

import android.view.View;

import java.util.ArrayList;

/**
 * The values captured for one view, with the transitions that captured them.
 */
public class TransitionValues
{
    public View view;
    
    final ArrayList<Transition> targetedTransitions = new ArrayList<>();
}
