package transition;

/**
 * The path along which a transition moves a view, passed on from a set to its children.
 */
public abstract class PathMotion
{
}
