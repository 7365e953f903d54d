/*
 * Caches protocol messages in a one-column SQLite table. Each row holds, in Base64 text, a 4-byte
 * little-endian type value followed by the Wire-encoded message. storeMessage encodes an
 * android.os.Message according to its what field and inserts a row. loadMessages reads a batch
 * starting at the lowest rowid, decodes each row back into a Message aimed at the handler, and
 * deletes rows that fail to decode. Encode and decode failures are absorbed and come back as an
 * empty array or null instead of an exception.
 */
package net.pelvevik.androidcolocator.connection;

import static net.pelvevik.androidcolocator.core.DebugLog.logEntry;
import static net.pelvevik.androidcolocator.core.DebugLog.logExit;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.squareup.wire.Wire;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelvevik.androidcolocator.core.SourceType;
import net.pelvevik.androidcolocator.messaging.AliasMessage;
import net.pelvevik.androidcolocator.messaging.Bluetooth;
import net.pelvevik.androidcolocator.messaging.Capability;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.IBeacon;
import net.pelvevik.androidcolocator.messaging.LocationMessage;
import net.pelvevik.androidcolocator.messaging.MarkerMessage;
import net.pelvevik.androidcolocator.messaging.WifiMessage;

/**
 * A class to perform message caching using a SQLite database.
 */
final class MessageStore {

    /**
     * Becomes the target of every Message rebuilt by decodeMessage.
     */
    private final Handler handler;
    private final SQLiteDatabase database;

    MessageStore(Context context, Handler handler) {
        logEntry();

        this.handler = handler;

        // A private database file; SQLite's implicit rowid serves as the message id.
        database = context.openOrCreateDatabase("coloDatabase", Context.MODE_PRIVATE, null);
        String query = "CREATE TABLE IF NOT EXISTS SingleMessageStore(Message NVARCHAR);";

        database.execSQL(query);
    }

    private Message decodeMessage(byte[] outgoingMessage) {
        try {
            // An empty record yields null; a record shorter than four bytes is zero-padded by
            // copyOfRange before the type is read.
            if (outgoingMessage.length != 0) {
                Wire wire = new Wire();
                // The first four bytes are the header that encodeMessage writes in little-endian
                // order; for example, bytes 03 00 00 00 read as 3.
                ByteBuffer byteBuffer = ByteBuffer.wrap(Arrays.copyOfRange(outgoingMessage, 0, 4));
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                SourceType typeFlag = SourceType.fromValue(byteBuffer.getInt());
                byte[] message = Arrays.copyOfRange(outgoingMessage, 4, outgoingMessage.length);

                // Each case parses the payload as the class for that type and wraps it with what
                // set to the type value; a type with no case falls through to null.
                switch (typeFlag) {

                    case LOCATION:
                        LocationMessage sitrep = wire.parseFrom(message, LocationMessage.class);
                        return Message.obtain(handler, typeFlag.value, sitrep);

                    case BLUETOOTH:
                        Bluetooth bluetooth = wire.parseFrom(message, Bluetooth.class);
                        return Message.obtain(handler, typeFlag.value, bluetooth);

                    case WIFI:
                        WifiMessage wifi = wire.parseFrom(message, WifiMessage.class);
                        return Message.obtain(handler, typeFlag.value, wifi);

                    case CLIENT:
                        ClientMessage client = wire.parseFrom(message, ClientMessage.class);
                        return Message.obtain(handler, typeFlag.value, client);

                    case CAPABILITY:
                        Capability capability = wire.parseFrom(message, Capability.class);
                        return Message.obtain(handler, typeFlag.value, capability);

                    case IBEACON:
                        IBeacon ibeacon = wire.parseFrom(message, IBeacon.class);
                        return Message.obtain(handler, typeFlag.value, ibeacon);

                    case MARKER:
                        MarkerMessage marker = wire.parseFrom(message, MarkerMessage.class);
                        return Message.obtain(handler, typeFlag.value, marker);

                    case ALIAS:
                        AliasMessage alias = wire.parseFrom(message, AliasMessage.class);
                        return Message.obtain(handler, typeFlag.value, alias);

                }
            }

        } catch (Exception e) {
            // Any parse or header failure ends here, and the caller treats the record as bad.
            logExit();
        }
        return null;
    }

    private static byte[] encodeMessage(Message incomingMessage) {
        byte[] result;

        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            // what selects the type, and obj must be the matching class; otherwise the cast throws
            // and the result is an empty array.
            SourceType typeFlag = SourceType.fromValue(incomingMessage.what);
            byte[] messageByteArray = new byte[0];

            switch (typeFlag) {
                case LOCATION:
                    LocationMessage sitrep = (LocationMessage) incomingMessage.obj;
                    messageByteArray = sitrep.toByteArray();
                    break;

                case BLUETOOTH:
                    Bluetooth bluetooth = (Bluetooth) incomingMessage.obj;
                    messageByteArray = bluetooth.toByteArray();
                    break;

                case WIFI:
                    WifiMessage wifi = (WifiMessage) incomingMessage.obj;
                    messageByteArray = wifi.toByteArray();
                    break;

                case CLIENT:
                    ClientMessage client = (ClientMessage) incomingMessage.obj;
                    messageByteArray = client.toByteArray();
                    break;

                case CAPABILITY:
                    Capability capability = (Capability) incomingMessage.obj;
                    messageByteArray = capability.toByteArray();
                    break;

                case IBEACON:
                    IBeacon iBeacon = (IBeacon) incomingMessage.obj;
                    messageByteArray = iBeacon.toByteArray();
                    break;

                case MARKER:
                    MarkerMessage marker = (MarkerMessage) incomingMessage.obj;
                    messageByteArray = marker.toByteArray();
                    break;

                case ALIAS:
                    AliasMessage alias = (AliasMessage) incomingMessage.obj;
                    messageByteArray = alias.toByteArray();
                    break;
            }

            // The header is written only when there is a payload, so a type with no case gives an
            // empty array. storeMessage still inserts it as an empty row, which loadMessages later
            // deletes as undecodable.
            if (messageByteArray.length != 0) {
                int typeBytes = typeFlag.value;
                ByteBuffer byteBuffer = ByteBuffer.allocate(4);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                byteBuffer.putInt(typeBytes);

                byte[] typeByteArray = byteBuffer.array();
                outputStream.write(typeByteArray);
                outputStream.write(messageByteArray);
            }
            result = outputStream.toByteArray();
        } catch (Exception e) {
            logExit();
            result = new byte[0];
        }
        return result;
    }

    /**
     * Returns a map from rowid to Message for one batch; it is empty if the table is empty or the
     * first query fails.
     */
    final Map<Integer, Message> loadMessages() {
        Map<Integer, Message> cachedMessages = new HashMap<>();

        try {
            String query = "Select count(*) from SingleMessageStore";
            Cursor cursor = database.rawQuery(query, null);

            cursor.moveToFirst();
            int count = cursor.getInt(0);

            logEntry();

            // A table with no rows skips the batch.
            if (count > 0) {
                query = "Select rowid FROM SingleMessageStore ORDER BY rowid LIMIT 1";
                cursor = database.rawQuery(query, null);

                cursor.moveToFirst();
                int firstid = cursor.getInt(0);

                logEntry();

                query = "Select rowid FROM SingleMessageStore ORDER BY rowid DESC LIMIT 1";
                cursor = database.rawQuery(query, null);

                cursor.moveToFirst();
                int lastid = cursor.getInt(0);

                logEntry();

                int MESSAGES_PER_DATABASE_READ = 100;
                // Caps the span: firstid 5 and lastid 300 give lastid 105, so the batch covers
                // rows 5 to 105 inclusive, up to 101 messages; gaps left by deleted rows mean
                // fewer.
                if (firstid + MESSAGES_PER_DATABASE_READ <= lastid)
                    lastid = firstid + MESSAGES_PER_DATABASE_READ;

                query = "Select rowid, Message from SingleMessageStore where rowid between " + firstid + " AND " + lastid;
                cursor = database.rawQuery(query, null);

                cursor.moveToFirst();
                List<Integer> badMessageIDs = new ArrayList<>();
                // The bound matches the inclusive span, and isAfterLast stops early when gaps
                // leave fewer rows.
                for (int i = 0; i < (lastid - firstid) + 1 && !cursor.isAfterLast(); i++) {
                    int messageId = cursor.getInt(0);
                    String encodedMessage = cursor.getString(1);
                    // Reverses storeMessage, turning the Base64 text back into header plus
                    // payload.
                    Message cachedMessage = decodeMessage(Base64.decode(encodedMessage, Base64.NO_WRAP));

                    if (cachedMessage == null)
                        badMessageIDs.add(messageId);
                    else
                        cachedMessages.put(messageId, cachedMessage);

                    cursor.moveToNext();
                }
                // Removes undecodable rows so they don't come back in later batches.
                deleteMessages(badMessageIDs);
            }
            cursor.close();
        } catch (Exception e) {
            // A failure midway returns the messages decoded so far, and any bad rows found before
            // it are not deleted.
            logExit();
        }

        logEntry();

        return cachedMessages;
    }

    /**
     * An encoding failure gives an empty record instead of an exception, so a row is still
     * inserted.
     */
    final void storeMessage(Message message) {
        try {
            String encodedMessage = Base64.encodeToString(encodeMessage(message), Base64.NO_WRAP);
            // The value goes inline into the SQL literal; Base64 text holds only letters, digits,
            // '+', '/' and '=', so it contains no quote.
            database.execSQL("INSERT INTO SingleMessageStore(Message) VALUES('" + encodedMessage + "');");
        } catch (Exception e) {
            logExit();
        }
    }

    /**
     * Builds a single OR condition: ids [4, 9] give " rowid=4 OR rowid=9 OR", which is trimmed to
     * " rowid=4 OR rowid=9 ". An empty list runs no query.
     */
    final void deleteMessages(List<Integer> messageIDs) {
        if (!messageIDs.isEmpty()) {
            String ids = "";
            for (Integer id : messageIDs) {
                ids = ids + " rowid=" + id + " OR";
            }
            // Drops the trailing "OR", leaving a space before the semicolon.
            ids = ids.substring(0, ids.length() - 2);

            logEntry();

            database.execSQL("DELETE FROM SingleMessageStore WHERE" + ids + ";");
        }
    }
}
