/*
 * notifyStart and end call these on each listener, passing the transition itself.
 */
package transition;

/**
 * Hears when a transition starts and ends.
 */
public interface TransitionListener
{
    void onTransitionStart(Transition transition);
    
    void onTransitionEnd(Transition transition);
}
