/*
 * Immutable protobuf message configuring a ranging run: unsigned 64-bit maxRunTime and minOffTime,
 * a repeated list of BeaconRegion entries, a nested BeaconFilter and a nonBeaconScan flag. It is
 * constructed through the five-argument constructor or the Builder. The constructor passes the
 * regions list through immutableCopyOf, and the Builder's setter runs checkForNulls on it. equals
 * and hashCode combine all five fields, delegating to BeaconFilter and to the list for the nested
 * values.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class BeaconRanging extends Message {

  /**
   * Defaults are declared per field, but no constructor applies them, so unset fields stay null.
   */
  public static final Long DEFAULT_MAXRUNTIME = 0L;
  public static final Long DEFAULT_MINOFFTIME = 0L;
  public static final Boolean DEFAULT_NONBEACONSCAN = false;
  public static final List<BeaconRegion> DEFAULT_REGIONS = Collections.emptyList();

  @ProtoField(tag = 1, type = Message.Datatype.UINT64)
  public final Long maxRunTime;

  @ProtoField(tag = 2, type = Message.Datatype.UINT64)
  public final Long minOffTime;

  @ProtoField(tag = 3, label = Message.Label.REPEATED, messageType = BeaconRegion.class)
  public final List<BeaconRegion> regions;

  /**
   * A nested message field is identified by its Java class, so no Datatype is given.
   */
  @ProtoField(tag = 4)
  public final BeaconFilter filter;

  @ProtoField(tag = 5, type = Message.Datatype.BOOL)
  public final Boolean nonBeaconScan;

  public BeaconRanging(Long maxRunTime, Long minOffTime, List<BeaconRegion> regions,
      BeaconFilter filter, Boolean nonBeaconScan) {
    this.maxRunTime = maxRunTime;
    this.minOffTime = minOffTime;
    this.regions = immutableCopyOf(regions);
    this.filter = filter;
    this.nonBeaconScan = nonBeaconScan;
  }

  /**
   * The order here must follow the public constructor: maxRunTime comes before minOffTime, and
   * since both are Long a swap would still compile.
   */
  private BeaconRanging(BeaconRanging.Builder builder) {
    this(builder.maxRunTime, builder.minOffTime, builder.regions, builder.filter,
        builder.nonBeaconScan);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof BeaconRanging)) {
      return false;
    }
    BeaconRanging o = (BeaconRanging) other;
    return equals(maxRunTime, o.maxRunTime)
        && equals(minOffTime, o.minOffTime)
        && equals(regions, o.regions)
        && equals(filter, o.filter)
        && equals(nonBeaconScan, o.nonBeaconScan);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = maxRunTime != null ? maxRunTime.hashCode() : 0;
      result = result * 37 + (minOffTime != null ? minOffTime.hashCode() : 0);
      // The list term uses 1 for null while the other fields use 0. filter.hashCode is cached
      // inside the BeaconFilter itself.
      result = result * 37 + (regions != null ? regions.hashCode() : 1);
      result = result * 37 + (filter != null ? filter.hashCode() : 0);
      result = result * 37 + (nonBeaconScan != null ? nonBeaconScan.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<BeaconRanging> {

    public Long maxRunTime;
    public Long minOffTime;
    public List<BeaconRegion> regions;
    public BeaconFilter filter;
    public Boolean nonBeaconScan;

    public Builder() {
    }

    public Builder(BeaconRanging message) {
      super(message);
      if (message == null) {
        return;
      }
      this.maxRunTime = message.maxRunTime;
      this.minOffTime = message.minOffTime;
      // Only the list goes through copyOf; filter is assigned as the same BeaconFilter instance
      // the message holds.
      this.regions = BeaconRanging.copyOf(message.regions);
      this.filter = message.filter;
      this.nonBeaconScan = message.nonBeaconScan;
    }

    public Builder maxRunTime(Long maxRunTime) {
      this.maxRunTime = maxRunTime;
      return this;
    }

    public Builder minOffTime(Long minOffTime) {
      this.minOffTime = minOffTime;
      return this;
    }

    public Builder regions(List<BeaconRegion> regions) {
      // checkForNulls checks the elements before the list is kept.
      this.regions = checkForNulls(regions);
      return this;
    }

    public Builder filter(BeaconFilter filter) {
      this.filter = filter;
      return this;
    }

    public Builder nonBeaconScan(Boolean nonBeaconScan) {
      this.nonBeaconScan = nonBeaconScan;
      return this;
    }

    @Override
    public BeaconRanging build() {
      return new BeaconRanging(this);
    }
  }
}
