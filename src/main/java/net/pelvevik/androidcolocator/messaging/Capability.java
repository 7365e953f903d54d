/*
 * Describes a device's Bluetooth, location and service status as six optional boolean flags in an
 * immutable Wire protobuf message, which ClientMessage sends as its capability field. A Builder
 * collects the flags through chained setters. build() hands the builder to the private
 * constructor, which assigns the fields through the public constructor before recording the
 * builder. equals compares the six flags in order, and hashCode folds them with a multiplier of 37
 * and caches the result.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class Capability extends Message {

  /**
   * The defaults are all false, but the constructors never substitute them, so an absent flag is
   * null rather than false. Unboxing such a flag into a boolean throws NullPointerException.
   */
  public static final Boolean DEFAULT_HASBLE = false;

  public static final Boolean DEFAULT_CANADVERTISE = false;

  public static final Boolean DEFAULT_ISBTON = false;

  public static final Boolean DEFAULT_HASLOCATIONPERMISSION = false;

  public static final Boolean DEFAULT_ISGPSON = false;

  public static final Boolean DEFAULT_FOREGROUNDSERVICE = false;

  /**
   * Tags run from 1 to 6 in declaration order. It is the tag, not the field name, that identifies
   * each flag in encoded data, so renaming is harmless but renumbering is not.
   */
  @ProtoField(
      tag = 1,
      type = Message.Datatype.BOOL
  )
  public final Boolean hasBle;

  @ProtoField(
      tag = 2,
      type = Message.Datatype.BOOL
  )
  public final Boolean canAdvertise;

  @ProtoField(
      tag = 3,
      type = Message.Datatype.BOOL
  )
  public final Boolean isBTOn;

  @ProtoField(
      tag = 4,
      type = Message.Datatype.BOOL
  )
  public final Boolean hasLocationPermission;

  @ProtoField(
      tag = 5,
      type = Message.Datatype.BOOL
  )
  public final Boolean isGPSOn;

  @ProtoField(
      tag = 6,
      type = Message.Datatype.BOOL
  )
  public final Boolean foregroundService;

  public Capability(Boolean hasBle, Boolean canAdvertise, Boolean isBTOn,
      Boolean hasLocationPermission, Boolean isGPSOn, Boolean foregroundService) {
    this.hasBle = hasBle;
    this.canAdvertise = canAdvertise;
    this.isBTOn = isBTOn;
    this.hasLocationPermission = hasLocationPermission;
    this.isGPSOn = isGPSOn;
    this.foregroundService = foregroundService;
  }

  private Capability(Builder builder) {
    this(builder.hasBle, builder.canAdvertise, builder.isBTOn, builder.hasLocationPermission, builder.isGPSOn, builder.foregroundService);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    // Capability is final, so the instanceof check admits only Capability instances, and the &&
    // chain stops at the first flag that differs.
    if (other == this) return true;
    if (!(other instanceof Capability)) return false;
    Capability o = (Capability) other;
    return equals(hasBle, o.hasBle)
        && equals(canAdvertise, o.canAdvertise)
        && equals(isBTOn, o.isBTOn)
        && equals(hasLocationPermission, o.hasLocationPermission)
        && equals(isGPSOn, o.isGPSOn)
        && equals(foregroundService, o.foregroundService);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Boolean.TRUE hashes to 1231, FALSE to 1237 and null to 0. For example, a message with only
    // foregroundService set to true hashes to 1231. With all six flags null the result is 0, which
    // leaves the cache empty, so the sum is redone on every call.
    if (result == 0) {
      result = hasBle != null ? hasBle.hashCode() : 0;
      result = result * 37 + (canAdvertise != null ? canAdvertise.hashCode() : 0);
      result = result * 37 + (isBTOn != null ? isBTOn.hashCode() : 0);
      result = result * 37 + (hasLocationPermission != null ? hasLocationPermission.hashCode() : 0);
      result = result * 37 + (isGPSOn != null ? isGPSOn.hashCode() : 0);
      result = result * 37 + (foregroundService != null ? foregroundService.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<Capability> {

    public Boolean hasBle;

    public Boolean canAdvertise;

    public Boolean isBTOn;

    public Boolean hasLocationPermission;

    public Boolean isGPSOn;

    public Boolean foregroundService;

    public Builder() {
    }

    public Builder(Capability message) {
      super(message);
      // A null source returns a builder with all flags null, the same as new Builder().
      if (message == null) return;
      this.hasBle = message.hasBle;
      this.canAdvertise = message.canAdvertise;
      this.isBTOn = message.isBTOn;
      this.hasLocationPermission = message.hasLocationPermission;
      this.isGPSOn = message.isGPSOn;
      this.foregroundService = message.foregroundService;
    }

    public Builder hasBle(Boolean hasBle) {
      this.hasBle = hasBle;
      return this;
    }

    public Builder canAdvertise(Boolean canAdvertise) {
      this.canAdvertise = canAdvertise;
      return this;
    }

    public Builder isBTOn(Boolean isBTOn) {
      this.isBTOn = isBTOn;
      return this;
    }

    public Builder hasLocationPermission(Boolean hasLocationPermission) {
      this.hasLocationPermission = hasLocationPermission;
      return this;
    }

    public Builder isGPSOn(Boolean isGPSOn) {
      this.isGPSOn = isGPSOn;
      return this;
    }

    public Builder foregroundService(Boolean foregroundService) {
      this.foregroundService = foregroundService;
      return this;
    }

    @Override
    public Capability build() {
      return new Capability(this);
    }
  }
}
