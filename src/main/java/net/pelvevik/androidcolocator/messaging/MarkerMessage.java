/*
 * Defines a Wire protobuf message holding a string and an unsigned 64-bit Long, with a Builder.
 * build() copies the Builder's fields into final fields, and equals and a cached hashCode compare
 * both fields without failing on nulls.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class MarkerMessage extends Message {

    /**
     * The constructors never apply these defaults, so an unset field is null.
     */
    public static final String DEFAULT_DATA = "";
    public static final Long DEFAULT_TIME = 0L;
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String data;
    @ProtoField(tag = 2, type = Message.Datatype.UINT64)
    public final Long time;

    public MarkerMessage(String data, Long time) {
        super();
        this.data = data;
        this.time = time;
    }

    private MarkerMessage(Builder builder) {
        this(builder.data, builder.time);
        // Runs after both values are copied, so later changes to the builder leave this message
        // unchanged.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof MarkerMessage)) return false;
        MarkerMessage o = (MarkerMessage) obj;
        return equals(this.data, o.data) && equals(this.time, o.time);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // For example, data null with time 5L hashes to 0 * 37 + 5 = 5. Because "".hashCode()
            // is also 0, data "" with time 5L gets the same hash, and only equals tells the two
            // apart.
            result = (data != null ? data.hashCode() : 0) * 37 +
                    (time != null ? time.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<MarkerMessage> {

        public String data;
        public Long time;

        public Builder() {

        }

        public Builder(MarkerMessage message) {
            super(message);
            if (message == null) {
                return;
            }
            this.data = message.data;
            this.time = message.time;
        }

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public Builder time(Long time) {
            this.time = time;
            return this;
        }

        /**
         * Checks nothing, so a message with both fields null is allowed.
         */
        public MarkerMessage build() {
            return new MarkerMessage(this);
        }
    }
}
