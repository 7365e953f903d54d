/*
 * Bundles the whole iOS configuration into one immutable Wire message: geo settings, beacon
 * settings and a backgroundExtension value. The IosGeoSettings and IosBeaconSettings trees travel
 * nested inside it when encoded. It is built through the nested Builder, whose build() hands
 * itself to the private constructor. equals and hashCode recurse into the two sub-messages' own
 * equals and hashCode.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IosSettings
  extends Message
{

    /**
     * The constructor does not use this default, so an unset backgroundExtension stays null.
     */
    public static final Long DEFAULT_BACKGROUNDEXTENSION = Long.valueOf(0L);
    @ProtoField(tag=1)
    public final IosGeoSettings geoSettings;
    @ProtoField(tag=2)
    public final IosBeaconSettings beaconSettings;
    /**
     * Encoded as unsigned 64-bit but held in a signed Long, so a value with the top bit set reads
     * back negative.
     */
    @ProtoField(tag=3, type=Message.Datatype.UINT64)
    public final Long backgroundExtension;
    
    private IosSettings(Builder builder)
    {
      this(builder.geoSettings, builder.beaconSettings, builder.backgroundExtension);
      setBuilder(builder);
    }
    
    public IosSettings(IosGeoSettings geoSettings, IosBeaconSettings beaconSettings, Long backgroundExtension)
    {
      this.geoSettings = geoSettings;
      this.beaconSettings = beaconSettings;
      this.backgroundExtension = backgroundExtension;
    }
    
    public final boolean equals(Object other)
    {
      if (other == this) {
        return true;
      }
      if (!(other instanceof IosSettings)) {
        return false;
      }
      IosSettings settings = (IosSettings)other;
      return equals(this.geoSettings, settings.geoSettings)
        && equals(this.beaconSettings, settings.beaconSettings)
        && equals(this.backgroundExtension, settings.backgroundExtension);
    }
    
    public final int hashCode()
    {
      // Example: only backgroundExtension set to 5L gives 0, then 0, then 0*37+5 = 5. The result
      // is cached unless it comes out as 0.
      int result = this.hashCode;
      if (result == 0)
      {
        result = this.geoSettings != null ? this.geoSettings.hashCode() : 0;
        result = result * 37 + (this.beaconSettings != null ? this.beaconSettings.hashCode() : 0);
        result = result * 37 + (this.backgroundExtension != null ? this.backgroundExtension.hashCode() : 0);
        this.hashCode = result;
      }
      return result;
    }
    
    public static final class Builder
      extends Message.Builder<IosSettings>
    {
      public IosGeoSettings geoSettings;
      public IosBeaconSettings beaconSettings;
      public Long backgroundExtension;
      
      public Builder() {}
      
      public Builder(IosSettings settings)
      {
        // The new builder shares the source's sub-message objects. A null settings argument leaves
        // all three fields null.
        super(settings);
        if (settings == null) {
          return;
        }
        this.geoSettings = settings.geoSettings;
        this.beaconSettings = settings.beaconSettings;
        this.backgroundExtension = settings.backgroundExtension;
      }
      
      public final Builder backgroundExtension(Long backgroundExtension)
      {
        this.backgroundExtension = backgroundExtension;
        return this;
      }
      
      public final Builder beaconSettings(IosBeaconSettings beaconSettings)
      {
        this.beaconSettings = beaconSettings;
        return this;
      }
      
      public final IosSettings build()
      {
        // Each call builds a new message from the builder's current values, so later setter calls
        // do not change messages already built.
        return new IosSettings(this);
      }
      
      public final Builder geoSettings(IosGeoSettings geoSettings)
      {
        this.geoSettings = geoSettings;
        return this;
      }
    }
}
