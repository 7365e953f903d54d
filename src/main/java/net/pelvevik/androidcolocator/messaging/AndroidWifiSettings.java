/*
 * Immutable protobuf message for Wi-Fi settings with three optional fields: a flag, an unsigned
 * 64-bit interval and a string state. It is built on Wire's Message base class. Callers either
 * pass every field to the public constructor or fill a Builder and call build, which goes through
 * the private constructor so the builder is attached with setBuilder. equals and hashCode use all
 * three fields, and the hash is cached in the base class's hashCode field.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AndroidWifiSettings extends Message {

  /**
   * These defaults are declared per field, but neither constructor applies them, so a field left
   * unset stays null.
   */
  public static final Boolean DEFAULT_ENABLED = false;
  public static final Long DEFAULT_INTERVAL = 0L;
  public static final String DEFAULT_STATE = "";

  @ProtoField(tag = 1, type = Message.Datatype.BOOL)
  public final Boolean enabled;

  /**
   * The field is tagged UINT64 but held in a signed Long, so values above Long.MAX_VALUE show up
   * as negative in Java.
   */
  @ProtoField(tag = 2, type = Message.Datatype.UINT64)
  public final Long interval;

  @ProtoField(tag = 3, type = Message.Datatype.STRING)
  public final String state;

  public AndroidWifiSettings(Boolean enabled, Long interval, String state) {
    this.enabled = enabled;
    this.interval = interval;
    this.state = state;
  }

  private AndroidWifiSettings(AndroidWifiSettings.Builder builder) {
    this(builder.enabled, builder.interval, builder.state);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof AndroidWifiSettings)) {
      return false;
    }
    AndroidWifiSettings o = (AndroidWifiSettings) other;
    return equals(enabled, o.enabled)
        && equals(interval, o.interval)
        && equals(state, o.state);
  }

  @Override
  public int hashCode() {
    // Zero means the hash is not yet computed. For example, enabled=true, interval=5 and
    // state=null give (1231*37+5)*37 = 1685424, which is stored for later calls. A message whose
    // hash really is 0, such as one with all fields null, recomputes it on every call.
    int result = hashCode;
    if (result == 0) {
      result = enabled != null ? enabled.hashCode() : 0;
      result = result * 37 + (interval != null ? interval.hashCode() : 0);
      result = result * 37 + (state != null ? state.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<AndroidWifiSettings> {

    public Boolean enabled;
    public Long interval;
    public String state;

    public Builder() {
    }

    /**
     * Seeds the builder from an existing message; a null message leaves every field null, the same
     * as the empty constructor.
     */
    public Builder(AndroidWifiSettings message) {
      super(message);
      if (message == null) {
        return;
      }
      this.enabled = message.enabled;
      this.interval = message.interval;
      this.state = message.state;
    }

    public Builder enabled(Boolean enabled) {
      this.enabled = enabled;
      return this;
    }

    public Builder interval(Long interval) {
      this.interval = interval;
      return this;
    }

    public Builder state(String state) {
      this.state = state;
      return this;
    }

    @Override
    public AndroidWifiSettings build() {
      return new AndroidWifiSettings(this);
    }
  }
}
