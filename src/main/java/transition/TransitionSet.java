/*
 * A transition made of ordered child transitions, played either all together or one after another.
 * Setters for duration, interpolator, propagation, path motion, epicenter callback and targets are
 * applied to each current child. changeFlags records which of the four inheritable settings were
 * set, so addTransition can apply them to children added later. The capture methods pass values to
 * each child that targets the view, and createAnimators folds the set's start delay into its
 * children. start attaches one shared ChildListener that counts running children: the first child
 * start signals the set's start and the last child end ends the set. In sequential mode, each
 * child's end also starts the next child.
 */
package transition;

import android.animation.TimeInterpolator;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TransitionSet
        extends Transition
{
    /**
     * Order matters only in sequential mode, where index 0 runs first and each later child waits
     * for the one before it.
     */
    private ArrayList<Transition> transitions = new ArrayList<>();
    /**
     * True for ordering 0 (together), false for 1 (sequential).
     */
    private boolean playTogether = true;
    /**
     * Number of children that have not yet ended; addListeners resets it to the child count at
     * each start.
     */
    int activeCount = 0;
    /**
     * Ensures notifyStart fires once per run, however many children start.
     */
    boolean started = false;
    
    // Settings that are passed on to children added later:
    // 1 interpolator, 2 propagation, 4 path motion, 8 epicenter callback
    private int changeFlags = 0;
    
    /**
     * One listener is shared by all children. It is attached before any child starts, so
     * activeCount matches the number of end events still to come.
     */
    private void addListeners()
    {
        TransitionSet.ChildListener listener = new TransitionSet.ChildListener(this);
        for (Transition child : transitions)
        {
            child.addListener(listener);
        }
        activeCount = transitions.size();
    }
    
    /**
     * Returns the child Transition at the specified position in the TransitionSet.
     *
     * @param index The position of the Transition to retrieve.
     */
    public Transition getTransitionAt(int index)
    {
        // An out-of-range index returns null instead of throwing.
        if (index < 0 || index >= transitions.size())
        {
            return null;
        }
        return transitions.get(index);
    }
    
    @Override
    public Transition setDuration(long duration)
    {
        return setDurationForAll(duration);
    }
    
    public TransitionSet setDurationForAll(long duration)
    {
        super.setDuration(duration);
        // The stored duration is read after super sets it, and children receive it only when it is
        // non-negative.
        if (this.duration >= 0)
        {
            int numTransitions = transitions.size();
            for (int i = 0; i < numTransitions; ++i)
            {
                transitions.get(i).setDuration(duration);
            }
        }
        return this;
    }
    
    @Override
    public TransitionSet setInterpolator(TimeInterpolator interpolator)
    {
        // The flag is recorded so that children added later get the same interpolator.
        changeFlags |= 1;
        if (transitions != null)
        {
            int numTransitions = transitions.size();
            for (int i = 0; i < numTransitions; ++i)
            {
                transitions.get(i).setInterpolator(interpolator);
            }
        }
        super.setInterpolator(interpolator);
        return this;
    }
    
    @Override
    public TransitionSet addTarget(View target)
    {
        // Targets go to the children as well as to the set, so child isValidTarget checks during
        // capture match the set's.
        for (int i = 0; i < transitions.size(); i++)
        {
            transitions.get(i).addTarget(target);
        }
        super.addTarget(target);
        return this;
    }
    
    @Override
    public TransitionSet addListener(TransitionListener listener)
    {
        super.addListener(listener);
        return this;
    }
    
    public TransitionSet addTransition(Transition transition)
    {
        transitions.add(transition);
        transition.parent = this;
        // A non-negative set duration overrides the new child's own duration.
        if (duration >= 0)
        {
            transition.setDuration(duration);
        }
        // Each flag bit is checked separately. Example: an interpolator and a path motion set
        // earlier give changeFlags 1|4 = 5, so the new child receives both.
        if ((changeFlags & 1) != 0)
        {
            transition.setInterpolator(getInterpolator());
        }
        if ((changeFlags & 2) != 0)
        {
            transition.setPropagation(getPropagation());
        }
        if ((changeFlags & 4) != 0)
        {
            transition.setPathMotion(getPathMotion());
        }
        if ((changeFlags & 8) != 0)
        {
            transition.setEpicenterCallback(getEpicenterCallback());
        }
        return this;
    }
    
    
    @Override
    String describe(String indent)
    {
        String result = super.describe(indent);
        for (int i = 0; i < transitions.size(); ++i)
        {
            // Each child is indented two more spaces than its parent, so nested sets indent
            // further.
            result += "\n" + transitions.get(i).describe(indent + "  ");
        }
        return result;
    }
    
    @Override
    protected void createAnimators(ViewGroup sceneRoot,
                                   TransitionValuesMaps startValues, TransitionValuesMaps endValues,
                                   ArrayList<TransitionValues> startValuesList,
                                   ArrayList<TransitionValues> endValuesList)
    {
        long startDelay = getStartDelay();
        int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i)
        {
            Transition childTransition = transitions.get(i);
            // Playing together, every child gets the set's delay added. In sequence, only the
            // first child does, because later children start when the previous one ends. Example:
            // set delay 100 and child delay 50 give 150; a child with delay 0 gets 100.
            if (startDelay > 0 && (playTogether || i == 0))
            {
                long childStartDelay = childTransition.getStartDelay();
                if (childStartDelay > 0)
                {
                    childTransition.setStartDelay(childStartDelay + startDelay);
                } else
                {
                    childTransition.setStartDelay(startDelay);
                }
            }
            childTransition.createAnimators(sceneRoot, startValues, endValues, startValuesList, endValuesList);
        }
    }
    
    @Override
    public void setPathMotion(PathMotion pathMotion)
    {
        super.setPathMotion(pathMotion);
        changeFlags |= 4;
        for (int i = 0; i < transitions.size(); i++)
        {
            transitions.get(i).setPathMotion(pathMotion);
        }
    }
    
    @Override
    public void setEpicenterCallback(EpicenterCallback epicenterCallback)
    {
        super.setEpicenterCallback(epicenterCallback);
        changeFlags |= 8;
        int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i)
        {
            transitions.get(i).setEpicenterCallback(epicenterCallback);
        }
    }
    
    @Override
    public void setPropagation(TransitionPropagation transitionPropagation)
    {
        super.setPropagation(transitionPropagation);
        changeFlags |= 2;
        int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i)
        {
            transitions.get(i).setPropagation(transitionPropagation);
        }
    }
    
    @Override
    public void captureEndValues(TransitionValues transitionValues)
    {
        // The set must target the view first. Each matching child then captures values and is
        // recorded in targetedTransitions.
        if (isValidTarget(transitionValues.view))
        {
            for (Transition child : transitions)
            {
                if (child.isValidTarget(transitionValues.view))
                {
                    child.captureEndValues(transitionValues);
                    transitionValues.targetedTransitions.add(child);
                }
            }
        }
    }
    
    
    @Override
    public void captureStartValues(TransitionValues transitionValues)
    {
        if (isValidTarget(transitionValues.view))
        {
            for (Transition child : transitions)
            {
                if (child.isValidTarget(transitionValues.view))
                {
                    child.captureStartValues(transitionValues);
                    transitionValues.targetedTransitions.add(child);
                }
            }
        }
    }
    
    public TransitionSet setOrdering(int ordering)
    {
        // Only 0 and 1 are accepted; any other value throws.
        switch (ordering)
        {
            case 1:
                playTogether = false;
                break;
            case 0:
                playTogether = true;
                break;
            default:
                throw new AndroidRuntimeException("Invalid parameter for TransitionSet " +
                                                          "ordering: " + ordering);
        }
        return this;
    }
    
    @Override
    public TransitionSet setStartDelay(long startDelay)
    {
        super.setStartDelay(startDelay);
        return this;
    }
    
    @Override
    public TransitionSet removeListener(TransitionListener listener)
    {
        super.removeListener(listener);
        return this;
    }
    
    @Override
    void capturePropagationValues(TransitionValues transitionValues)
    {
        // Propagation values are captured by the set and then by every child.
        super.capturePropagationValues(transitionValues);
        int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i)
        {
            transitions.get(i).capturePropagationValues(transitionValues);
        }
    }
    
    @Override
    public void removeTarget(View target)
    {
        super.removeTarget(target);
        int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i)
        {
            transitions.get(i).removeTarget(target);
        }
    }
    
    @Override
    public Transition clone()
    {
        TransitionSet clone = (TransitionSet) super.clone();
        // The clone gets its own list. addTransition then reparents each cloned child to the clone
        // and reapplies the inherited settings.
        clone.transitions = new ArrayList<Transition>();
        int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i)
        {
            clone.addTransition(transitions.get(i).clone());
        }
        return clone;
    }
    
    @Override
    public TransitionSet excludeTarget(View target)
    {
        for (int i = 0; i < transitions.size(); i++)
        {
            transitions.get(i).excludeTarget(target);
        }
        super.excludeTarget(target);
        return this;
    }
    
    @Override
    public void removeExcludeTarget(View target)
    {
        super.removeExcludeTarget(target);
        int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i)
        {
            transitions.get(i).removeExcludeTarget(target);
        }
    }
    
    @Override
    protected void start()
    {
        // An empty set still notifies start and end, so listeners see a full lifecycle.
        if (transitions.isEmpty())
        {
            notifyStart();
            end();
            return;
        }
        // The counting listener is attached before the sequence links and before any child starts.
        addListeners();
        if (!playTogether)
        {
            // Setup sequence linkage
            for (int i = 1; i < transitions.size(); ++i)
            {
                final Transition previous = transitions.get(i - 1);
                final Transition next = transitions.get(i);
                // A one-shot link: when child i-1 ends it starts child i and removes itself.
                // Example: with A, B, C, the end of A starts B and the end of B starts C.
                previous.addListener(new TransitionListenerAdapter()
                {
                    @Override
                    public void onTransitionEnd(Transition transition)
                    {
                        next.start();
                        transition.removeListener(this);
                    }
                });
            }
            Transition first = transitions.get(0);
            if (first != null)
            {
                first.start();
            }
        } else
        {
            for (Transition child : transitions)
            {
                child.start();
            }
        }
    }
    
    
    public int getTransitionCount()
    {
        return transitions.size();
    }
    
    static class ChildListener
            extends TransitionListenerAdapter
    {
        TransitionSet owner;
        
        ChildListener(TransitionSet owner)
        {
            this.owner = owner;
        }
        
        @Override
        public void onTransitionStart(Transition transition)
        {
            
            // The first child to start triggers the set's own start notification.
            if (!owner.started)
            {
                owner.notifyStart();
                owner.started = true;
            }
        }
        
        @Override
        public void onTransitionEnd(Transition transition)
        {
            // Example with 3 children: the count goes 3, 2, 1, 0. At 0 the set ends and started is
            // reset, so a later run can notify start again.
            --owner.activeCount;
            if (owner.activeCount == 0)
            {
                owner.started = false;
                owner.end();
            }
            // Detaching from the finished child stops a later start, which attaches a fresh
            // listener, from counting the same child twice.
            transition.removeListener(this);
        }
    }
}
