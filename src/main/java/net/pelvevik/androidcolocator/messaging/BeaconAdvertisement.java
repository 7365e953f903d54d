/*
 * Immutable protobuf message describing a beacon advertisement: a nested BeaconRegion identifier,
 * enum frequency and power values, three unsigned 64-bit time values and a repeat flag. The two
 * nested enums give each constant the wire number returned by getValue. Construction goes through
 * either the seven-argument constructor or the Builder, whose build passes its fields to the
 * private constructor and attaches itself with setBuilder. equals checks all seven fields in
 * declaration order, and hashCode folds them together with a multiplier of 37, caching the result.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class BeaconAdvertisement extends Message {

  /**
   * These defaults match the enum constants numbered 0. The constructors don't apply them, so
   * unset fields stay null.
   */
  public static final Frequency DEFAULT_FREQUENCY = Frequency.LOW_FREQUENCY;
  public static final Power DEFAULT_POWER = Power.ULTRALOW_POWER;
  public static final Long DEFAULT_ONPERIOD = 0L;
  public static final Long DEFAULT_OFFPERIOD = 0L;
  public static final Long DEFAULT_STARTTIME = 0L;
  public static final Boolean DEFAULT_REPEAT = false;

  /**
   * This is a nested message field, so equality and hashing delegate to BeaconRegion's own equals
   * and hashCode.
   */
  @ProtoField(tag = 1)
  public final BeaconRegion identifier;

  @ProtoField(tag = 2, type = Message.Datatype.ENUM)
  public final Frequency frequency;

  @ProtoField(tag = 3, type = Message.Datatype.ENUM)
  public final Power power;

  /**
   * onPeriod, offPeriod and startTime are UINT64 values held in a signed Long, so values past
   * Long.MAX_VALUE appear negative.
   */
  @ProtoField(tag = 4, type = Message.Datatype.UINT64)
  public final Long onPeriod;

  @ProtoField(tag = 5, type = Message.Datatype.UINT64)
  public final Long offPeriod;

  @ProtoField(tag = 6, type = Message.Datatype.UINT64)
  public final Long startTime;

  @ProtoField(tag = 7, type = Message.Datatype.BOOL)
  public final Boolean repeat;

  public BeaconAdvertisement(BeaconRegion identifier, Frequency frequency, Power power,
      Long onPeriod, Long offPeriod, Long startTime, Boolean repeat) {
    this.identifier = identifier;
    this.frequency = frequency;
    this.power = power;
    this.onPeriod = onPeriod;
    this.offPeriod = offPeriod;
    this.startTime = startTime;
    this.repeat = repeat;
  }

  /**
   * The argument order must match the public constructor's parameter order. Swapping onPeriod and
   * offPeriod here would still compile, since both are Long.
   */
  private BeaconAdvertisement(BeaconAdvertisement.Builder builder) {
    this(builder.identifier, builder.frequency, builder.power, builder.onPeriod, builder.offPeriod,
        builder.startTime, builder.repeat);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof BeaconAdvertisement)) {
      return false;
    }
    BeaconAdvertisement o = (BeaconAdvertisement) other;
    return equals(identifier, o.identifier)
        && equals(frequency, o.frequency)
        && equals(power, o.power)
        && equals(onPeriod, o.onPeriod)
        && equals(offPeriod, o.offPeriod)
        && equals(startTime, o.startTime)
        && equals(repeat, o.repeat);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Enum fields hash by Object identity, so this value can differ between JVM runs even for
      // equal messages; it is stable only within one process.
      result = identifier != null ? identifier.hashCode() : 0;
      result = result * 37 + (frequency != null ? frequency.hashCode() : 0);
      result = result * 37 + (power != null ? power.hashCode() : 0);
      result = result * 37 + (onPeriod != null ? onPeriod.hashCode() : 0);
      result = result * 37 + (offPeriod != null ? offPeriod.hashCode() : 0);
      result = result * 37 + (startTime != null ? startTime.hashCode() : 0);
      result = result * 37 + (repeat != null ? repeat.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Wire numbers come from the constructor arguments, not from ordinal. Changing these numbers
   * changes how already-encoded values map to constants.
   */
  public enum Power implements ProtoEnum {
    ULTRALOW_POWER(0),
    LOW_POWER(1),
    MEDIUM_POWER(2),
    HIGH_POWER(3);

    private final int value;

    private Power(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }

  /**
   * Follows the same scheme as Power: LOW_FREQUENCY is 0 and matches DEFAULT_FREQUENCY.
   */
  public enum Frequency implements ProtoEnum {
    LOW_FREQUENCY(0),
    BALANCED_FREQUENCY(1),
    HIGH_FREQUENCY(2);

    private final int value;

    private Frequency(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
  }

  public static final class Builder extends Message.Builder<BeaconAdvertisement> {

    public BeaconRegion identifier;
    public Frequency frequency;
    public Power power;
    public Long onPeriod;
    public Long offPeriod;
    public Long startTime;
    public Boolean repeat;

    public Builder() {
    }

    /**
     * Takes each field from the message; a null message leaves all seven fields null.
     */
    public Builder(BeaconAdvertisement message) {
      super(message);
      if (message == null) {
        return;
      }
      this.identifier = message.identifier;
      this.frequency = message.frequency;
      this.power = message.power;
      this.onPeriod = message.onPeriod;
      this.offPeriod = message.offPeriod;
      this.startTime = message.startTime;
      this.repeat = message.repeat;
    }

    public Builder identifier(BeaconRegion identifier) {
      this.identifier = identifier;
      return this;
    }

    public Builder frequency(Frequency frequency) {
      this.frequency = frequency;
      return this;
    }

    public Builder power(Power power) {
      this.power = power;
      return this;
    }

    public Builder onPeriod(Long onPeriod) {
      this.onPeriod = onPeriod;
      return this;
    }

    public Builder offPeriod(Long offPeriod) {
      this.offPeriod = offPeriod;
      return this;
    }

    public Builder startTime(Long startTime) {
      this.startTime = startTime;
      return this;
    }

    public Builder repeat(Boolean repeat) {
      this.repeat = repeat;
      return this;
    }

    /**
     * No field is checked here, so a message with any field null can be built.
     */
    @Override
    public BeaconAdvertisement build() {
      return new BeaconAdvertisement(this);
    }
  }
}
