/*
 * Defines a Wire protobuf message with six optional fields and a Builder that fills them: two
 * unsigned 64-bit values, two zigzag-encoded signed ints, a flag and an Activity enum. Callers set
 * the Builder's public fields, directly or through chained setters, and then call build(). build()
 * hands the Builder to the private constructor, which copies every value into final fields and
 * then registers the builder with the Wire base class. equals and hashCode cover all six fields
 * without failing on nulls, and the hash is cached in the inherited hashCode field after its first
 * computation.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class IosStandardGeoSettings extends Message {

    /**
     * No constructor here applies these defaults, so an unset field stays null and readers must
     * substitute the DEFAULT_ value themselves.
     */
    public static final Long DEFAULT_MAXRUNTIME = 0L;
    public static final Long DEFAULT_MINOFFTIME = 0L;
    public static final Integer DEFAULT_DESIREDACCURACY = 0;
    public static final Integer DEFAULT_DISTANCEFILTER = 0;
    public static final Boolean DEFAULT_PAUSESUPDATES = false;
    public static final Activity DEFAULT_ACTIVITYTYPE = Activity.OTHER;
    /**
     * Tags, not declaration order, fix the wire layout, so changing a tag or its type breaks
     * decoding of data already written. UINT64 is held in a signed Long, so a value above
     * Long.MAX_VALUE reads back negative.
     */
    @ProtoField(tag = 1, type = Datatype.UINT64)
    public final Long maxRunTime;
    @ProtoField(tag = 2, type = Datatype.UINT64)
    public final Long minOffTime;
    /**
     * SINT32 uses zigzag encoding, which keeps small negative numbers short on the wire.
     */
    @ProtoField(tag = 3, type = Datatype.SINT32)
    public final Integer desiredAccuracy;
    @ProtoField(tag = 4, type = Datatype.SINT32)
    public final Integer distanceFilter;
    @ProtoField(tag = 5, type = Datatype.BOOL)
    public final Boolean pausesUpdates;
    @ProtoField(tag = 6, type = Datatype.ENUM)
    public final Activity activityType;


    /**
     * Stores each argument as given, nulls included, with no validation and no default filling.
     */
    public IosStandardGeoSettings(Long maxRunTime, Long minOffTime, Integer desiredAccuracy,
                                  Integer distanceFilter, Boolean pausesUpdates, Activity activityType) {

        this.maxRunTime = maxRunTime;
        this.minOffTime = minOffTime;
        this.desiredAccuracy = desiredAccuracy;
        this.distanceFilter = distanceFilter;
        this.pausesUpdates = pausesUpdates;
        this.activityType = activityType;
    }

    private IosStandardGeoSettings(Builder builder) {
        this(builder.maxRunTime, builder.minOffTime, builder.desiredAccuracy, builder.distanceFilter,
                builder.pausesUpdates, builder.activityType);

        // Runs after the six values are copied into final fields, so later changes to the builder
        // do not alter this message.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof IosStandardGeoSettings)) return false;
        IosStandardGeoSettings o = (IosStandardGeoSettings) obj;
        // The base class's equals helper treats two nulls as equal, but a field set to its default
        // value does not equal the same field left null.
        return equals(this.maxRunTime, o.maxRunTime) && equals(this.minOffTime, o.minOffTime) &&
                equals(this.desiredAccuracy, o.desiredAccuracy) &&
                equals(this.distanceFilter, o.distanceFilter) &&
                equals(this.pausesUpdates, o.pausesUpdates) &&
                equals(this.activityType, o.activityType);
    }

    @Override
    public int hashCode() {
        // Zero in the cached field means the hash is not yet computed, so a message whose hash
        // really is 0 recomputes it on every call and gets the same value.
        int result = hashCode;
        if (result == 0) {
            // Fields are folded in declaration order with multiplier 37, and a null field adds 0.
            // For example, with only maxRunTime = 2L set, the result is 2 * 37^5 = 138,687,914.
            // Larger values wrap silently on int overflow.
            result = (((((maxRunTime != null ? maxRunTime.hashCode() : 0) * 37 +
                    (minOffTime != null ? minOffTime.hashCode() : 0)) * 37 +
                    (desiredAccuracy != null ? desiredAccuracy.hashCode() : 0)) * 37 +
                    (distanceFilter != null ? distanceFilter.hashCode() : 0)) * 37 +
                    (pausesUpdates != null ? pausesUpdates.hashCode() : 0)) * 37 +
                    (activityType != null ? activityType.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }


    /**
     * getValue supplies the number written on the wire, so existing numbers must not change and
     * any new constant needs an unused one.
     */
    public static enum Activity implements ProtoEnum {
        OTHER(0),
        AUTO(1),
        FITNESS(2),
        NAVIGATION(3);

        private final int value;

        private Activity(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }
    }

    /**
     * Fields can be set directly or through the chained setters. build() can be called repeatedly,
     * and each call snapshots the values current at that moment.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<IosStandardGeoSettings> {

        public Long maxRunTime;
        public Long minOffTime;
        public Integer desiredAccuracy;
        public Integer distanceFilter;
        public Boolean pausesUpdates;
        public IosStandardGeoSettings.Activity activityType;

        public Builder() {
        }

        /**
         * A null message leaves every field null, exactly as the no-argument constructor does.
         */
        public Builder(IosStandardGeoSettings message) {
            super(message);
            if (message == null) {
                return;
            }
            this.maxRunTime = message.maxRunTime;
            this.minOffTime = message.minOffTime;
            this.desiredAccuracy = message.desiredAccuracy;
            this.distanceFilter = message.distanceFilter;
            this.pausesUpdates = message.pausesUpdates;
            this.activityType = message.activityType;
        }

        public Builder maxRunTime(Long maxRunTime) {
            this.maxRunTime = maxRunTime;
            return this;
        }

        public Builder minOffTime(Long minnOffTime) {
            this.minOffTime = minnOffTime;
            return this;
        }

        public Builder desiredAccuracy(Integer desiredAccuracy) {
            this.desiredAccuracy = desiredAccuracy;
            return this;
        }

        public Builder distanceFilter(Integer distanceFilter) {
            this.distanceFilter = distanceFilter;
            return this;
        }

        public Builder pausesUpdates(Boolean pausesUpdates) {
            this.pausesUpdates = pausesUpdates;
            return this;
        }

        public Builder activityType(IosStandardGeoSettings.Activity activityType) {
            this.activityType = activityType;
            return this;
        }

        /**
         * Checks nothing, so any field left null is null in the built message.
         */
        public IosStandardGeoSettings build() {
            return new IosStandardGeoSettings(this);
        }
    }
}
