/*
 * Transition.capturePropagationValues calls captureValues when a propagation is set.
 */
package transition;

/**
 * Adds the values that delay a transition per view, e.g. by distance from the epicenter.
 */
public abstract class TransitionPropagation
{
    public abstract void captureValues(TransitionValues transitionValues);
}
