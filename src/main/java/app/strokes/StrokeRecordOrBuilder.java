package app.strokes;

import c.c.b.r;

/**
 * Implemented by both StrokeRecord and its Builder, so code can accept either.
 */
public interface StrokeRecordOrBuilder extends
        r {
}
