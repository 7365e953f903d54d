package com.allevan.android.goevent.gcframework.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * A result receiver that a service reports to, and whose receiver (a fragment, say) can be
 * swapped or detached while the service runs; results that arrive with no receiver are dropped.
 */
public class GCDetachableResultReceiver extends ResultReceiver {

    public interface Receiver {
        void onResultReceived(int resultCode, Bundle resultData);
    }

    /**
     * onReceiveResult runs on the given handler's thread; set and clear the receiver on that
     * thread, since the field is not synchronized.
     */
    private Receiver receiver;

    public GCDetachableResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    public void clearReceiver() {
        receiver = null;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (receiver != null) {
            receiver.onResultReceived(resultCode, resultData);
        }
    }
}
