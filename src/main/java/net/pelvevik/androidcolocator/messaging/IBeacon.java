/*
 * Holds one beacon reading as an immutable Wire protobuf message with nine optional fields, each
 * tied to a fixed tag and wire type by its ProtoField annotation. Values are gathered in the
 * nested Builder, whose build() passes itself to the private constructor. That constructor copies
 * every field and then hands the builder to setBuilder, so any unknown fields the builder kept
 * carry over. equals and hashCode both walk all nine fields in the same order, and null counts as
 * a value of its own.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class IBeacon
  extends Message
{

    /**
     * Nothing in this class applies these defaults, so a field left unset in the Builder reaches
     * the built message as null, not as the default.
     */
    public static final ByteString DEFAULT_UUID = ByteString.EMPTY;
    public static final Integer DEFAULT_MAJOR = Integer.valueOf(0);

    public static final Integer DEFAULT_MINOR = Integer.valueOf(0);
    public static final Integer DEFAULT_RSSI = Integer.valueOf(0);
    public static final Integer DEFAULT_PROXIMITY = Integer.valueOf(0);
    public static final Double DEFAULT_ACCURACY = Double.valueOf(0.0D);
    public static final Long DEFAULT_TIMESTAMP = Long.valueOf(0L);
    public static final Long DEFAULT_AVERAGINGWINDOW = Long.valueOf(0L);
    public static final Integer DEFAULT_AMOUNTAVERAGED = Integer.valueOf(0);
    @ProtoField(tag=1, type=Message.Datatype.BYTES)
    public final ByteString uuid;
    /**
     * The tag number identifies the field in encoded bytes, so changing it breaks reading data
     * written with the old tag. UINT32 values above Integer.MAX_VALUE read back as negative
     * Integers.
     */
    @ProtoField(tag=2, type=Message.Datatype.UINT32)
    public final Integer major;
    @ProtoField(tag=3, type=Message.Datatype.UINT32)
    public final Integer minor;
    /**
     * SINT32 uses zigzag encoding, so a negative reading takes as few bytes as a small positive
     * one.
     */
    @ProtoField(tag=4, type=Message.Datatype.SINT32)
    public final Integer rssi;
    @ProtoField(tag=5, type=Message.Datatype.UINT32)
    public final Integer proximity;
    @ProtoField(tag=6, type=Message.Datatype.DOUBLE)
    public final Double accuracy;
    /**
     * Encoded as unsigned 64-bit but held in a signed Long, so a value with the top bit set reads
     * back negative.
     */
    @ProtoField(tag=7, type=Message.Datatype.UINT64)
    public final Long timestamp;
    @ProtoField(tag=8, type=Message.Datatype.UINT64)
    public final Long averagingWindow;
    @ProtoField(tag=9, type=Message.Datatype.UINT32)
    public final Integer amountAveraged;
    
    private IBeacon(Builder builder)
    {
      this(builder.uuid, builder.major, builder.minor, builder.rssi, builder.proximity, builder.accuracy, builder.timestamp, builder.averagingWindow, builder.amountAveraged);
      // Runs after the field copy and carries the builder's unknown fields into this message.
      setBuilder(builder);
    }
    
    public IBeacon(ByteString uuid, Integer major, Integer minor, Integer rssi, Integer proximity, Double accuracy, Long timestamp, Long averagingWindow, Integer amountAveraged)
    {
      this.uuid = uuid;
      this.major = major;
      this.minor = minor;
      this.rssi = rssi;
      this.proximity = proximity;
      this.accuracy = accuracy;
      this.timestamp = timestamp;
      this.averagingWindow = averagingWindow;
      this.amountAveraged = amountAveraged;
    }
    
    public final boolean equals(Object other)
    {
      if (other == this) {
        return true;
      }
      if (!(other instanceof IBeacon)) {
        return false;
      }
      IBeacon beacon = (IBeacon)other;
      // Uses Message's null-aware equals helper on each field in turn, so two nulls match. Only
      // these nine fields are compared.
      return equals(this.uuid, beacon.uuid)
        && equals(this.major, beacon.major)
        && equals(this.minor, beacon.minor)
        && equals(this.rssi, beacon.rssi)
        && equals(this.proximity, beacon.proximity)
        && equals(this.accuracy, beacon.accuracy)
        && equals(this.timestamp, beacon.timestamp)
        && equals(this.averagingWindow, beacon.averagingWindow)
        && equals(this.amountAveraged, beacon.amountAveraged);
    }
    
    public final int hashCode()
    {
      // The inherited hashCode field caches the result, and 0 means not yet computed. A message
      // whose fields hash to 0, for example all null, is rehashed on every call. The fields are
      // final, so a cached value never goes stale.
      int result = this.hashCode;
      if (result == 0)
      {
        result = this.uuid != null ? this.uuid.hashCode() : 0;
        // Each step multiplies by 37 and adds the next field's hash, wrapping on int overflow.
        // With only amountAveraged set to 2, every earlier step stays 0 and the result is 2.
        result = result * 37 + (this.major != null ? this.major.hashCode() : 0);
        result = result * 37 + (this.minor != null ? this.minor.hashCode() : 0);
        result = result * 37 + (this.rssi != null ? this.rssi.hashCode() : 0);
        result = result * 37 + (this.proximity != null ? this.proximity.hashCode() : 0);
        result = result * 37 + (this.accuracy != null ? this.accuracy.hashCode() : 0);
        result = result * 37 + (this.timestamp != null ? this.timestamp.hashCode() : 0);
        result = result * 37 + (this.averagingWindow != null ? this.averagingWindow.hashCode() : 0);
        result = result * 37 + (this.amountAveraged != null ? this.amountAveraged.hashCode() : 0);
        this.hashCode = result;
      }
      return result;
    }
    
    public static final class Builder
      extends Message.Builder<IBeacon>
    {
      public ByteString uuid;
      public Integer major;
      public Integer minor;
      public Integer rssi;
      public Integer proximity;
      public Double accuracy;
      public Long timestamp;
      public Long averagingWindow;
      public Integer amountAveraged;
      
      public Builder() {}
      
      /**
       * Seeds a builder from an existing message so a changed copy can be built. A null message
       * leaves every field here null.
       */
      public Builder(IBeacon beacon)
      {
        super(beacon);
        if (beacon == null) {
          return;
        }
        this.uuid = beacon.uuid;
        this.major = beacon.major;
        this.minor = beacon.minor;
        this.rssi = beacon.rssi;
        this.proximity = beacon.proximity;
        this.accuracy = beacon.accuracy;
        this.timestamp = beacon.timestamp;
        this.averagingWindow = beacon.averagingWindow;
        this.amountAveraged = beacon.amountAveraged;
      }
      
      /**
       * Each setter accepts null to clear its field and returns this for chaining.
       */
      public final Builder accuracy(Double accuracy)
      {
        this.accuracy = accuracy;
        return this;
      }
      
      public final Builder amountAveraged(Integer amountAveraged)
      {
        this.amountAveraged = amountAveraged;
        return this;
      }
      
      public final Builder averagingWindow(Long averagingWindow)
      {
        this.averagingWindow = averagingWindow;
        return this;
      }
      
      /**
       * Makes a new message from the current values on every call, so the builder can be changed
       * and built again without altering earlier results.
       */
      public final IBeacon build()
      {
        return new IBeacon(this);
      }
      
      public final Builder major(Integer major)
      {
        this.major = major;
        return this;
      }
      
      public final Builder minor(Integer minor)
      {
        this.minor = minor;
        return this;
      }
      
      public final Builder proximity(Integer proximity)
      {
        this.proximity = proximity;
        return this;
      }
      
      public final Builder rssi(Integer rssi)
      {
        this.rssi = rssi;
        return this;
      }
      
      public final Builder timestamp(Long timestamp)
      {
        this.timestamp = timestamp;
        return this;
      }
      
      public final Builder uuid(ByteString uuid)
      {
        this.uuid = uuid;
        return this;
      }
    }
}
