/*
 * Four popup settings values, declared from Disabled through Latent and Simple to Full.
 */
package app.settings;

public enum PopupMode
{
	Disabled,

	Latent,

	Simple,

	Full
}
