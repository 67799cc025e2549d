package app.strokes;

import c.c.b.k;
import c.c.b.m;
import c.c.b.n;
import c.c.b.t;

import java.io.IOException;

/**
 * Protobuf message holding one recorded stroke action.
 */
public final class StrokeRecord extends
        k<StrokeRecord, StrokeRecord.Builder> implements
        StrokeRecordOrBuilder {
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

    private void setSize(int value) {

        size_ = value;
    }

    private void setAction(Action value) {
        if (value == null) {
            throw new NullPointerException();
        }

        // Stores the wire number, so passing UNRECOGNIZED stores -1.
        action_ = value.a();

    }

    private void setOptions(StrokeOptions.Builder builderForValue) {

        this.options_ = (StrokeOptions) builderForValue.a();

    }

    private void setStroke(Stroke.Builder builderForValue) {

        this.stroke_ = (Stroke) builderForValue.a();

    }

    /**
     * Never returns null; an unset stroke reads as Stroke's default instance, and getOptions
     * behaves the same way.
     */
    public Stroke getStroke() {
        return stroke_ == null ? Stroke.getDefaultInstance() : stroke_;
    }

    public StrokeOptions getOptions() {
        return options_ == null ? StrokeOptions.getDefaultInstance() : options_;
    }

    public void a(c.c.b.g output)
            throws c.c.b.g.c_2 {
        // Action STROKE (0) is the default and is skipped; any other number, including -1, is
        // emitted.
        if (action_ != Action.STROKE.a()) {
            output.a(1, action_);
        }
        if (size_ != 0) {
            output.b(2, size_);
        }
        // Tests the raw field rather than getStroke(), because the getter never returns null and
        // would hide an unset field.
        if (stroke_ != null) {
            output.a(3, getStroke());
        }
        if (options_ != null) {
            output.a(4, getOptions());
        }
    }

    /**
     * A cached value of -1 means not yet computed. The conditions below must match those in
     * a(output) so the computed size equals the bytes emitted.
     */
    public int d() {
        int size = d;
        if (size != -1) return size;

        size = 0;
        if (action_ != Action.STROKE.a()) {
            size += c.c.b.g
                    .c(1, action_);
        }
        if (size_ != 0) {
            size += c.c.b.g
                    .d(2, size_);
        }
        if (stroke_ != null) {
            size += c.c.b.g
                    .b(3, getStroke());
        }
        if (options_ != null) {
            size += c.c.b.g
                    .b(4, getOptions());
        }
        // Later calls return this cached number without recomputing.
        d = size;
        return size;
    }



    public enum Action
            implements m.a_2 {
        STROKE(0),
        UNDO(1),
        REDO(2),
        RESIZE(3),
        CLEAR(4),
        /**
         * Only a() exposes the number; numbers outside this list arrive as plain ints in action_.
         */
        UNRECOGNIZED(-1),
        ;

        static {
            new m.b_2<Action>() {
            };
        }

        /**
         * The protobuf number of this value.
         */
        public final int a() {
            return value;
        }

        private final int value;

        private Action(int value) {
            this.value = value;
        }
    }

    public static final class Builder extends
            k.b_2<
                    StrokeRecord, Builder> implements
            StrokeRecordOrBuilder {
        private Builder() {
            // Builders are constructed from the shared default instance.
            super(DEFAULT_INSTANCE);
        }


        public Builder setSize(int value) {
            f();
            ((StrokeRecord) c_4).setSize(value);
            return this;
        }

        public Builder setAction(Action value) {
            f();
            ((StrokeRecord) c_4).setAction(value);
            return this;
        }

        public Builder setOptions(StrokeOptions.Builder builderForValue) {
            f();
            ((StrokeRecord) c_4).setOptions(builderForValue);
            return this;
        }

        public Builder setStroke(Stroke.Builder builderForValue) {
            f();
            ((StrokeRecord) c_4).setStroke(builderForValue);
            return this;
        }
    }

    public static Builder createBuilder() {
        return DEFAULT_INSTANCE.e();
    }

    public static t<StrokeRecord> parser() {
        return DEFAULT_INSTANCE.f();
    }

    private static volatile t<StrokeRecord> PARSER;
    /**
     * Shared instance with every field unset; GET_DEFAULT_INSTANCE and IS_INITIALIZED return it.
     */
    private static final StrokeRecord DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new StrokeRecord();
        DEFAULT_INSTANCE.h();
    }

    @Override
    protected final Object a(
            j method,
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
            case VISIT: {
                k_2 visitor = (k_2) arg0;
                StrokeRecord other = (StrokeRecord) arg1;
                // For scalars, each side is passed with a flag for whether it differs from zero,
                // the proto3 default.
                action_ = visitor.a(action_ != 0, action_,
                        other.action_ != 0, other.action_);
                size_ = visitor.a(size_ != 0, size_,
                        other.size_ != 0, other.size_);
                stroke_ = (Stroke) visitor.a(stroke_, other.stroke_);
                options_ = (StrokeOptions) visitor.a(options_, other.options_);
                if (visitor == k.i.a) {
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                c.c.b.f input = (c.c.b.f) arg0;
                c.c.b.i extensionRegistry = (c.c.b.i) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.l();
                        switch (tag) {
                            // A tag of 0 ends the loop.
                            case 0:
                                done = true;
                                break;
                            // Tag 8 is field 1 as a varint (1 << 3 | 0); tag 16 below is field 2
                            // (2 << 3 | 0).
                            case 8: {
                                // Kept as the raw number, so a value outside Action such as 7
                                // survives parsing and is written back unchanged.
                                action_ = input.c();
                                break;
                            }
                            case 16: {

                                size_ = input.d();
                                break;
                            }
                            // Tag 26 is field 3, length-delimited (3 << 3 | 2).
                            case 26: {
                                // merge into an already present stroke
                                Stroke.Builder subBuilder = null;
                                if (stroke_ != null) {
                                    subBuilder = stroke_.e();
                                }
                                stroke_ = input.a(Stroke.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.b(stroke_);
                                    stroke_ = (Stroke) subBuilder.d();
                                }

                                break;
                            }
                            // Tag 34 is field 4 (4 << 3 | 2), handled the same way as field 3.
                            case 34: {
                                StrokeOptions.Builder subBuilder = null;
                                if (options_ != null) {
                                    subBuilder = options_.e();
                                }
                                options_ = input.a(StrokeOptions.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.b(options_);
                                    options_ = (StrokeOptions) subBuilder.d();
                                }

                                break;
                            }
                            // Tags not listed above are not kept in any field of this class; a
                            // false result from input.d ends the loop.
                            default: {
                                if (!input.d(tag)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    } catch (n e) {
                        // Both failures surface as unchecked RuntimeException, and any fields read
                        // before the failure are already set on this instance.
                        e.a(this);
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        n exception =
                                new n(
                                        e.getMessage());
                        exception.a(this);
                        throw new RuntimeException(exception);
                    } finally {
                    }
                }
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                if (PARSER == null) {    // Needed because of java memory visibility rules
                    // Double-checked locking: the volatile field and the second null check under
                    // the class lock make sure only one parser is created and other threads see it
                    // fully built.
                    synchronized (StrokeRecord.class) {
                        if (PARSER == null) {
                            PARSER = new c_2<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }
}
