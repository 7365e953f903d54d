/*
 * Immutable Wire protocol-buffer message holding one alias as a string key at tag 1 and a string
 * value at tag 2; MessageHub.setAlias builds it through the Builder and queues it under
 * SourceType.ALIAS. Equality compares both fields, and the hash is computed once and then cached.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * One alias of the device, set through CoLocator.setAlias: a key such as "gc_user_id" and its
 * value.
 */
public final class AliasMessage extends Message {

    public static final String DEFAULT_KEY = "";
    public static final String DEFAULT_VALUE = "";
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String key;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String value;

    public AliasMessage(String key, String value) {
        super();
        this.key = key;
        this.value = value;
    }

    /**
     * Copies the builder's fields first, then passes the builder to Wire's setBuilder so the base
     * class can take what it keeps from it.
     */
    private AliasMessage(Builder builder) {
        this(builder.key, builder.value);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof AliasMessage)) return false;
        AliasMessage o = (AliasMessage) obj;
        return equals(this.key, o.key) && equals(this.value, o.value);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited hashCode field, where 0 means not yet computed; for
        // key "a" and value "b" it is 97 * 37 + 98 = 3687, while both null gives 0, which is
        // recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = (key != null ? key.hashCode() : 0) * 37 +
                    (value != null ? value.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<AliasMessage> {

        public String key;
        public String value;

        public Builder() {

        }

        public Builder(AliasMessage message) {
            super(message);
            if (message == null) {
                return;
            }
            this.key = message.key;
            this.value = message.value;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public AliasMessage build() {
            return new AliasMessage(this);
        }
    }
}
