/*
 * Gives access to a view node's native glyph and its bounds.
 */
package app.cache.view;

import com.melnofen.akebimodel.swig.Bounds;
import com.melnofen.akebimodel.swig.Glyph;

public interface Resolvable {
    Glyph getRaw();
    Bounds getStatus();
}
