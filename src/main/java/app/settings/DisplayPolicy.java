/*
 * Three settings values: never, landscape orientation only, or always.
 */
package app.settings;

public enum DisplayPolicy
{
	Never, LandscapeOnly, Always
}
