package app.strokes;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Protobuf message holding the size of the drawing area after a resize.
 */
public final class StrokeOptions extends
        GeneratedMessageLite<StrokeOptions, StrokeOptions.Builder> {
    private StrokeOptions() {
    }
    /**
     * Field 1.
     */
    private int width_;
    /**
     * Field 2.
     */
    private int height_;

    private void setWidth(int value) {

        width_ = value;
    }

    private void setHeight(int value) {

        height_ = value;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
            throws IOException {
        if (width_ != 0) {
            output.writeInt32(1, width_);
        }
        if (height_ != 0) {
            output.writeInt32(2, height_);
        }
    }

    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (width_ != 0) {
            size += com.google.protobuf.CodedOutputStream
                    .computeInt32Size(1, width_);
        }
        if (height_ != 0) {
            size += com.google.protobuf.CodedOutputStream
                    .computeInt32Size(2, height_);
        }
        memoizedSerializedSize = size;
        return size;
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    StrokeOptions, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        public Builder setWidth(int value) {
            copyOnWrite();
            ((StrokeOptions) instance).setWidth(value);
            return this;
        }

        public Builder setHeight(int value) {
            copyOnWrite();
            ((StrokeOptions) instance).setHeight(value);
            return this;
        }
    }

    public static Builder createBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static StrokeOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<StrokeOptions> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private static volatile Parser<StrokeOptions> PARSER;
    private static final StrokeOptions DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new StrokeOptions();
        DEFAULT_INSTANCE.makeImmutable();
    }

    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new StrokeOptions();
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
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                StrokeOptions other = (StrokeOptions) arg1;
                width_ = visitor.visitInt(width_ != 0, width_,
                        other.width_ != 0, other.width_);
                height_ = visitor.visitInt(height_ != 0, height_,
                        other.height_ != 0, other.height_);
                return this;
            }
            case MERGE_FROM_STREAM: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8: {

                                width_ = input.readInt32();
                                break;
                            }
                            case 16: {

                                height_ = input.readInt32();
                                break;
                            }
                            default: {
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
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
                if (PARSER == null) {
                    synchronized (StrokeOptions.class) {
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
