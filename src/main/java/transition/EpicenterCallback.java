package transition;

/**
 * Gives the point a transition spreads out from, passed on from a set to its children.
 */
public abstract class EpicenterCallback
{
}
