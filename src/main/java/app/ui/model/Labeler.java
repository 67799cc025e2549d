/*
 * Produces descriptive text with the help of an Android Context.
 */
package app.ui.model;

import android.content.Context;

public abstract class Labeler {
    public abstract String describe(Context context);
}
