/*
 * Three settings values: never, only if a keyboard was used before, or always.
 */
package app.settings;

public enum KeyboardPolicy
{
	Never, IfKeyboardUsedPreviously, Always
}
