/*
 * Carries an id byte string and an unsigned radioSilence value as a two-field immutable Wire
 * protobuf message. It is built either directly or through its Builder, whose build() passes
 * through the private constructor; that constructor sets both fields and then records the builder.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class GlobalSettings extends Message {

  public static final ByteString DEFAULT_ID = ByteString.EMPTY;

  public static final Long DEFAULT_RADIOSILENCE = 0L;

  @ProtoField(
      tag = 1,
      type = Message.Datatype.BYTES
  )
  public final ByteString id;

  /**
   * The fields use tags 1 and 3, and no field of this class is assigned tag 2.
   */
  @ProtoField(
      tag = 3,
      type = Message.Datatype.UINT64
  )
  public final Long radioSilence;

  public GlobalSettings(ByteString id, Long radioSilence) {
    this.id = id;
    this.radioSilence = radioSilence;
  }

  private GlobalSettings(Builder builder) {
    this(builder.id, builder.radioSilence);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GlobalSettings)) return false;
    GlobalSettings o = (GlobalSettings) other;
    return equals(id, o.id)
        && equals(radioSilence, o.radioSilence);
  }

  @Override
  public int hashCode() {
    // With both fields null the hash is 0, which the cache treats as not yet computed, so the hash
    // is recomputed on every call. With only id set, the hash is id's hash times 37.
    int result = hashCode;
    if (result == 0) {
      result = id != null ? id.hashCode() : 0;
      result = result * 37 + (radioSilence != null ? radioSilence.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<GlobalSettings> {

    public ByteString id;

    public Long radioSilence;

    public Builder() {
    }

    public Builder(GlobalSettings message) {
      super(message);
      if (message == null) return;
      this.id = message.id;
      this.radioSilence = message.radioSilence;
    }

    public Builder id(ByteString id) {
      this.id = id;
      return this;
    }

    public Builder radioSilence(Long radioSilence) {
      this.radioSilence = radioSilence;
      return this;
    }

    @Override
    public GlobalSettings build() {
      return new GlobalSettings(this);
    }
  }
}
