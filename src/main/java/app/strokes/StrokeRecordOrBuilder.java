/*
 * The shared read interface for StrokeRecord and its Builder; it declares nothing beyond
 * MessageLiteOrBuilder.
 */
package app.strokes;

import com.google.protobuf.MessageLiteOrBuilder;

public interface StrokeRecordOrBuilder extends
        MessageLiteOrBuilder {
}
