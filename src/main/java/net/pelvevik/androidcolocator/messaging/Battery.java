/*
 * Immutable protobuf message carrying a single unsigned 32-bit battery value, with a Builder for
 * step-by-step construction and equals and hashCode based on that one field.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class Battery extends Message {

  public static final Integer DEFAULT_BATTERY = 0;

  /**
   * A Java Integer holds this uint32, so values above 2147483647 read as negative.
   */
  @ProtoField(tag = 1, type = Message.Datatype.UINT32)
  public final Integer battery;

  public Battery(Integer battery) {
    this.battery = battery;
  }

  private Battery(Battery.Builder builder) {
    this(builder.battery);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof Battery)) {
      return false;
    }
    Battery o = (Battery) other;
    return equals(battery, o.battery);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Computes and caches on the first call. Integer hashes to its own value, so battery 42 gives
    // 42, while 0 or null gives 0 and is recomputed each time.
    return result != 0 ? result : (hashCode = battery != null ? battery.hashCode() : 0);
  }

  public static final class Builder extends Message.Builder<Battery> {

    public Integer battery;

    public Builder() {
    }

    /**
     * A null message leaves battery null.
     */
    public Builder(Battery message) {
      super(message);
      if (message == null) {
        return;
      }
      this.battery = message.battery;
    }

    public Builder battery(Integer battery) {
      this.battery = battery;
      return this;
    }

    @Override
    public Battery build() {
      return new Battery(this);
    }
  }
}
