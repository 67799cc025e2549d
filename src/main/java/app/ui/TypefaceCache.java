package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;

/**
 * TypefaceCache - utility class which helps to keep a hold of various typefaces which
 * are often used but are tricky on resources - it caches and holds onto the result of
 * one-time calculations which could hapilly be kept around and thus not used in
 * processing later on.
 */
public class TypefaceCache {
	private static Typeface radicalTypeface, regularTypeface,
			lightTypeface, thinTypeface, boldTypeface, visitorTypeface;
	private static boolean loaded = false;
	
	// Loads all asset typefaces once; must be called on the main thread
	private static void loadTypefaces(Context context) {
		// The unlocked test skips the lock once loading is done. The second test inside stops a
		// thread that waited on the lock from loading again.
		if (loaded)
			return;
		synchronized (TypefaceCache.class) {
			if (loaded)
				return;
			// A first call made off the main thread throws instead of loading.
			if (Looper.getMainLooper() != Looper.myLooper()) {
				throw new RuntimeException();
			}
			// loaded is set before any asset is read, so if a load throws, later calls do not
			// retry and the getters keep returning null.
			loaded = true;
			radicalTypeface = Typeface.createFromAsset(context.getAssets(), "rad.ttf");
			lightTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
			thinTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Thin.ttf");
			regularTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
			visitorTypeface = Typeface.createFromAsset(context.getAssets(), "visitor1.ttf");
			ensureBold();
		}
	}

	/**
	 * The first call must be on the main thread, because ensureBold throws otherwise.
	 */
	public static Typeface getBoldTypeface() {
		if (boldTypeface == null)
			ensureBold();
		return boldTypeface;
	}
	
	public static Typeface getVisitorTypeface(Context c) {
		if (visitorTypeface == null)
			loadTypefaces(c);
		return visitorTypeface;
	}
	
	private static void ensureBold() {
		if (boldTypeface != null)
			return;
		synchronized (TypefaceCache.class) {
			if (boldTypeface != null)
				return;
			if (Looper.getMainLooper() != Looper.myLooper()) {
				throw new RuntimeException();
			}
			// Built from the default typeface in BOLD style, so it needs no Context.
			// loadTypefaces also creates it eagerly.
			boldTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		}
	}
	
	public static Typeface getLightTypeface(Context c) {
		if (lightTypeface == null)
			loadTypefaces(c);
		return lightTypeface;
	}
	
	public static Typeface getRadicalTypeface(Context c) {
		if (radicalTypeface == null)
			loadTypefaces(c);
		return radicalTypeface;
	}
	
	public static Typeface getRegularTypeface(Context c) {
		if (regularTypeface == null)
			loadTypefaces(c);
		return regularTypeface;
	}

	public static Typeface getThinTypeface(Context c) {
		if (thinTypeface == null)
			loadTypefaces(c);
		return thinTypeface;
	}
}
