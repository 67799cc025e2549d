/*
 * Holds one integer constant used as a resource identifier.
 */
package app.dict;

public final class ResourceIds {
    public static final int rate_preference_units = 2130903058;
}
