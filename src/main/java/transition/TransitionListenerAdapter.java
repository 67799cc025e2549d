/*
 * Abstract but with no abstract methods, so it is used through a subclass that overrides either
 * callback or both.
 */
package transition;

/**
 * A TransitionListener whose callbacks do nothing, for overriding only the needed ones.
 */
public abstract class TransitionListenerAdapter
        implements TransitionListener
{
    @Override
    public void onTransitionStart(Transition transition)
    {
    }
    
    @Override
    public void onTransitionEnd(Transition transition)
    {
    }
}
