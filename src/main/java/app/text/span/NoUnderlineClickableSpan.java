package app.text.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable span drawn without underline or link color; subclasses supply onClick.
 */
public abstract class NoUnderlineClickableSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setUnderlineText(false);
    }
}
