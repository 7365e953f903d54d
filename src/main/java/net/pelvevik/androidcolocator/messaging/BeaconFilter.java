/*
 * Immutable protobuf message for a filter: an unsigned 64-bit window size, an unsigned 32-bit cap
 * on observations and a repeated list of BeaconRegion entries to exclude. The constructor passes
 * the list through immutableCopyOf, and the Builder's setter runs checkForNulls before storing it.
 * BeaconRanging holds one of these messages in its filter field.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class BeaconFilter extends Message {

  public static final Long DEFAULT_WINDOWSIZE = 0L;
  public static final Integer DEFAULT_MAXOBSERVATIONS = 0;
  /**
   * Declared default for the repeated field; the constructor does not apply it.
   */
  public static final List<BeaconRegion> DEFAULT_EXCLUDEREGIONS = Collections.emptyList();

  @ProtoField(tag = 1, type = Message.Datatype.UINT64)
  public final Long windowSize;

  @ProtoField(tag = 2, type = Message.Datatype.UINT32)
  public final Integer maxObservations;

  /**
   * For a repeated field the element type is given by messageType, because the List's generic type
   * is erased at runtime.
   */
  @ProtoField(tag = 3, label = Message.Label.REPEATED, messageType = BeaconRegion.class)
  public final List<BeaconRegion> excludeRegions;

  public BeaconFilter(Long windowSize, Integer maxObservations, List<BeaconRegion> excludeRegions) {
    this.windowSize = windowSize;
    this.maxObservations = maxObservations;
    this.excludeRegions = immutableCopyOf(excludeRegions);
  }

  private BeaconFilter(BeaconFilter.Builder builder) {
    this(builder.windowSize, builder.maxObservations, builder.excludeRegions);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof BeaconFilter)) {
      return false;
    }
    BeaconFilter o = (BeaconFilter) other;
    return equals(windowSize, o.windowSize)
        && equals(maxObservations, o.maxObservations)
        && equals(excludeRegions, o.excludeRegions);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = windowSize != null ? windowSize.hashCode() : 0;
      result = result * 37 + (maxObservations != null ? maxObservations.hashCode() : 0);
      // A null list adds 1 rather than 0, unlike the scalar fields. For example, with all three
      // fields null the steps give 0, then 0, then 0*37+1 = 1.
      result = result * 37 + (excludeRegions != null ? excludeRegions.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<BeaconFilter> {

    public Long windowSize;
    public Integer maxObservations;
    public List<BeaconRegion> excludeRegions;

    public Builder() {
    }

    public Builder(BeaconFilter message) {
      super(message);
      if (message == null) {
        return;
      }
      this.windowSize = message.windowSize;
      this.maxObservations = message.maxObservations;
      // Only the list goes through the base class's copyOf helper; the scalar fields are assigned
      // directly.
      this.excludeRegions = BeaconFilter.copyOf(message.excludeRegions);
    }

    public Builder windowSize(Long windowSize) {
      this.windowSize = windowSize;
      return this;
    }

    public Builder maxObservations(Integer maxObservations) {
      this.maxObservations = maxObservations;
      return this;
    }

    public Builder excludeRegions(List<BeaconRegion> excludeRegions) {
      // checkForNulls checks the list's elements before the list is stored.
      this.excludeRegions = checkForNulls(excludeRegions);
      return this;
    }

    @Override
    public BeaconFilter build() {
      return new BeaconFilter(this);
    }
  }
}
