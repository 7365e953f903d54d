/*
 * Groups iOS beacon settings into one immutable Wire message: a monitoring configuration and two
 * ranging configurations, one for foreground and one for background. The nested Builder collects
 * the three sub-messages, and build() hands the builder to the private constructor, which copies
 * them and calls setBuilder. equals and hashCode cover all three fields in declaration order. No
 * field has a default, so an unset one stays null.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IosBeaconSettings
  extends Message
{

    /**
     * With no datatype given, Wire treats each of these fields as an embedded message of its
     * declared type.
     */
    @ProtoField(tag=1)
    public final BeaconMonitoring monitoring;
    @ProtoField(tag=2)
    public final BeaconRanging foregroundRanging;
    /**
     * Shares the BeaconRanging type with foregroundRanging, so in encoded bytes only the tag, 2 or
     * 3, tells the two apart.
     */
    @ProtoField(tag=3)
    public final BeaconRanging backgroundRanging;

    private IosBeaconSettings(Builder builder)
    {
      this(builder.monitoring, builder.foregroundRanging, builder.backgroundRanging);
      setBuilder(builder);
    }
    
    public IosBeaconSettings(BeaconMonitoring monitoring, BeaconRanging foregroundRanging, BeaconRanging backgroundRanging)
    {
      this.monitoring = monitoring;
      this.foregroundRanging = foregroundRanging;
      this.backgroundRanging = backgroundRanging;
    }
    
    public final boolean equals(Object other)
    {
      if (other == this) {
        return true;
      }
      if (!(other instanceof IosBeaconSettings)) {
        return false;
      }
      IosBeaconSettings settings = (IosBeaconSettings)other;
      return equals(this.monitoring, settings.monitoring)
        && equals(this.foregroundRanging, settings.foregroundRanging)
        && equals(this.backgroundRanging, settings.backgroundRanging);
    }
    
    public final int hashCode()
    {
      // Uses each sub-message's own hashCode, which is itself cached. A combined result of 0 is
      // not cached and is recomputed on every call.
      int result = this.hashCode;
      if (result == 0)
      {
        result = this.monitoring != null ? this.monitoring.hashCode() : 0;
        result = result * 37 + (this.foregroundRanging != null ? this.foregroundRanging.hashCode() : 0);
        result = result * 37 + (this.backgroundRanging != null ? this.backgroundRanging.hashCode() : 0);
        this.hashCode = result;
      }
      return result;
    }
    
    public static final class Builder
      extends Message.Builder<IosBeaconSettings>
    {
      public BeaconMonitoring monitoring;
      public BeaconRanging foregroundRanging;
      public BeaconRanging backgroundRanging;
      
      public Builder() {}
      
      public Builder(IosBeaconSettings settings)
      {
        // The new builder holds the same sub-message objects as the source message. A null source
        // leaves all three fields null.
        super(settings);
        if (settings == null) {
          return;
        }
        this.monitoring = settings.monitoring;
        this.foregroundRanging = settings.foregroundRanging;
        this.backgroundRanging = settings.backgroundRanging;
      }
      
      public final Builder backgroundRanging(BeaconRanging backgroundRanging)
      {
        this.backgroundRanging = backgroundRanging;
        return this;
      }
      
      public final IosBeaconSettings build()
      {
        return new IosBeaconSettings(this);
      }
      
      public final Builder foregroundRanging(BeaconRanging foregroundRanging)
      {
        this.foregroundRanging = foregroundRanging;
        return this;
      }

      public final Builder monitoring(BeaconMonitoring monitoring)
      {
        this.monitoring = monitoring;
        return this;
      }
    }
}
