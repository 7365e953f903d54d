// Stand-in for the Wire runtime's base class com.squareup.wire.Message, with only what the
// colocator messages (net.pelvevik.androidcolocator.messaging) use: Builder, Datatype, Label,
// setBuilder, the equals helpers, the hashCode cache, copyOf, immutableCopyOf, checkForNulls and
// toByteArray (protobuf encoding driven by the ProtoField annotations, see WireCodec).
package com.squareup.wire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Message {

    public enum Datatype {
        INT32, INT64, UINT32, UINT64, SINT32, SINT64, BOOL, ENUM, STRING, BYTES, MESSAGE,
        FIXED32, SFIXED32, FIXED64, SFIXED64, FLOAT, DOUBLE
    }

    public enum Label {
        REQUIRED, OPTIONAL, REPEATED, PACKED
    }

    /** Cached hash code of the subclasses; 0 means not computed yet. */
    protected transient int hashCode = 0;

    protected Message() {
    }

    protected void setBuilder(Builder<? extends Message> builder) {
        // Nothing of the builder is kept: the subclasses have copied its fields already.
    }

    protected boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /** An absent list and an empty one are equal. */
    protected boolean equals(List<?> a, List<?> b) {
        if (a != null && a.isEmpty()) a = null;
        if (b != null && b.isEmpty()) b = null;
        return a == b || (a != null && a.equals(b));
    }

    protected static <T> List<T> copyOf(List<T> source) {
        return source == null ? null : new ArrayList<T>(source);
    }

    protected static <T> List<T> immutableCopyOf(List<T> source) {
        if (source == null || source.isEmpty()) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(new ArrayList<T>(source));
    }

    public byte[] toByteArray() {
        return WireCodec.encode(this);
    }

    @Override
    public String toString() {
        return WireCodec.describe(this);
    }

    public abstract static class Builder<T extends Message> {

        public Builder() {
        }

        /**
         * This copies nothing, whereas Wire's builder copies the unknown fields of the given
         * message.
         */
        public Builder(Message message) {
        }

        protected static <T> List<T> checkForNulls(List<T> elements) {
            if (elements != null) {
                for (T element : elements) {
                    if (element == null) {
                        throw new NullPointerException("Element is null");
                    }
                }
            }
            return elements;
        }

        public abstract T build();
    }
}
