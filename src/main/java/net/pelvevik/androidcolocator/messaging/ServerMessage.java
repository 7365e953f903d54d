/*
 * Defines a Wire protobuf message that nests three other settings messages alongside a string, a
 * raw byte sequence and an unsigned 64-bit Long, with a Builder. build() passes the Builder to the
 * private constructor, which copies the six references into final fields and then registers the
 * builder with the Wire base class. equals and hashCode recurse into the nested messages' own
 * equals and hashCode, and the combined hash is cached after its first computation.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class ServerMessage extends Message {

    public static final String DEFAULT_CLIENTKEY = "";
    /**
     * The constructors never apply these defaults, so an absent field, including deviceId, is null
     * rather than the empty ByteString.
     */
    public static final ByteString DEFAULT_DEVICEID = ByteString.EMPTY;
    public static final Long DEFAULT_SENTTIMESTAMP = 0L;

    /**
     * Tags 1 to 3 give no type, which leaves the annotation's default for message-typed fields.
     */
    @ProtoField(tag = 1)
    public final GlobalSettings globalSettings;

    @ProtoField(tag = 2)
    public final IosSettings iosSettings;

    @ProtoField(tag = 3)
    public final AndroidSettings androidSettings;

    @ProtoField(tag = 4, type = Datatype.STRING)
    public final String clientKey;

    /**
     * BYTES are carried as an okio ByteString, and its equals compares content, not identity.
     */
    @ProtoField(tag = 5, type = Message.Datatype.BYTES)
    public final ByteString deviceId;

    /**
     * UINT64 is stored in a signed Long, so values above Long.MAX_VALUE appear negative.
     */
    @ProtoField(tag = 6, type = Message.Datatype.UINT64)
    public final Long sentTimestamp;

    public ServerMessage(GlobalSettings globalSettings, IosSettings iosSettings,
                         AndroidSettings androidSettings, String clientKey, ByteString deviceId,
                         Long sentTimestamp) {
        super();
        this.globalSettings = globalSettings;
        this.iosSettings = iosSettings;
        this.androidSettings = androidSettings;
        this.clientKey = clientKey;
        this.deviceId = deviceId;
        this.sentTimestamp = sentTimestamp;
    }

    private ServerMessage(Builder builder) {
        this(builder.globalSettings, builder.iosSettings, builder.androidSettings,
                builder.clientKey, builder.deviceId, builder.sentTimestamp);
        // Called once all six references are stored, so reassigning builder fields afterwards does
        // not affect this message.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof ServerMessage)) return false;
        ServerMessage o = (ServerMessage) obj;
        // The nested settings are compared with their own equals, so ServerMessage equality is
        // only as deep as theirs. Two nulls in the same field count as equal.
        return  equals(this.globalSettings, o.globalSettings) &&
                equals(this.iosSettings, o.iosSettings) &&
                equals(this.androidSettings, o.androidSettings) &&
                equals(this.clientKey, o.clientKey) &&
                equals(this.deviceId, o.deviceId) &&
                equals(this.sentTimestamp, o.sentTimestamp);
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means not yet computed, and a hash that really is 0 is recomputed on
        // each call.
        int result = hashCode;
        if (result == 0) {
            // Fields are combined with multiplier 37 in declaration order, and a null field adds
            // 0. For example, with only sentTimestamp = 3L set, the result is 3.
            result = (((((this.globalSettings != null ? this.globalSettings.hashCode() : 0) * 37 +
                    (this.iosSettings != null ? this.iosSettings.hashCode() : 0)) * 37 +
                    (this.androidSettings != null ? this.androidSettings.hashCode() : 0)) * 37 +
                    (this.clientKey != null ? this.clientKey.hashCode() : 0)) * 37 +
                    (this.deviceId != null ? this.deviceId.hashCode() : 0)) * 37 +
                    (this.sentTimestamp != null ? this.sentTimestamp.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ServerMessage> {

        public GlobalSettings globalSettings;
        public IosSettings iosSettings;
        public AndroidSettings androidSettings;
        public String clientKey;
        public ByteString deviceId;
        public Long sentTimestamp;

        public Builder() {
        }

        /**
         * Copies references only, so a nested settings message is shared between the source
         * message and anything built from this builder. A null message leaves every field null.
         */
        public Builder(ServerMessage message) {
            super(message);
            if (message == null) {
                return;
            }
            this.globalSettings = message.globalSettings;
            this.iosSettings = message.iosSettings;
            this.androidSettings = message.androidSettings;
            this.clientKey = message.clientKey;
            this.deviceId = message.deviceId;
            this.sentTimestamp = message.sentTimestamp;
        }

        public Builder globalSettings(GlobalSettings globalSettings) {
            this.globalSettings = globalSettings;
            return this;
        }

        public Builder iosSettings(IosSettings iosSettings) {
            this.iosSettings = iosSettings;
            return this;
        }

        public Builder androidSettings(AndroidSettings androidSettings) {
            this.androidSettings = androidSettings;
            return this;
        }

        public Builder clientKey(String clientKey) {
            this.clientKey = clientKey;
            return this;
        }

        public Builder deviceId(ByteString deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder sentTimestamp(Long sentTimestamp) {
            this.sentTimestamp = sentTimestamp;
            return this;
        }

        /**
         * Performs no required-field check, so any combination of null fields builds.
         */
        public ServerMessage build() {
            return new ServerMessage(this);
        }
    }
}
