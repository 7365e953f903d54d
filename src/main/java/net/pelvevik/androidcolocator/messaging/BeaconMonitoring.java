/*
 * Immutable protobuf message holding only a repeated list of BeaconRegion entries to monitor, with
 * a Builder and equals and hashCode based on that list.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class BeaconMonitoring extends Message {

  public static final List<BeaconRegion> DEFAULT_REGIONS = Collections.emptyList();

  @ProtoField(tag = 1, label = Message.Label.REPEATED, messageType = BeaconRegion.class)
  public final List<BeaconRegion> regions;

  public BeaconMonitoring(List<BeaconRegion> regions) {
    // The regions pass through the base class's immutableCopyOf before being stored.
    this.regions = immutableCopyOf(regions);
  }

  private BeaconMonitoring(BeaconMonitoring.Builder builder) {
    this(builder.regions);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof BeaconMonitoring)) {
      return false;
    }
    BeaconMonitoring o = (BeaconMonitoring) other;
    return equals(regions, o.regions);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // A null list hashes to 1. Under the List contract an empty list also hashes to 1, so both
    // cases give the same cached value.
    return result != 0 ? result : (hashCode = regions != null ? regions.hashCode() : 1);
  }

  public static final class Builder extends Message.Builder<BeaconMonitoring> {

    public List<BeaconRegion> regions;

    public Builder() {
    }

    public Builder(BeaconMonitoring message) {
      super(message);
      if (message == null) {
        return;
      }
      // Unlike a plain assignment, the list goes through the base class's copyOf helper.
      this.regions = BeaconMonitoring.copyOf(message.regions);
    }

    public Builder regions(List<BeaconRegion> regions) {
      // checkForNulls checks the elements before the list is stored.
      this.regions = checkForNulls(regions);
      return this;
    }

    @Override
    public BeaconMonitoring build() {
      return new BeaconMonitoring(this);
    }
  }
}
