package transition;

/**
 * The captured values of a scene, handed by a set to its children when animators are created.
 */
class TransitionValuesMaps
{
}
