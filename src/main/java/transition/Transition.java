/*
 * Base class for transitions that keeps the settings every subclass shares, plus the bookkeeping
 * around them. The timing, target and listener setters return this so that calls can be chained;
 * the propagation, path motion and epicenter setters return nothing. Subclasses capture values
 * into TransitionValues, build animators from the captured maps and start them. This class decides
 * which views count as targets, lets a propagation add values, and tells listeners about start and
 * end.
 */
package transition;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Base of the transitions: holds the timing settings, the target views and the listeners, and
 * reports start and end to the listeners. Subclasses capture the values and create and run the
 * animators.
 */
public abstract class Transition
        implements Cloneable
{
    // A negative duration or start delay means "not set".
    long duration = -1;
    private long startDelay = -1;
    /**
     * Null means none is set, and describe then leaves it out.
     */
    private TimeInterpolator interpolator = null;
    /**
     * While it is null, capturePropagationValues does nothing.
     */
    private TransitionPropagation propagation = null;
    private PathMotion pathMotion = null;
    private EpicenterCallback epicenterCallback = null;
    /**
     * Empty means every view that is not excluded; removeTarget drops only one occurrence of a
     * view added twice.
     */
    private ArrayList<View> targets = new ArrayList<>();
    private ArrayList<View> excludedTargets = new ArrayList<>();
    /**
     * A listener added twice is called twice per event and needs two removals.
     */
    private ArrayList<TransitionListener> listeners = new ArrayList<>();
    
    // The set this transition was added to, or null.
    TransitionSet parent = null;
    
    public abstract void captureStartValues(TransitionValues transitionValues);
    
    public abstract void captureEndValues(TransitionValues transitionValues);
    
    protected abstract void createAnimators(ViewGroup sceneRoot,
                                            TransitionValuesMaps startValues, TransitionValuesMaps endValues,
                                            ArrayList<TransitionValues> startValuesList,
                                            ArrayList<TransitionValues> endValuesList);
    
    protected abstract void start();
    
    /**
     * Stores any value unchecked; setting -1 returns to the unset state that describe omits.
     */
    public Transition setDuration(long duration)
    {
        this.duration = duration;
        return this;
    }
    
    public long getStartDelay()
    {
        return startDelay;
    }
    
    public Transition setStartDelay(long startDelay)
    {
        this.startDelay = startDelay;
        return this;
    }
    
    public TimeInterpolator getInterpolator()
    {
        return interpolator;
    }
    
    public Transition setInterpolator(TimeInterpolator interpolator)
    {
        this.interpolator = interpolator;
        return this;
    }
    
    public TransitionPropagation getPropagation()
    {
        return propagation;
    }
    
    public void setPropagation(TransitionPropagation transitionPropagation)
    {
        propagation = transitionPropagation;
    }
    
    public PathMotion getPathMotion()
    {
        return pathMotion;
    }
    
    public void setPathMotion(PathMotion pathMotion)
    {
        this.pathMotion = pathMotion;
    }
    
    public EpicenterCallback getEpicenterCallback()
    {
        return epicenterCallback;
    }
    
    public void setEpicenterCallback(EpicenterCallback epicenterCallback)
    {
        this.epicenterCallback = epicenterCallback;
    }
    
    /**
     * The first target added narrows the transition from all views to the listed ones.
     */
    public Transition addTarget(View target)
    {
        targets.add(target);
        return this;
    }
    
    public void removeTarget(View target)
    {
        targets.remove(target);
    }
    
    /**
     * An exclusion wins over a target; see isValidTarget.
     */
    public Transition excludeTarget(View target)
    {
        excludedTargets.add(target);
        return this;
    }
    
    public void removeExcludeTarget(View target)
    {
        excludedTargets.remove(target);
    }
    
    /**
     * An excluded view is never a target. Without added targets every other view is one.
     */
    boolean isValidTarget(View target)
    {
        // Example: with targets {A} and A also excluded, A is rejected; with no targets and only B
        // excluded, A is accepted.
        if (excludedTargets.contains(target))
        {
            return false;
        }
        return targets.isEmpty() || targets.contains(target);
    }
    
    void capturePropagationValues(TransitionValues transitionValues)
    {
        if (propagation != null)
        {
            propagation.captureValues(transitionValues);
        }
    }
    
    public Transition addListener(TransitionListener listener)
    {
        listeners.add(listener);
        return this;
    }
    
    public Transition removeListener(TransitionListener listener)
    {
        // Removing a listener that was never added leaves the list as it was.
        listeners.remove(listener);
        return this;
    }
    
    // Listeners are called over a copy, so one may remove itself from its callback.
    void notifyStart()
    {
        for (TransitionListener listener : new ArrayList<>(listeners))
        {
            listener.onTransitionStart(this);
        }
    }
    
    void end()
    {
        // Uses the same copy rule as notifyStart; this only notifies listeners and stops nothing
        // itself.
        for (TransitionListener listener : new ArrayList<>(listeners))
        {
            listener.onTransitionEnd(this);
        }
    }
    
    /**
     * One line with the class name and the settings that are set, e.g.
     * "Fade@1a2b: dur(300) dly(50)".
     */
    String describe(String indent)
    {
        // Transition does not override hashCode, so unless a subclass does, this is the identity
        // hash.
        String result = indent + getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + ":";
        // Example: duration 300, start delay unset, no interpolator and two targets give ":
        // dur(300) tgts(2)" after the class name and hash.
        if (duration != -1)
        {
            result += " dur(" + duration + ")";
        }
        if (startDelay != -1)
        {
            result += " dly(" + startDelay + ")";
        }
        if (interpolator != null)
        {
            result += " interp(" + interpolator + ")";
        }
        // Only the count of targets appears; exclusions and listeners are never shown.
        if (!targets.isEmpty())
        {
            result += " tgts(" + targets.size() + ")";
        }
        return result;
    }
    
    /**
     * The clone has its own target, exclude and listener lists and belongs to no set.
     */
    @Override
    public Transition clone()
    {
        try
        {
            // super.clone copies fields shallowly, so the interpolator, propagation, path motion
            // and epicenter callback stay shared with the original.
            Transition clone = (Transition) super.clone();
            clone.targets = new ArrayList<>(targets);
            clone.excludedTargets = new ArrayList<>(excludedTargets);
            clone.listeners = new ArrayList<>(listeners);
            clone.parent = null;
            return clone;
        } catch (CloneNotSupportedException e)
        {
            // Unreachable, because Transition implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
