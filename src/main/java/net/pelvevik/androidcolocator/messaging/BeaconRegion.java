/*
 * Immutable protobuf message identifying a beacon region by a string UUID and unsigned 32-bit
 * major and minor numbers. The other messages in this package use it as a nested or repeated
 * field, so its equals and hashCode drive their comparisons and hashes. Its constructors and
 * Builder follow the same pattern as those messages.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class BeaconRegion extends Message {

  public static final String DEFAULT_UUID = "";
  public static final Integer DEFAULT_MAJOR = 0;
  public static final Integer DEFAULT_MINOR = 0;

  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public final String UUID;

  /**
   * major and minor are uint32 values held in Integer, so values above 2147483647 read as
   * negative.
   */
  @ProtoField(tag = 2, type = Message.Datatype.UINT32)
  public final Integer major;

  @ProtoField(tag = 3, type = Message.Datatype.UINT32)
  public final Integer minor;

  public BeaconRegion(String UUID, Integer major, Integer minor) {
    this.UUID = UUID;
    this.major = major;
    this.minor = minor;
  }

  private BeaconRegion(BeaconRegion.Builder builder) {
    this(builder.UUID, builder.major, builder.minor);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof BeaconRegion)) {
      return false;
    }
    BeaconRegion o = (BeaconRegion) other;
    // Compares UUID, then major, then minor, stopping at the first mismatch.
    return equals(UUID, o.UUID)
        && equals(major, o.major)
        && equals(minor, o.minor);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // For example, UUID null, major 1 and minor 2 give (0*37+1)*37+2 = 39, which is cached after
      // the first call.
      result = UUID != null ? UUID.hashCode() : 0;
      result = result * 37 + (major != null ? major.hashCode() : 0);
      result = result * 37 + (minor != null ? minor.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<BeaconRegion> {

    public String UUID;
    public Integer major;
    public Integer minor;

    public Builder() {
    }

    /**
     * A null message leaves all three fields null.
     */
    public Builder(BeaconRegion message) {
      super(message);
      if (message == null) {
        return;
      }
      this.UUID = message.UUID;
      this.major = message.major;
      this.minor = message.minor;
    }

    public Builder UUID(String UUID) {
      this.UUID = UUID;
      return this;
    }

    public Builder major(Integer major) {
      this.major = major;
      return this;
    }

    public Builder minor(Integer minor) {
      this.minor = minor;
      return this;
    }

    @Override
    public BeaconRegion build() {
      return new BeaconRegion(this);
    }
  }
}
