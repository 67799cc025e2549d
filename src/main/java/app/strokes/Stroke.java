/*
 * Lite protobuf message with two start coordinates as plain varint fields and three repeated int
 * lists written packed. Builder setters copy on write and append to the lists; getSerializedSize
 * computes and memoizes both the total size and each list's data size, and writeTo calls it first
 * because the packed lengths it writes come from those memos. Parsing accepts each list both
 * packed and one value per tag, through readInts.
 */
package app.strokes;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Protobuf message holding the points of one stroke: the first point, then per later point the
 * time, x and y differences from the point before it.
 */
public final class Stroke extends
        GeneratedMessageLite<Stroke, Stroke.Builder> {
    /**
     * All three lists start as the shared empty list; the add methods copy before the first
     * append.
     */
    private Stroke() {
        timeDelta_ = emptyIntList();
        xDelta_ = emptyIntList();
        yDelta_ = emptyIntList();
    }
    /**
     * Field 1.
     */
    private int startX_;
    /**
     * Field 2.
     */
    private int startY_;
    /**
     * Field 3, packed.
     */
    private Internal.IntList timeDelta_;
    /**
     * -1 until getSerializedSize runs; then the byte count of the list's varints, without tag or
     * length, which writePacked writes as the length.
     */
    private int timeDeltaMemoizedSerializedSize = -1;
    /**
     * Field 4, packed.
     */
    private Internal.IntList xDelta_;
    private int xDeltaMemoizedSerializedSize = -1;
    /**
     * Field 5, packed.
     */
    private Internal.IntList yDelta_;
    private int yDeltaMemoizedSerializedSize = -1;

    private void setStartX(int value) {

        startX_ = value;
    }

    private void setStartY(int value) {

        startY_ = value;
    }

    /**
     * Copy on first append, since the starting list is shared and unmodifiable.
     */
    private void addTimeDelta(int value) {
        if (!timeDelta_.isModifiable()) {
            timeDelta_ = mutableCopy(timeDelta_);
        }
        timeDelta_.addInt(value);
    }

    private void addXDelta(int value) {
        if (!xDelta_.isModifiable()) {
            xDelta_ = mutableCopy(xDelta_);
        }
        xDelta_.addInt(value);
    }

    private void addYDelta(int value) {
        if (!yDelta_.isModifiable()) {
            yDelta_ = mutableCopy(yDelta_);
        }
        yDelta_.addInt(value);
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
            throws IOException {
        // The packed lengths are taken from the sizes memoized here.
        getSerializedSize();
        // Start coordinates of 0 are omitted, so they read back as 0.
        if (startX_ != 0) {
            output.writeInt32(1, startX_);
        }
        if (startY_ != 0) {
            output.writeInt32(2, startY_);
        }
        // 26, 34 and 42 are fields 3, 4 and 5 with wire type 2; each list goes out as one packed
        // run.
        writePacked(output, 26, timeDelta_, timeDeltaMemoizedSerializedSize);
        writePacked(output, 34, xDelta_, xDeltaMemoizedSerializedSize);
        writePacked(output, 42, yDelta_, yDeltaMemoizedSerializedSize);
    }

    private static void writePacked(com.google.protobuf.CodedOutputStream output, int tag,
            Internal.IntList list, int dataSize) throws IOException {
        // An empty list writes nothing at all, matching packedSize's 0.
        if (list.size() > 0) {
            output.writeUInt32NoTag(tag);
            output.writeUInt32NoTag(dataSize);
        }
        for (int i = 0; i < list.size(); i++) {
            // Example: [3, 200] gives dataSize 3, so the bytes are 26, 3, then 3 in one byte and
            // 200 in two; a negative value costs ten bytes.
            output.writeInt32NoTag(list.getInt(i));
        }
    }

    /**
     * Sums each value's varint size: 0 to 127 take one byte, 128 to 16383 two, any negative value
     * ten.
     */
    private static int dataSize(Internal.IntList list) {
        int dataSize = 0;
        for (int i = 0; i < list.size(); i++) {
            dataSize += com.google.protobuf.CodedOutputStream
                    .computeInt32SizeNoTag(list.getInt(i));
        }
        return dataSize;
    }

    /**
     * A packed field costs its tag, its length and its data, and nothing when empty.
     */
    private static int packedSize(int dataSize) {
        if (dataSize == 0) return 0;
        // The 1 is the tag byte: 26, 34 and 42 are under 128, so each is one varint byte. Example:
        // dataSize 3 costs 1 + 1 + 3 = 5 bytes.
        return 1 + com.google.protobuf.CodedOutputStream.computeInt32SizeNoTag(dataSize) + dataSize;
    }

    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        // Once set, the total and the three list memos are reused together; a builder change works
        // on a copy, so they do not go stale.
        if (size != -1) return size;

        size = 0;
        if (startX_ != 0) {
            size += com.google.protobuf.CodedOutputStream
                    .computeInt32Size(1, startX_);
        }
        if (startY_ != 0) {
            size += com.google.protobuf.CodedOutputStream
                    .computeInt32Size(2, startY_);
        }
        // Each memo is stored before it is added in, so writeTo finds all three filled after this
        // call.
        timeDeltaMemoizedSerializedSize = dataSize(timeDelta_);
        size += packedSize(timeDeltaMemoizedSerializedSize);
        xDeltaMemoizedSerializedSize = dataSize(xDelta_);
        size += packedSize(xDeltaMemoizedSerializedSize);
        yDeltaMemoizedSerializedSize = dataSize(yDelta_);
        size += packedSize(yDeltaMemoizedSerializedSize);
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * Setters copy the message first, then forward; the add methods append one value each, so
     * every delta needs its own call on each list.
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    Stroke, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        public Builder setStartX(int value) {
            copyOnWrite();
            ((Stroke) instance).setStartX(value);
            return this;
        }

        public Builder setStartY(int value) {
            copyOnWrite();
            ((Stroke) instance).setStartY(value);
            return this;
        }

        public Builder addTimeDelta(int value) {
            copyOnWrite();
            ((Stroke) instance).addTimeDelta(value);
            return this;
        }

        public Builder addXDelta(int value) {
            copyOnWrite();
            ((Stroke) instance).addXDelta(value);
            return this;
        }

        public Builder addYDelta(int value) {
            copyOnWrite();
            ((Stroke) instance).addYDelta(value);
            return this;
        }
    }

    /**
     * Starts from the empty default instance.
     */
    public static Builder createBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Stroke getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * The parser for this message type, built lazily in GET_PARSER.
     */
    public static Parser<Stroke> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private static volatile Parser<Stroke> PARSER;
    private static final Stroke DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new Stroke();
        // Frozen so it can serve as every builder's shared starting point.
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Reads one value of a repeated field, or a whole packed run of them.
     */
    private static Internal.IntList readInts(com.google.protobuf.CodedInputStream input,
            Internal.IntList list, boolean packed) throws IOException {
        // Returns the list it filled, which may be a fresh copy, so the caller must store the
        // result.
        if (!list.isModifiable()) {
            list = mutableCopy(list);
        }
        if (!packed) {
            list.addInt(input.readInt32());
            return list;
        }
        // Packed form: a varint byte count, then values until it is used up; pushLimit confines
        // reads to that count and popLimit restores the outer limit. Example: length 3 followed by
        // 3 and 200 adds two values.
        int length = input.readRawVarint32();
        int limit = input.pushLimit(length);
        while (input.getBytesUntilLimit() > 0) {
            list.addInt(input.readInt32());
        }
        input.popLimit(limit);
        return list;
    }

    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Stroke();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // Freezes all three lists so a built message cannot be changed through them.
                timeDelta_.makeImmutable();
                xDelta_.makeImmutable();
                yDelta_.makeImmutable();
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                Stroke other = (Stroke) arg1;
                // Merges other into this: scalars by whether each side is nonzero, lists through
                // visitIntList.
                startX_ = visitor.visitInt(startX_ != 0, startX_,
                        other.startX_ != 0, other.startX_);
                startY_ = visitor.visitInt(startY_ != 0, startY_,
                        other.startY_ != 0, other.startY_);
                timeDelta_ = visitor.visitIntList(timeDelta_, other.timeDelta_);
                xDelta_ = visitor.visitIntList(xDelta_, other.xDelta_);
                yDelta_ = visitor.visitIntList(yDelta_, other.yDelta_);
                return this;
            }
            case MERGE_FROM_STREAM: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                boolean done = false;
                // Reads tags until 0, the end of input, or a tag that skipField refuses.
                while (!done) {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            // 8 and 16 are fields 1 and 2 as varints.
                            case 8: {

                                startX_ = input.readInt32();
                                break;
                            }
                            case 16: {

                                startY_ = input.readInt32();
                                break;
                            }
                            // Fields 3 to 5 come packed (wire type 2) or one value a tag
                            // (wire type 0).
                            case 24:
                            // 24 is 3<<3|0 and 26 is 3<<3|2; both forms append to the same list,
                            // so a stream mixing them keeps every value in order.
                            case 26: {
                                timeDelta_ = readInts(input, timeDelta_, tag == 26);
                                break;
                            }
                            case 32:
                            case 34: {
                                xDelta_ = readInts(input, xDelta_, tag == 34);
                                break;
                            }
                            case 40:
                            case 42: {
                                yDelta_ = readInts(input, yDelta_, tag == 42);
                                break;
                            }
                            default: {
                                // Unknown fields are skipped and not kept.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Failures are rethrown as RuntimeException carrying the partly read
                        // message; plain I/O errors are first turned into
                        // InvalidProtocolBufferException.
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException e) {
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
                // Double-checked creation: volatile PARSER lets the unlocked check see one made by
                // another thread.
                if (PARSER == null) {
                    synchronized (Stroke.class) {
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
