/*
 * Holds one Bluetooth observation as an immutable Wire protobuf message: identifier and mac bytes,
 * two signed signal readings, an unsigned timestamp, two averaging counts and a repeated list of
 * raw scan records. ClientMessage carries these in its repeated bluetoothMessage field. Callers
 * either pass all eight values to the public constructor or fill a Builder and call build().
 * build() goes through the private constructor, which sets the fields first and then records the
 * builder. equals and hashCode cover every field, and the hash is cached in the inherited hashCode
 * field after it is first computed.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class Bluetooth extends Message {

  /**
   * The DEFAULT_ constants hold the protobuf zero value for each field, but neither constructor
   * applies them, so a field left unset stays null here.
   */
  public static final ByteString DEFAULT_IDENTIFIER = ByteString.EMPTY;

  public static final ByteString DEFAULT_MAC = ByteString.EMPTY;

  public static final Integer DEFAULT_RSSI = 0;

  public static final Integer DEFAULT_TX = 0;

  public static final Long DEFAULT_TIMESTAMP = 0L;

  public static final Integer DEFAULT_AVERAGINGWINDOW = 0;

  public static final Integer DEFAULT_AMOUNTAVERAGED = 0;

  public static final List<ByteString> DEFAULT_SCANDATA = Collections.emptyList();

  /**
   * Fields are not declared in tag order. Protobuf identifies a field by its tag number, so mac is
   * tag 5 and amountAveraged tag 6 even though both are declared early. Reordering declarations is
   * harmless, but changing a tag breaks decoding of data already encoded.
   */
  @ProtoField(
      tag = 1,
      type = Message.Datatype.BYTES
  )
  public final ByteString identifier;

  @ProtoField(
      tag = 5,
      type = Message.Datatype.BYTES
  )
  public final ByteString mac;

  /**
   * SINT32 uses zigzag encoding so that negative readings stay short: -1 encodes as 1 and -60 as
   * 119, whereas plain int32 would spend ten bytes on any negative value.
   */
  @ProtoField(
      tag = 2,
      type = Message.Datatype.SINT32
  )
  public final Integer rssi;

  @ProtoField(
      tag = 3,
      type = Message.Datatype.SINT32
  )
  public final Integer tx;

  /**
   * The UINT64 value is held in a signed Long, so a value above Long.MAX_VALUE reads back as
   * negative in Java.
   */
  @ProtoField(
      tag = 4,
      type = Message.Datatype.UINT64
  )
  public final Long timestamp;

  @ProtoField(
      tag = 8,
      type = Message.Datatype.UINT32
  )
  public final Integer averagingWindow;

  @ProtoField(
      tag = 6,
      type = Message.Datatype.UINT32
  )
  public final Integer amountAveraged;

  @ProtoField(
      tag = 7,
      type = Message.Datatype.BYTES,
      label = Message.Label.REPEATED
  )
  public final List<ByteString> scanData;

  public Bluetooth(ByteString identifier, ByteString mac, Integer rssi, Integer tx, Long timestamp,
      Integer averagingWindow, Integer amountAveraged, List<ByteString> scanData) {
    this.identifier = identifier;
    this.mac = mac;
    this.rssi = rssi;
    this.tx = tx;
    this.timestamp = timestamp;
    this.averagingWindow = averagingWindow;
    this.amountAveraged = amountAveraged;
    this.scanData = immutableCopyOf(scanData);
  }

  private Bluetooth(Builder builder) {
    this(builder.identifier, builder.mac, builder.rssi, builder.tx, builder.timestamp, builder.averagingWindow, builder.amountAveraged, builder.scanData);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Bluetooth)) return false;
    Bluetooth o = (Bluetooth) other;
    return equals(identifier, o.identifier)
        && equals(mac, o.mac)
        && equals(rssi, o.rssi)
        && equals(tx, o.tx)
        && equals(timestamp, o.timestamp)
        && equals(averagingWindow, o.averagingWindow)
        && equals(amountAveraged, o.amountAveraged)
        && equals(scanData, o.scanData);
  }

  @Override
  public int hashCode() {
    // A cached value of 0 means the hash has not been computed yet, so a message whose real hash
    // is 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = identifier != null ? identifier.hashCode() : 0;
      result = result * 37 + (mac != null ? mac.hashCode() : 0);
      result = result * 37 + (rssi != null ? rssi.hashCode() : 0);
      result = result * 37 + (tx != null ? tx.hashCode() : 0);
      result = result * 37 + (timestamp != null ? timestamp.hashCode() : 0);
      result = result * 37 + (averagingWindow != null ? averagingWindow.hashCode() : 0);
      result = result * 37 + (amountAveraged != null ? amountAveraged.hashCode() : 0);
      // A null list contributes 1, the same as an empty list's List.hashCode. Every other field
      // contributes 0 when null, so a message with all fields null hashes to 1.
      result = result * 37 + (scanData != null ? scanData.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<Bluetooth> {

    public ByteString identifier;

    public ByteString mac;

    public Integer rssi;

    public Integer tx;

    public Long timestamp;

    public Integer averagingWindow;

    public Integer amountAveraged;

    public List<ByteString> scanData;

    public Builder() {
    }

    public Builder(Bluetooth message) {
      super(message);
      // A null source leaves every field null, the same state the no-argument constructor gives.
      if (message == null) return;
      this.identifier = message.identifier;
      this.mac = message.mac;
      this.rssi = message.rssi;
      this.tx = message.tx;
      this.timestamp = message.timestamp;
      this.averagingWindow = message.averagingWindow;
      this.amountAveraged = message.amountAveraged;
      this.scanData = copyOf(message.scanData);
    }

    public Builder identifier(ByteString identifier) {
      this.identifier = identifier;
      return this;
    }

    public Builder mac(ByteString mac) {
      this.mac = mac;
      return this;
    }

    public Builder rssi(Integer rssi) {
      this.rssi = rssi;
      return this;
    }

    public Builder tx(Integer tx) {
      this.tx = tx;
      return this;
    }

    public Builder timestamp(Long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public Builder averagingWindow(Integer averagingWindow) {
      this.averagingWindow = averagingWindow;
      return this;
    }

    public Builder amountAveraged(Integer amountAveraged) {
      this.amountAveraged = amountAveraged;
      return this;
    }

    public Builder scanData(List<ByteString> scanData) {
      // Only the list setter passes its argument through checkForNulls. The scalar setters store
      // what they are given, null included.
      this.scanData = checkForNulls(scanData);
      return this;
    }

    @Override
    public Bluetooth build() {
      return new Bluetooth(this);
    }
  }
}
