/*
 * Reports an iOS device's location services flag, location authorization, Bluetooth state, battery
 * state and low-power mode as an immutable Wire message. The three nested enums supply the wire
 * numbers for the enum fields. The Builder collects values, build() passes it to the private
 * constructor, and equals and hashCode span all five fields in declaration order. Each enum
 * default names the member whose number is 1, and each boolean default is false.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class IosCapability
  extends Message
{

    /**
     * Nothing in this class applies these defaults, so unset builder fields arrive in the message
     * as null.
     */
    public static final Boolean DEFAULT_LOCATIONSERVICES = Boolean.valueOf(false);
    public static final LocationAuthStatus DEFAULT_LOCATIONAUTHSTATUS = LocationAuthStatus.NOT_DETERMINED;
    public static final BluetoothHardware DEFAULT_BLUETOOTHHARDWARE = BluetoothHardware.OFF;
    public static final BatteryState DEFAULT_BATTERYSTATE = BatteryState.NOT_DEFINED;
    public static final Boolean DEFAULT_LOWPOWERMODE = Boolean.valueOf(false);
    @ProtoField(tag=1, type=Message.Datatype.BOOL)
    public final Boolean locationServices;
    /**
     * ENUM fields are encoded by the number getValue returns, not by the member's ordinal.
     */
    @ProtoField(tag=2, type=Message.Datatype.ENUM)
    public final LocationAuthStatus locationAuthStatus;
    @ProtoField(tag=3, type=Message.Datatype.ENUM)
    public final BluetoothHardware bluetoothHardware;
    @ProtoField(tag=4, type=Message.Datatype.ENUM)
    public final BatteryState batteryState;
    @ProtoField(tag=5, type=Message.Datatype.BOOL)
    public final Boolean lowPowerMode;
    
    private IosCapability(Builder builder)
    {
      this(builder.locationServices, builder.locationAuthStatus, builder.bluetoothHardware, builder.batteryState, builder.lowPowerMode);
      setBuilder(builder);
    }
    
    public IosCapability(Boolean locationServices, LocationAuthStatus locationAuthStatus, BluetoothHardware bluetoothHardware, BatteryState batteryState, Boolean lowPowerMode)
    {
      this.locationServices = locationServices;
      this.locationAuthStatus = locationAuthStatus;
      this.bluetoothHardware = bluetoothHardware;
      this.batteryState = batteryState;
      this.lowPowerMode = lowPowerMode;
    }
    
    public final boolean equals(Object other)
    {
      if (other == this) {
        return true;
      }
      if (!(other instanceof IosCapability)) {
        return false;
      }
      IosCapability capability = (IosCapability)other;
      return equals(this.locationServices, capability.locationServices)
        && equals(this.locationAuthStatus, capability.locationAuthStatus)
        && equals(this.bluetoothHardware, capability.bluetoothHardware)
        && equals(this.batteryState, capability.batteryState)
        && equals(this.lowPowerMode, capability.lowPowerMode);
    }
    
    public final int hashCode()
    {
      int result = this.hashCode;
      if (result == 0)
      {
        // Enum hashes are identity-based, so this hash can differ between JVM runs even for equal
        // messages. Example: only lowPowerMode true gives 0 through the first four steps, then
        // 0*37+1231 = 1231.
        result = this.locationServices != null ? this.locationServices.hashCode() : 0;
        result = result * 37 + (this.locationAuthStatus != null ? this.locationAuthStatus.hashCode() : 0);
        result = result * 37 + (this.bluetoothHardware != null ? this.bluetoothHardware.hashCode() : 0);
        result = result * 37 + (this.batteryState != null ? this.batteryState.hashCode() : 0);
        result = result * 37 + (this.lowPowerMode != null ? this.lowPowerMode.hashCode() : 0);
        this.hashCode = result;
      }
      return result;
    }
    
    public static enum BatteryState
      implements ProtoEnum
    {
      /**
       * Numbering starts at 1, so each ordinal is one less than its wire number, and code that
       * needs the wire number must call getValue. Renumbering a member breaks decoding of data
       * encoded with the old number.
       */
      NOT_DEFINED(1),  UNPLUGGED(2),  CHARGING(3),  FULL(4);
      
      private final int value;
      
      private BatteryState(int value)
      {
        this.value = value;
      }
      
      public final int getValue()
      {
        return this.value;
      }
    }
    
    public static enum BluetoothHardware
      implements ProtoEnum
    {
      /**
       * A new member needs a number no other member uses, since that number is what goes on the
       * wire.
       */
      OFF(1),  ON(2),  RESETTING(3),  UNAUTHORIZED(4),  UNKNOWN(5),  UNSUPPORTED(6);
      
      private final int value;
      
      private BluetoothHardware(int value)
      {
        this.value = value;
      }
      
      public final int getValue()
      {
        return this.value;
      }
    }
    
    public static enum LocationAuthStatus
      implements ProtoEnum
    {
      /**
       * Same pattern as the other enums: numbers 1 to 5 in declaration order, read through
       * getValue.
       */
      NOT_DETERMINED(1),  RESTRICTED(2),  DENIED(3),  ALWAYS(4),  IN_USE(5);
      
      private final int value;
      
      private LocationAuthStatus(int value)
      {
        this.value = value;
      }
      
      public final int getValue()
      {
        return this.value;
      }
    }
    
    public static final class Builder
      extends Message.Builder<IosCapability>
    {
      public Boolean locationServices;
      public IosCapability.LocationAuthStatus locationAuthStatus;
      public IosCapability.BluetoothHardware bluetoothHardware;
      public IosCapability.BatteryState batteryState;
      public Boolean lowPowerMode;
      
      public Builder() {}
      
      public Builder(IosCapability capability)
      {
        // A null capability leaves all five fields null. Otherwise the fields are copied as they
        // stand.
        super(capability);
        if (capability == null) {
          return;
        }
        this.locationServices = capability.locationServices;
        this.locationAuthStatus = capability.locationAuthStatus;
        this.bluetoothHardware = capability.bluetoothHardware;
        this.batteryState = capability.batteryState;
        this.lowPowerMode = capability.lowPowerMode;
      }
      
      public final Builder batteryState(IosCapability.BatteryState batteryState)
      {
        this.batteryState = batteryState;
        return this;
      }
      
      public final Builder bluetoothHardware(IosCapability.BluetoothHardware bluetoothHardware)
      {
        this.bluetoothHardware = bluetoothHardware;
        return this;
      }
      
      /**
       * Each call builds a fresh message from the current values, so the builder can be reused.
       */
      public final IosCapability build()
      {
        return new IosCapability(this);
      }
      
      public final Builder locationAuthStatus(IosCapability.LocationAuthStatus locationAuthStatus)
      {
        this.locationAuthStatus = locationAuthStatus;
        return this;
      }
      
      public final Builder locationServices(Boolean locationServices)
      {
        this.locationServices = locationServices;
        return this;
      }
      
      public final Builder lowPowerMode(Boolean lowPowerMode)
      {
        this.lowPowerMode = lowPowerMode;
        return this;
      }
    }
}
