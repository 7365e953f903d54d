/*
 * Wire message that wraps one AndroidWifiSettings as a nested message at tag 1; MessageHub.apply
 * reads it from a ServerMessage and treats a null wrapper or a null wifiSettings as nothing to
 * apply. Two instances are equal when their wifiSettings are equal, and the hash follows that same
 * field.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * The Android part of a ServerMessage. The message hub hands wifiSettings to the Wi-Fi scanner.
 */
public final class AndroidSettings extends Message {

    @ProtoField(tag = 1)
    public final AndroidWifiSettings wifiSettings;

    public AndroidSettings(AndroidWifiSettings wifiSettings) {
        super();
        this.wifiSettings = wifiSettings;
    }

    private AndroidSettings(Builder builder) {
        this(builder.wifiSettings);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof AndroidSettings)) return false;
        AndroidSettings o = (AndroidSettings) obj;
        return equals(this.wifiSettings, o.wifiSettings);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // A null wifiSettings hashes to 0, which the cache check above cannot tell apart from
            // not computed, so that case is recomputed on each call.
            result = wifiSettings != null ? wifiSettings.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<AndroidSettings> {

        public AndroidWifiSettings wifiSettings;

        public Builder() {

        }

        public Builder(AndroidSettings message) {
            super(message);
            // A null message leaves the builder empty, with wifiSettings still null.
            if (message == null) {
                return;
            }
            this.wifiSettings = message.wifiSettings;
        }

        public Builder wifiSettings(AndroidWifiSettings wifiSettings) {
            this.wifiSettings = wifiSettings;
            return this;
        }

        public AndroidSettings build() {
            return new AndroidSettings(this);
        }
    }
}
