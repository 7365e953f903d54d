/*
 * Bundles what one client sends into a single immutable Wire protobuf message: repeated
 * LocationMessage, Bluetooth, IBeacon, WifiMessage and AliasMessage entries, single MarkerMessage,
 * Capability, Battery and IosCapability sub-messages, plus a client key, a device id and two
 * unsigned timestamps. Callers either pass all thirteen values to the public constructor or set
 * them on a Builder and call build(). The private constructor assigns the fields first and then
 * records the builder. The five list fields go through immutableCopyOf in the constructor, through
 * copyOf when a Builder is seeded from a message, and through checkForNulls in the Builder
 * setters.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class ClientMessage extends Message {

  public static final String DEFAULT_CLIENTKEY = "";

  /**
   * The list defaults are empty lists and the scalar defaults are empty values or 0, yet the
   * constructor uses none of them, so an unset singular field stays null.
   */
  public static final List<LocationMessage> DEFAULT_LOCATIONMESSAGE = Collections.emptyList();

  public static final List<Bluetooth> DEFAULT_BLUETOOTHMESSAGE = Collections.emptyList();

  public static final List<IBeacon> DEFAULT_IBEACONMESSAGE = Collections.emptyList();

  public static final List<WifiMessage> DEFAULT_WIFIMESSAGE = Collections.emptyList();

  public static final List<AliasMessage> DEFAULT_ALIAS = Collections.emptyList();

  public static final ByteString DEFAULT_DEVICEID = ByteString.EMPTY;

  public static final Long DEFAULT_RECEIVEDTIMESTAMP = 0L;

  public static final Long DEFAULT_SENTTIME = 0L;

  /**
   * Repeated message fields name their element class in messageType, while singular message fields
   * such as marker give only a tag.
   */
  @ProtoField(
      tag = 1,
      label = Message.Label.REPEATED,
      messageType = LocationMessage.class
  )
  public final List<LocationMessage> locationMessage;

  @ProtoField(
      tag = 2,
      label = Message.Label.REPEATED,
      messageType = Bluetooth.class
  )
  public final List<Bluetooth> bluetoothMessage;

  @ProtoField(
      tag = 3,
      label = Message.Label.REPEATED,
      messageType = IBeacon.class
  )
  public final List<IBeacon> ibeaconMessage;

  @ProtoField(
      tag = 4,
      label = Message.Label.REPEATED,
      messageType = WifiMessage.class
  )
  public final List<WifiMessage> wifiMessage;

  @ProtoField(tag = 5)
  public final MarkerMessage marker;

  @ProtoField(
      tag = 6,
      label = Message.Label.REPEATED,
      messageType = AliasMessage.class
  )
  public final List<AliasMessage> alias;

  @ProtoField(tag = 7)
  public final Capability capability;

  @ProtoField(tag = 8)
  public final Battery battery;

  /**
   * Fields are identified on the wire by tag number, not by declaration order. All thirteen tags
   * from 1 to 13 are in use, so a new field needs tag 14 or higher.
   */
  @ProtoField(
      tag = 9,
      type = Message.Datatype.STRING
  )
  public final String clientKey;

  @ProtoField(
      tag = 10,
      type = Message.Datatype.BYTES
  )
  public final ByteString deviceId;

  /**
   * Both timestamp fields are UINT64 held in a signed Long, so a value above Long.MAX_VALUE reads
   * back as negative.
   */
  @ProtoField(
      tag = 11,
      type = Message.Datatype.UINT64
  )
  public final Long receivedTimestamp;

  @ProtoField(
      tag = 12,
      type = Message.Datatype.UINT64
  )
  public final Long sentTime;

  @ProtoField(tag = 13)
  public final IosCapability iosCapability;

  public ClientMessage(List<LocationMessage> locationMessage, List<Bluetooth> bluetoothMessage,
      List<IBeacon> ibeaconMessage, List<WifiMessage> wifiMessage, MarkerMessage marker,
      List<AliasMessage> alias, Capability capability, Battery battery, String clientKey,
      ByteString deviceId, Long receivedTimestamp, Long sentTime, IosCapability iosCapability) {
    this.locationMessage = immutableCopyOf(locationMessage);
    this.bluetoothMessage = immutableCopyOf(bluetoothMessage);
    this.ibeaconMessage = immutableCopyOf(ibeaconMessage);
    this.wifiMessage = immutableCopyOf(wifiMessage);
    this.marker = marker;
    this.alias = immutableCopyOf(alias);
    this.capability = capability;
    this.battery = battery;
    this.clientKey = clientKey;
    this.deviceId = deviceId;
    this.receivedTimestamp = receivedTimestamp;
    this.sentTime = sentTime;
    this.iosCapability = iosCapability;
  }

  private ClientMessage(Builder builder) {
    // Argument order matters beyond type checking. receivedTimestamp and sentTime are both Long,
    // so swapping them here would still compile and would silently exchange their values.
    this(builder.locationMessage, builder.bluetoothMessage, builder.ibeaconMessage, builder.wifiMessage, builder.marker, builder.alias, builder.capability, builder.battery, builder.clientKey, builder.deviceId, builder.receivedTimestamp, builder.sentTime, builder.iosCapability);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ClientMessage)) return false;
    ClientMessage o = (ClientMessage) other;
    // Fields are compared in declaration order and the && chain returns at the first difference.
    // Nested messages such as capability are compared through their own equals.
    return equals(locationMessage, o.locationMessage)
        && equals(bluetoothMessage, o.bluetoothMessage)
        && equals(ibeaconMessage, o.ibeaconMessage)
        && equals(wifiMessage, o.wifiMessage)
        && equals(marker, o.marker)
        && equals(alias, o.alias)
        && equals(capability, o.capability)
        && equals(battery, o.battery)
        && equals(clientKey, o.clientKey)
        && equals(deviceId, o.deviceId)
        && equals(receivedTimestamp, o.receivedTimestamp)
        && equals(sentTime, o.sentTime)
        && equals(iosCapability, o.iosCapability);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // A null repeated field contributes 1, which matches an empty list's hashCode, while a null
      // singular field contributes 0. As a result, a message whose lists are null hashes the same
      // as one whose lists are empty.
      result = locationMessage != null ? locationMessage.hashCode() : 1;
      result = result * 37 + (bluetoothMessage != null ? bluetoothMessage.hashCode() : 1);
      result = result * 37 + (ibeaconMessage != null ? ibeaconMessage.hashCode() : 1);
      result = result * 37 + (wifiMessage != null ? wifiMessage.hashCode() : 1);
      result = result * 37 + (marker != null ? marker.hashCode() : 0);
      result = result * 37 + (alias != null ? alias.hashCode() : 1);
      result = result * 37 + (capability != null ? capability.hashCode() : 0);
      result = result * 37 + (battery != null ? battery.hashCode() : 0);
      result = result * 37 + (clientKey != null ? clientKey.hashCode() : 0);
      result = result * 37 + (deviceId != null ? deviceId.hashCode() : 0);
      result = result * 37 + (receivedTimestamp != null ? receivedTimestamp.hashCode() : 0);
      result = result * 37 + (sentTime != null ? sentTime.hashCode() : 0);
      result = result * 37 + (iosCapability != null ? iosCapability.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ClientMessage> {

    public List<LocationMessage> locationMessage;

    public List<Bluetooth> bluetoothMessage;

    public List<IBeacon> ibeaconMessage;

    public List<WifiMessage> wifiMessage;

    public MarkerMessage marker;

    public List<AliasMessage> alias;

    public Capability capability;

    public Battery battery;

    public String clientKey;

    public ByteString deviceId;

    public Long receivedTimestamp;

    public Long sentTime;

    public IosCapability iosCapability;

    public Builder() {
    }

    public Builder(ClientMessage message) {
      super(message);
      // Passing null returns a builder with every field null.
      if (message == null) return;
      this.locationMessage = copyOf(message.locationMessage);
      this.bluetoothMessage = copyOf(message.bluetoothMessage);
      this.ibeaconMessage = copyOf(message.ibeaconMessage);
      this.wifiMessage = copyOf(message.wifiMessage);
      // Singular sub-messages and scalar values are assigned directly, while the lists go through
      // copyOf.
      this.marker = message.marker;
      this.alias = copyOf(message.alias);
      this.capability = message.capability;
      this.battery = message.battery;
      this.clientKey = message.clientKey;
      this.deviceId = message.deviceId;
      this.receivedTimestamp = message.receivedTimestamp;
      this.sentTime = message.sentTime;
      this.iosCapability = message.iosCapability;
    }

    public Builder locationMessage(List<LocationMessage> locationMessage) {
      // Each list setter passes its argument through checkForNulls, whereas the singular setters
      // below store whatever they receive, null included.
      this.locationMessage = checkForNulls(locationMessage);
      return this;
    }

    public Builder bluetoothMessage(List<Bluetooth> bluetoothMessage) {
      this.bluetoothMessage = checkForNulls(bluetoothMessage);
      return this;
    }

    public Builder ibeaconMessage(List<IBeacon> ibeaconMessage) {
      this.ibeaconMessage = checkForNulls(ibeaconMessage);
      return this;
    }

    public Builder wifiMessage(List<WifiMessage> wifiMessage) {
      this.wifiMessage = checkForNulls(wifiMessage);
      return this;
    }

    public Builder marker(MarkerMessage marker) {
      this.marker = marker;
      return this;
    }

    public Builder alias(List<AliasMessage> alias) {
      this.alias = checkForNulls(alias);
      return this;
    }

    public Builder capability(Capability capability) {
      this.capability = capability;
      return this;
    }

    public Builder battery(Battery battery) {
      this.battery = battery;
      return this;
    }

    public Builder clientKey(String clientKey) {
      this.clientKey = clientKey;
      return this;
    }

    public Builder deviceId(ByteString deviceId) {
      this.deviceId = deviceId;
      return this;
    }

    public Builder receivedTimestamp(Long receivedTimestamp) {
      this.receivedTimestamp = receivedTimestamp;
      return this;
    }

    public Builder sentTime(Long sentTime) {
      this.sentTime = sentTime;
      return this;
    }

    public Builder iosCapability(IosCapability iosCapability) {
      this.iosCapability = iosCapability;
      return this;
    }

    @Override
    public ClientMessage build() {
      // build() adds no validation of its own and passes the builder straight to the private
      // constructor.
      return new ClientMessage(this);
    }
  }
}
