/*
 * Defines a Wire protobuf message with eight optional fields and a Builder that fills them: seven
 * doubles and one unsigned 64-bit Long. The Builder collects values through chained setters, and
 * build() passes it to the private constructor. That constructor forwards the values to the public
 * one and then registers the builder with the Wire base class. equals and hashCode compare all
 * eight fields without failing on nulls, and the hash is cached after its first computation.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class LocationMessage extends Message {

    /**
     * These defaults are never applied by the constructors, so an absent field is null and readers
     * fall back to these values themselves.
     */
    public static final Double DEFAULT_LATITUDE = 0.0;
    public static final Double DEFAULT_LONGITUDE = 0.0;
    public static final Double DEFAULT_ALTITUDE = 0.0;
    public static final Double DEFAULT_HORIZONTALACCURACY = 0.0;
    public static final Double DEFAULT_VERTICALACCURACY = 0.0;
    public static final Double DEFAULT_COURSE = 0.0;
    public static final Double DEFAULT_SPEED = 0.0;
    public static final Long DEFAULT_TIMESTAMP = 0L;
    /**
     * Tags do not follow declaration order: horizontalAccuracy is 3, timestamp is 4 and altitude
     * is 5. Encoding follows the tags, so moving fields in source is harmless, but renumbering a
     * tag breaks existing data.
     */
    @ProtoField(tag = 1, type = Message.Datatype.DOUBLE)
    public final Double latitude;
    @ProtoField(tag = 2, type = Message.Datatype.DOUBLE)
    public final Double longitude;
    @ProtoField(tag = 5, type = Message.Datatype.DOUBLE)
    public final Double altitude;
    @ProtoField(tag = 3, type = Message.Datatype.DOUBLE)
    public final Double horizontalAccuracy;
    @ProtoField(tag = 6, type = Message.Datatype.DOUBLE)
    public final Double verticalAccuracy;
    @ProtoField(tag = 7, type = Message.Datatype.DOUBLE)
    public final Double course;
    @ProtoField(tag = 8, type = Message.Datatype.DOUBLE)
    public final Double speed;
    /**
     * UINT64 is stored in a signed Long, so a value above Long.MAX_VALUE appears negative in Java.
     */
    @ProtoField(tag = 4, type = Message.Datatype.UINT64)
    public final Long timestamp;

    /**
     * Stores every argument as given, nulls included, without range checks on the doubles.
     */
    public LocationMessage(Double latitude, Double longitude, Double altitude, Double horizontalAccuracy,
                           Double verticalAccuracy, Double course, Double speed, Long timestamp) {
        super();
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
        this.course = course;
        this.speed = speed;
        this.timestamp = timestamp;
    }

    private LocationMessage(Builder builder) {
        this(builder.latitude, builder.longitude, builder.altitude, builder.horizontalAccuracy,
                builder.verticalAccuracy, builder.course, builder.speed, builder.timestamp);

        // Called only after all eight values are in final fields, so later changes to the builder
        // leave this message unchanged.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof LocationMessage)) return false;
        LocationMessage o = (LocationMessage) obj;
        // The comparisons go through Double.equals, so NaN equals NaN while 0.0 does not equal
        // -0.0, unlike comparing with ==.
        return equals(this.latitude, o.latitude) && equals(this.longitude, o.longitude) &&
                equals(this.altitude, o.altitude) &&
                equals(this.horizontalAccuracy, o.horizontalAccuracy) &&
                equals(this.verticalAccuracy, o.verticalAccuracy) &&
                equals(this.course, o.course) &&
                equals(this.speed, o.speed) &&
                equals(this.timestamp, o.timestamp);
    }

    @Override
    public int hashCode() {
        // Zero means not yet cached, so a hash that really is 0 is recomputed on each call with
        // the same result.
        int result = hashCode;
        if (result == 0) {
            // Fields are combined in declaration order with multiplier 37, and a null field adds
            // 0. For example, with only timestamp = 7L set, the result is 7, because the last
            // field is not multiplied.
            result = (((((((this.latitude != null ? this.latitude.hashCode() : 0) * 37 +
                    (this.longitude != null ? this.longitude.hashCode() : 0)) * 37 +
                    (this.altitude != null ? this.altitude.hashCode() : 0)) * 37 +
                    (this.horizontalAccuracy != null ? this.horizontalAccuracy.hashCode() : 0)) * 37 +
                    (this.verticalAccuracy != null ? this.verticalAccuracy.hashCode() : 0)) * 37 +
                    (this.course != null ? this.course.hashCode() : 0)) * 37 +
                    (this.speed != null ? this.speed.hashCode() : 0)) * 37 +
                    (this.timestamp != null ? this.timestamp.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * The fields are declared in a different order from the message, but this has no effect
     * because build() reads them by name.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<LocationMessage> {

        public Double altitude;
        public Double course;
        public Double horizontalAccuracy;
        public Double latitude;
        public Double longitude;
        public Double speed;
        public Long timestamp;
        public Double verticalAccuracy;

        public Builder() {
        }

        public Builder(LocationMessage message) {
            super(message);
            // A null message leaves every field null, the same as the no-argument constructor.
            if (message == null) {
                return;
            }
            this.latitude = message.latitude;
            this.longitude = message.longitude;
            this.altitude = message.altitude;
            this.horizontalAccuracy = message.horizontalAccuracy;
            this.verticalAccuracy = message.verticalAccuracy;
            this.course = message.course;
            this.speed = message.speed;
            this.timestamp = message.timestamp;
        }

        public Builder latitude(Double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(Double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder altitude(Double altitude) {
            this.altitude = altitude;
            return this;
        }

        public Builder horizontalAccuracy(Double horizontalAccuracy) {
            this.horizontalAccuracy = horizontalAccuracy;
            return this;
        }

        public Builder verticalAccuracy(Double verticalAccuracy) {
            this.verticalAccuracy = verticalAccuracy;
            return this;
        }

        public Builder course(Double course) {
            this.course = course;
            return this;
        }

        public Builder speed(Double speed) {
            this.speed = speed;
            return this;
        }

        public Builder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Requires no fields, so an empty builder produces a message with all eight fields null.
         */
        public LocationMessage build() {
            return new LocationMessage(this);
        }
    }
}
