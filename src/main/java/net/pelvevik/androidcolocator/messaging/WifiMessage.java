/*
 * Defines a Wire protobuf message with two strings, a zigzag-encoded signed int, an unsigned
 * 32-bit int and an unsigned 64-bit Long, together with a Builder. build() copies the Builder's
 * fields into final fields through the private constructor, and equals and a cached hashCode
 * compare all five fields without failing on nulls.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class WifiMessage extends Message {

    /**
     * The constructors never apply these defaults, so an unset field stays null.
     */
    public static final String DEFAULT_BSSID = "";
    public static final String DEFAULT_SSID = "";
    public static final Integer DEFAULT_RSSI = 0;
    public static final Integer DEFAULT_FREQUENCY = 0;
    public static final Long DEFAULT_TIMESTAMP = 0L;
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String bssid;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String ssid;
    /**
     * SINT32 zigzag encoding keeps small negative values such as -3 short on the wire.
     */
    @ProtoField(tag = 3, type = Message.Datatype.SINT32)
    public final Integer rssi;
    /**
     * UINT32 is held in a signed Integer, so a value above Integer.MAX_VALUE reads back negative.
     */
    @ProtoField(tag = 4, type = Message.Datatype.UINT32)
    public final Integer frequency;
    @ProtoField(tag = 5, type = Message.Datatype.UINT64)
    public final Long timestamp;

    public WifiMessage(String bssid, String ssid, Integer rssi, Integer frequency, Long timestamp) {
        super();
        this.bssid = bssid;
        this.ssid = ssid;
        this.rssi = rssi;
        this.frequency = frequency;
        this.timestamp = timestamp;
    }

    private WifiMessage(Builder builder) {
        this(builder.bssid, builder.ssid, builder.rssi, builder.frequency, builder.timestamp);
        // Runs after the five values are copied, so later builder changes leave this message as
        // built.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof WifiMessage)) return false;
        WifiMessage o = (WifiMessage) obj;
        // Uses the base class's equals helper, so a field left null matches only null, not its
        // DEFAULT_ value.
        return equals(this.bssid, o.bssid) && equals(this.ssid, o.ssid) &&
                equals(this.rssi, o.rssi) && equals(this.frequency, o.frequency) &&
                equals(this.timestamp, o.timestamp);
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed, so a hash that is truly 0 gets recomputed each call.
        int result = hashCode;
        if (result == 0) {
            // Folds fields in order with multiplier 37. For example, with only rssi = -3 set, the
            // result is -3 * 37 * 37 = -4107.
            result = ((((bssid != null ? bssid.hashCode() : 0) * 37 +
                    (ssid != null ? ssid.hashCode() : 0)) * 37 +
                    (rssi != null ? rssi.hashCode() : 0)) * 37 +
                    (frequency != null ? frequency.hashCode() : 0)) * 37 +
                    (timestamp != null ? timestamp.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<WifiMessage> {

        public String bssid;
        public String ssid;
        public Integer rssi;
        public Integer frequency;
        public Long timestamp;

        public Builder() {
        }

        /**
         * A null message leaves every field null, as with the no-argument constructor.
         */
        public Builder(WifiMessage message) {
            super(message);
            if (message == null) {
                return;
            }
            this.bssid = message.bssid;
            this.ssid = message.ssid;
            this.rssi = message.rssi;
            this.frequency = message.frequency;
            this.timestamp = message.timestamp;
        }

        public Builder bssid(String bssid) {
            this.bssid = bssid;
            return this;
        }

        public Builder ssid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        public Builder rssi(Integer rssi) {
            this.rssi = rssi;
            return this;
        }

        public Builder frequency(Integer frequency) {
            this.frequency = frequency;
            return this;
        }

        public Builder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Performs no validation, so an empty builder yields a message with all five fields null.
         */
        public WifiMessage build() {
            return new WifiMessage(this);
        }
    }
}
