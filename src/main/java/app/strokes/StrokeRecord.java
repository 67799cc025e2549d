/*
 * A protobuf-lite message for one recorded stroke action, made of an Action number, an int size
 * and optional Stroke and StrokeOptions submessages. Values are set only through Builder, whose
 * copyOnWrite gives it its own mutable instance before the private setters run, so built messages
 * and DEFAULT_INSTANCE stay unchanged. Serialization skips fields left at their defaults, and
 * getSerializedSize caches its result, so writeTo and the size computation must agree field by
 * field. Parsing runs through dynamicMethod's MERGE_FROM_STREAM case, which reads tags until the
 * input ends.
 */
package app.strokes;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Protobuf message holding one recorded stroke action.
 */
public final class StrokeRecord extends
        GeneratedMessageLite<StrokeRecord, StrokeRecord.Builder> implements
        StrokeRecordOrBuilder {
    /**
     * Private, so instances come only from the static block, dynamicMethod and Builder.
     */
    private StrokeRecord() {
    }
    /**
     * Field 2.
     */
    private int size_;
    /**
     * Field 1, the {@link Action} number.
     */
    private int action_;
    /**
     * Field 3.
     */
    private Stroke stroke_;
    /**
     * Field 4.
     */
    private StrokeOptions options_;

    /**
     * Any int is accepted; 0 is the default, and it is left out when serialized.
     */
    private void setSize(int value) {

        size_ = value;
    }

    /**
     * Rejects null explicitly; the enum is kept as its number, so values read from the stream that
     * match no constant survive unchanged.
     */
    private void setAction(Action value) {
        if (value == null) {
            throw new NullPointerException();
        }

        action_ = value.getNumber();

    }

    /**
     * The builder is built at call time, so later changes to that builder do not reach this
     * message.
     */
    private void setOptions(StrokeOptions.Builder builderForValue) {

        this.options_ = (StrokeOptions) builderForValue.build();

    }

    private void setStroke(Stroke.Builder builderForValue) {

        this.stroke_ = (Stroke) builderForValue.build();

    }

    /**
     * Never returns null: an unset stroke reads as Stroke's default instance, while writeTo checks
     * stroke_ itself to tell an unset stroke from an empty one.
     */
    public Stroke getStroke() {
        return stroke_ == null ? Stroke.getDefaultInstance() : stroke_;
    }

    public StrokeOptions getOptions() {
        return options_ == null ? StrokeOptions.getDefaultInstance() : options_;
    }

    /**
     * Fields are written in number order and only when set: action when not STROKE, size when
     * nonzero, and submessages when present, so a record with every default writes zero bytes.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
            throws IOException {
        // Omitted when action_ is 0, STROKE's number, because a missing field 1 reads back as 0
        // anyway.
        if (action_ != Action.STROKE.getNumber()) {
            output.writeEnum(1, action_);
        }
        if (size_ != 0) {
            output.writeInt32(2, size_);
        }
        if (stroke_ != null) {
            output.writeMessage(3, getStroke());
        }
        if (options_ != null) {
            output.writeMessage(4, getOptions());
        }
    }

    /**
     * A cached value of -1 means not yet computed. The conditions below must match those in
     * writeTo(output) so the computed size equals the bytes emitted.
     */
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        // Example: action RESIZE (3) adds computeEnumSize(1, 3) = 2 bytes, one tag byte and one
        // varint byte; a size_ of 5 adds another 2, giving 4 when both submessages are unset.
        if (action_ != Action.STROKE.getNumber()) {
            size += com.google.protobuf.CodedOutputStream
                    .computeEnumSize(1, action_);
        }
        if (size_ != 0) {
            size += com.google.protobuf.CodedOutputStream
                    .computeInt32Size(2, size_);
        }
        if (stroke_ != null) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(3, getStroke());
        }
        if (options_ != null) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(4, getOptions());
        }
        // The cached size is never cleared in this class, so it holds only if the fields do not
        // change after this call.
        memoizedSerializedSize = size;
        return size;
    }



    /**
     * Wire values for field 1; each constant's number is what gets stored in action_ and written
     * to the stream.
     */
    public enum Action
            implements Internal.EnumLite {
        STROKE(0),
        UNDO(1),
        REDO(2),
        RESIZE(3),
        CLEAR(4),
        /**
         * Only getNumber() exposes the number; numbers outside this list arrive as plain ints in action_.
         */
        UNRECOGNIZED(-1),
        ;

        static {
            new Internal.EnumLiteMap<Action>() {
                public Action findValueByNumber(int number) {
                    for (Action value : values()) {
                        // Skips UNRECOGNIZED, so a wire number of -1 finds no constant and returns
                        // null like any other unknown number.
                        if (value.value == number && value != UNRECOGNIZED) return value;
                    }
                    return null;
                }
            };
        }

        /**
         * The protobuf number of this value.
         */
        public final int getNumber() {
            return value;
        }

        private final int value;

        private Action(int value) {
            this.value = value;
        }
    }

    /**
     * A mutable front end for StrokeRecord; each setter calls copyOnWrite before changing
     * instance, so a message already built from this builder is not altered by later calls.
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    StrokeRecord, Builder> implements
            StrokeRecordOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * Returns this so calls can chain, as in
         * createBuilder().setAction(Action.UNDO).setSize(2).
         */
        public Builder setSize(int value) {
            copyOnWrite();
            ((StrokeRecord) instance).setSize(value);
            return this;
        }

        public Builder setAction(Action value) {
            copyOnWrite();
            ((StrokeRecord) instance).setAction(value);
            return this;
        }

        public Builder setOptions(StrokeOptions.Builder builderForValue) {
            copyOnWrite();
            ((StrokeRecord) instance).setOptions(builderForValue);
            return this;
        }

        public Builder setStroke(Stroke.Builder builderForValue) {
            copyOnWrite();
            ((StrokeRecord) instance).setStroke(builderForValue);
            return this;
        }
    }

    /**
     * Starts from the immutable DEFAULT_INSTANCE, so every field begins unset: action STROKE, size
     * 0 and no submessages.
     */
    public static Builder createBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * The parser is created lazily by the GET_PARSER case and shared afterwards.
     */
    public static Parser<StrokeRecord> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private static volatile Parser<StrokeRecord> PARSER;
    private static final StrokeRecord DEFAULT_INSTANCE;

    static {
        // Made immutable once at class load so it can be shared by createBuilder, the parser and
        // GET_DEFAULT_INSTANCE.
        DEFAULT_INSTANCE = new StrokeRecord();
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * GeneratedMessageLite routes its generic operations here, choosing by MethodToInvoke; an
     * operation that has no case ends in UnsupportedOperationException.
     */
    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new StrokeRecord();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            // Combines this message with other field by field; for the ints, the boolean arguments
            // tell the visitor whether each side holds a nonzero value.
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                StrokeRecord other = (StrokeRecord) arg1;
                action_ = visitor.visitInt(action_ != 0, action_,
                        other.action_ != 0, other.action_);
                size_ = visitor.visitInt(size_ != 0, size_,
                        other.size_ != 0, other.size_);
                stroke_ = (Stroke) visitor.visitMessage(stroke_, other.stroke_);
                options_ = (StrokeOptions) visitor.visitMessage(options_, other.options_);
                if (visitor == MergeFromVisitor.INSTANCE) {
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg1;
                boolean done = false;
                // Each tag packs the field number and wire type as (field << 3) | type: 8 is field
                // 1 varint, 16 is field 2 varint, 26 is field 3 length-delimited, 34 is field 4
                // length-delimited, and 0 marks the end of input.
                while (!done) {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8: {
                                // Kept as the raw number without checking it against Action, so
                                // unknown values are preserved.
                                action_ = input.readEnum();
                                break;
                            }
                            case 16: {

                                size_ = input.readInt32();
                                break;
                            }
                            case 26: {
                                // merge into an already present stroke
                                Stroke.Builder subBuilder = null;
                                if (stroke_ != null) {
                                    subBuilder = stroke_.toBuilder();
                                }
                                stroke_ = input.readMessage(Stroke.parser(), extensionRegistry);
                                // Where both occurrences set a field, the one read later takes
                                // precedence, which is protobuf's merge rule for a singular
                                // message field that appears more than once.
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(stroke_);
                                    stroke_ = (Stroke) subBuilder.buildPartial();
                                }

                                break;
                            }
                            case 34: {
                                // The same merge rule as the stroke case, applied to field 4.
                                StrokeOptions.Builder subBuilder = null;
                                if (options_ != null) {
                                    subBuilder = options_.toBuilder();
                                }
                                options_ = input.readMessage(StrokeOptions.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(options_);
                                    options_ = (StrokeOptions) subBuilder.buildPartial();
                                }

                                break;
                            }
                            // Tags not listed above are not kept in any field of this class; a
                            // false result from input.skipField ends the loop.
                            default: {
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Attaches the partly filled message before wrapping it, so code that
                        // unwraps the cause can inspect what had been read.
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        // Plain I/O failures are turned into InvalidProtocolBufferException
                        // carrying the same message, so both failure paths throw the same wrapped
                        // type.
                        InvalidProtocolBufferException exception =
                                new InvalidProtocolBufferException(
                                        e.getMessage());
                        exception.setUnfinishedMessage(this);
                        throw new RuntimeException(exception);
                    } finally {
                    }
                }
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // PARSER is volatile and is checked again under the class lock, so concurrent
                // first calls create a single parser and other threads see it fully constructed.
                if (PARSER == null) {    // Needed because of java memory visibility rules
                    synchronized (StrokeRecord.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }
}
