/*
 * Labeler holding fixed text; describe ignores the context and returns it unchanged.
 */
package app.cache.view;

import android.content.Context;
import app.ui.model.Labeler;

public class TextValue extends Labeler {
    private String text;

    TextValue(String text) {
        this.text = text;
    }

    @Override
    public String describe(Context context) {
        return text;
    }
}
