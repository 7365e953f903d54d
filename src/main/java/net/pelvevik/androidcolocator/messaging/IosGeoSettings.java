/*
 * Carries iOS location settings as an immutable Wire message: one boolean flag and two nested
 * IosStandardGeoSettings messages, for foreground and background. The Builder collects the three
 * values, and build() passes the builder to the private constructor, which copies them and then
 * calls setBuilder. equals and hashCode cover the same three fields in declaration order.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IosGeoSettings
  extends Message
{

    /**
     * Not applied by the constructor, so an unset flag arrives as null. equals then matches it
     * only against another null flag, not against false.
     */
    public static final Boolean DEFAULT_SIGNIFICANTUPATES = Boolean.valueOf(false);
    @ProtoField(tag=1, type=Message.Datatype.BOOL)
    public final Boolean significantUpates;
    /**
     * Both geo fields share one type and differ only by tag number, 2 or 3.
     */
    @ProtoField(tag=2)
    public final IosStandardGeoSettings foregroundGeo;
    @ProtoField(tag=3)
    public final IosStandardGeoSettings backgroundGeo;
    
    private IosGeoSettings(Builder builder)
    {
      this(builder.significantUpates, builder.foregroundGeo, builder.backgroundGeo);
      setBuilder(builder);
    }
    
    public IosGeoSettings(Boolean significantUpates, IosStandardGeoSettings foregroundGeo, IosStandardGeoSettings backgroundGeo)
    {
      this.significantUpates = significantUpates;
      this.foregroundGeo = foregroundGeo;
      this.backgroundGeo = backgroundGeo;
    }
    
    public final boolean equals(Object other)
    {
      if (other == this) {
        return true;
      }
      if (!(other instanceof IosGeoSettings)) {
        return false;
      }
      IosGeoSettings settings = (IosGeoSettings)other;
      return equals(this.significantUpates, settings.significantUpates)
        && equals(this.foregroundGeo, settings.foregroundGeo)
        && equals(this.backgroundGeo, settings.backgroundGeo);
    }
    
    public final int hashCode()
    {
      int result = this.hashCode;
      if (result == 0)
      {
        // Example: flag true and both geo fields null gives 1231, then 1231*37 = 45547, then
        // 45547*37 = 1685239, which is then cached.
        result = this.significantUpates != null ? this.significantUpates.hashCode() : 0;
        result = result * 37 + (this.foregroundGeo != null ? this.foregroundGeo.hashCode() : 0);
        result = result * 37 + (this.backgroundGeo != null ? this.backgroundGeo.hashCode() : 0);
        this.hashCode = result;
      }
      return result;
    }
    
    public static final class Builder
      extends Message.Builder<IosGeoSettings>
    {
      public Boolean significantUpates;
      public IosStandardGeoSettings foregroundGeo;
      public IosStandardGeoSettings backgroundGeo;
      
      public Builder() {}
      
      public Builder(IosGeoSettings settings)
      {
        // A null settings argument leaves every field null. Otherwise the new builder shares the
        // source's sub-message objects.
        super(settings);
        if (settings == null) {
          return;
        }
        this.significantUpates = settings.significantUpates;
        this.foregroundGeo = settings.foregroundGeo;
        this.backgroundGeo = settings.backgroundGeo;
      }
      
      public final Builder backgroundGeo(IosStandardGeoSettings backgroundGeo)
      {
        this.backgroundGeo = backgroundGeo;
        return this;
      }
      
      public final IosGeoSettings build()
      {
        return new IosGeoSettings(this);
      }
      
      public final Builder foregroundGeo(IosStandardGeoSettings foregroundGeo)
      {
        this.foregroundGeo = foregroundGeo;
        return this;
      }
      
      public final Builder significantUpates(Boolean significantUpates)
      {
        this.significantUpates = significantUpates;
        return this;
      }
    }
}
