/*
 * Lite protobuf message with six fields, written in field-number order. Values are set only
 * through Builder, whose setters copy the message on write and then call the private setters;
 * built messages are frozen through MAKE_IMMUTABLE. writeTo and getSerializedSize skip any field
 * at its default (0, empty string or list, UNKNOWN), so both must change together when a field is
 * added. dynamicMethod is the hook GeneratedMessageLite calls to create, freeze, merge and parse
 * instances.
 */
package app.strokes;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Protobuf message holding one handwriting sample: the recorded actions and where they came from.
 */
public final class Handwriting extends
        GeneratedMessageLite<Handwriting, Handwriting.Builder> {
    /**
     * Starts the repeated field as the shared empty list, so it is never null; addAction and
     * parsing copy it before the first add.
     */
    private Handwriting() {
        action_ = emptyProtobufList();
    }
    /**
     * Field 1. HandwritingSender stores the accepted character's code point here.
     */
    private int penWidth_;
    /**
     * Field 2.
     */
    private Internal.ProtobufList<StrokeRecord> action_;
    /**
     * Field 3.
     */
    private int version_;
    /**
     * Field 4.
     */
    private long startTime_;
    /**
     * Field 5.
     */
    private String timeZone_ = "";
    /**
     * Field 6, the {@link HandwritingType} number.
     */
    private int inputType_;

    private void setPenWidth(int value) {

        penWidth_ = value;
    }

    /**
     * Lists from the default instance or a frozen message are unmodifiable; mutableCopy gives this
     * message its own list first.
     */
    private void addAction(StrokeRecord.Builder builderForValue) {
        if (!action_.isModifiable()) {
            action_ = mutableCopy(action_);
        }
        // The builder is built now and the resulting message stored, so later changes to that
        // builder do not reach this list.
        action_.add(builderForValue.build());
    }

    private void setVersion(int value) {

        version_ = value;
    }

    private void setStartTime(long value) {

        startTime_ = value;
    }

    /**
     * Null is refused because the default is the empty string and writeTo and getSerializedSize
     * call isEmpty on it.
     */
    private void setTimeZone(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        timeZone_ = value;
    }

    private void setInputType(HandwritingType value) {
        if (value == null) {
            throw new NullPointerException();
        }

        // Only the number is kept; a number read from a stream that no constant matches stays as
        // it is.
        inputType_ = value.getNumber();
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
            throws IOException {
        // Example: penWidth_ 300 is written as tag byte 8 and the two-byte varint 300, three bytes
        // in all; 0 writes nothing.
        if (penWidth_ != 0) {
            output.writeInt32(1, penWidth_);
        }
        // Each action is a length-delimited message with tag 18, written in list order, so the
        // order survives a round trip.
        for (int i = 0; i < action_.size(); i++) {
            output.writeMessage(2, action_.get(i));
        }
        if (version_ != 0) {
            output.writeInt32(3, version_);
        }
        if (startTime_ != 0L) {
            output.writeInt64(4, startTime_);
        }
        if (!timeZone_.isEmpty()) {
            output.writeString(5, timeZone_);
        }
        // UNKNOWN is 0, so this matches the zero test of the other scalars.
        if (inputType_ != HandwritingType.UNKNOWN.getNumber()) {
            output.writeEnum(6, inputType_);
        }
    }

    public int getSerializedSize() {
        // memoizedSerializedSize is -1 until computed; the cached value stays valid because
        // Builder setters change a copy, never an instance already handed out.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (penWidth_ != 0) {
            size += com.google.protobuf.CodedOutputStream
                    .computeInt32Size(1, penWidth_);
        }
        // Each action costs its tag, the varint of its length and its own serialized size.
        for (int i = 0; i < action_.size(); i++) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(2, action_.get(i));
        }
        if (version_ != 0) {
            size += com.google.protobuf.CodedOutputStream
                    .computeInt32Size(3, version_);
        }
        if (startTime_ != 0L) {
            size += com.google.protobuf.CodedOutputStream
                    .computeInt64Size(4, startTime_);
        }
        if (!timeZone_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream
                    .computeStringSize(5, timeZone_);
        }
        if (inputType_ != HandwritingType.UNKNOWN.getNumber()) {
            size += com.google.protobuf.CodedOutputStream
                    .computeEnumSize(6, inputType_);
        }
        // The conditions above must match writeTo's exactly, or a length written by an enclosing
        // message would not match the bytes.
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * Where the sample was drawn, and for the kanji grid, how the answer was judged.
     */
    public enum HandwritingType
            implements Internal.EnumLite {
        /**
         * 0 is the default and is never written; a sample whose type is left unset reads back as
         * UNKNOWN.
         */
        UNKNOWN(0),
        SEARCH(1),
        KANJI_GRID_CORRECT(2),
        KANJI_GRID_WRONG_STROKES(3),
        KANJI_GRID_WRONG_NOT_FOUND(4),
        /**
         * Setting this stores -1, which writeTo, testing only for 0, writes as a ten-byte varint.
         */
        UNRECOGNIZED(-1),
        ;

        /**
         * The protobuf number of this value.
         */
        public final int getNumber() {
            return value;
        }

        private final int value;

        private HandwritingType(int value) {
            this.value = value;
        }
    }

    /**
     * Every setter calls copyOnWrite first, so a message already built is never changed, then
     * forwards to the private setter and returns this for chaining.
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    Handwriting, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        public Builder setPenWidth(int value) {
            copyOnWrite();
            ((Handwriting) instance).setPenWidth(value);
            return this;
        }

        public Builder addAction(StrokeRecord.Builder builderForValue) {
            copyOnWrite();
            ((Handwriting) instance).addAction(builderForValue);
            return this;
        }

        public Builder setVersion(int value) {
            copyOnWrite();
            ((Handwriting) instance).setVersion(value);
            return this;
        }

        public Builder setStartTime(long value) {
            copyOnWrite();
            ((Handwriting) instance).setStartTime(value);
            return this;
        }

        public Builder setTimeZone(String value) {
            copyOnWrite();
            ((Handwriting) instance).setTimeZone(value);
            return this;
        }

        public Builder setInputType(HandwritingType value) {
            copyOnWrite();
            ((Handwriting) instance).setInputType(value);
            return this;
        }
    }

    /**
     * Starts from the empty default instance; nothing is shared with earlier builders.
     */
    public static Builder createBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Created lazily in GET_PARSER under a lock on the class; volatile lets the unlocked first
     * check see a parser published by another thread.
     */
    private static volatile Parser<Handwriting> PARSER;
    private static final Handwriting DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new Handwriting();
        // Frozen once so it can serve as the shared starting point of every builder.
        DEFAULT_INSTANCE.makeImmutable();
    }

    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Handwriting();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // Only the list needs freezing; scalar fields have no public setter on the message
                // itself.
                action_.makeImmutable();
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                // Merges other into this field by field: each scalar passes whether each side
                // differs from its default and the visitor picks the result; the list goes through
                // visitList.
                Visitor visitor = (Visitor) arg0;
                Handwriting other = (Handwriting) arg1;
                penWidth_ = visitor.visitInt(penWidth_ != 0, penWidth_,
                        other.penWidth_ != 0, other.penWidth_);
                action_ = visitor.visitList(action_, other.action_);
                version_ = visitor.visitInt(version_ != 0, version_,
                        other.version_ != 0, other.version_);
                startTime_ = visitor.visitLong(startTime_ != 0L, startTime_,
                        other.startTime_ != 0L, other.startTime_);
                timeZone_ = visitor.visitString(!timeZone_.isEmpty(), timeZone_,
                        !other.timeZone_.isEmpty(), other.timeZone_);
                inputType_ = visitor.visitInt(inputType_ != 0, inputType_,
                        other.inputType_ != 0, other.inputType_);
                return this;
            }
            case MERGE_FROM_STREAM: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg1;
                boolean done = false;
                // Reads tag by tag until tag 0 (end of input) or a tag skipField will not skip,
                // which ends the message.
                while (!done) {
                    try {
                        // A tag is the field number shifted left by 3, or'ed with the wire type: 8
                        // is field 1 as a varint.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8: {

                                penWidth_ = input.readInt32();
                                break;
                            }
                            // 18 is field 2 with wire type 2; each occurrence appends one nested
                            // message.
                            case 18: {
                                if (!action_.isModifiable()) {
                                    action_ = mutableCopy(action_);
                                }
                                action_.add(input.readMessage(StrokeRecord.parser(), extensionRegistry));
                                break;
                            }
                            // 24 and 32 are fields 3 and 4 as varints.
                            case 24: {

                                version_ = input.readInt32();
                                break;
                            }
                            case 32: {

                                startTime_ = input.readInt64();
                                break;
                            }
                            case 42: {

                                // 42 is field 5, length-delimited; the text must be valid UTF-8 or
                                // reading fails.
                                timeZone_ = input.readStringRequireUtf8();
                                break;
                            }
                            case 48: {

                                // 48 is field 6; readEnum returns the raw number, kept even when
                                // no constant matches.
                                inputType_ = input.readEnum();
                                break;
                            }
                            default: {
                                // Unknown fields are skipped and not kept, so a later write drops
                                // them.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Parse failures are rethrown as RuntimeException carrying the partly read
                        // message.
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        // Plain I/O errors are first turned into InvalidProtocolBufferException
                        // with the same message.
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
                if (PARSER == null) {
                    synchronized (Handwriting.class) {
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
