/*
 * Checks that Wire-generated messages decode back equal after encoding, including nested,
 * repeated, empty and extreme values. It also pins the encoded bytes of one small WifiMessage.
 */
package net.pelvevik.androidcolocator.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.squareup.wire.Wire;

import java.util.Arrays;

import okio.ByteString;

import org.junit.Test;

public class MessageRoundTripTest {

    @Test
    public void clientMessageWithNestedAndRepeatedFieldsReadsBackEqual() throws Exception {
        // scanData includes an empty ByteString, which must still decode as its own element.
        Bluetooth bluetooth = new Bluetooth.Builder()
                .identifier(ByteString.of((byte) 1, (byte) 2))
                .rssi(-87)
                .tx(-59)
                .timestamp(1_700_000_000_123L)
                .scanData(Arrays.asList(ByteString.of((byte) 0xFF), ByteString.EMPTY, ByteString.encodeUtf8("ad")))
                .build();
        // Negative longitude and timestamp, a non-ASCII SSID, a WifiMessage without timestamp and
        // sentTime at Long.MAX_VALUE cover the encoding's edge cases.
        ClientMessage message = new ClientMessage.Builder()
                .wifiMessage(Arrays.asList(
                        new WifiMessage.Builder().bssid("00:11:22:33:44:55").ssid("Festival").rssi(-40).frequency(2412).timestamp(5L).build(),
                        new WifiMessage.Builder().bssid("66:77:88:99:aa:bb").ssid("Stage \u00e9").rssi(-90).frequency(5180).build()))
                .bluetoothMessage(Arrays.asList(bluetooth))
                .locationMessage(Arrays.asList(new LocationMessage.Builder().latitude(59.91).longitude(-10.75).timestamp(-1L).build()))
                .alias(Arrays.asList(new AliasMessage("gc_user_id", "42")))
                .marker(new MarkerMessage("m", 7L))
                .iosCapability(new IosCapability.Builder().locationServices(true)
                        .batteryState(IosCapability.BatteryState.CHARGING).build())
                .clientKey("key")
                .deviceId(ByteString.of(new byte[16]))
                .sentTime(Long.MAX_VALUE)
                .build();

        // Encodes to bytes and parses them back with the Wire runtime.
        ClientMessage read = new Wire().parseFrom(message.toByteArray(), ClientMessage.class);

        // Message equality compares every field, nested ones included.
        assertEquals(message, read);
        assertEquals(-87, (int) read.bluetoothMessage.get(0).rssi);
        assertEquals(IosCapability.BatteryState.CHARGING, read.iosCapability.batteryState);
        // Three entries, the empty one included. Below, tag bytes are field number shifted left 3
        // with wire type 0: 3 gives 0x18, 4 gives 0x20; 2412 is 0x96C, whose low 7 bits 0x6C with
        // the continuation bit make 0xEC, then 2412 >> 7 = 18 = 0x12.
        assertEquals(3, read.bluetoothMessage.get(0).scanData.size());
        // Protobuf bytes: tag 3 sint32 -1 (zigzag 1), tag 4 uint32 2412 (varint EC 12).
        assertArrayEquals(new byte[] {0x18, 0x01, 0x20, (byte) 0xEC, 0x12},
                new WifiMessage.Builder().rssi(-1).frequency(2412).build().toByteArray());
    }
}
