package net.pelvevik.androidcolocator.scanning;

import android.os.Handler;
import android.os.Message;

import net.pelvevik.androidcolocator.core.MessageType;

/**
 * A scanner owned by the message hub. The hub sends it settings, trigger and stop messages
 * (MessageType codes) through its handler, whose callback is the controller itself.
 */
public interface ScanController extends Handler.Callback {

    /**
     * Null until the controller's looper thread has started.
     */
    Handler getHandler();

    /**
     * Called directly on the caller's thread only while the controller has no handler.
     */
    void stopScanning();

    /**
     * Stops scanning until new settings arrive: STOP_ALL goes through the controller's handler, so
     * it is handled on the controller's own thread.
     */
    default void stop() {
        Handler handler = getHandler();
        // Before the looper thread has started there is no queue, so scanning is stopped at once.
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, MessageType.STOP_ALL.code));
        } else {
            stopScanning();
        }
    }
}
