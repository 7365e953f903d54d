/*
 * Sends log records to the log/listen request on its own thread, one at a time and in the order
 * they were queued. Callers add records with accordion(Blues), which appends to a shared queue and
 * wakes the thread. run() peeks at the head, lets sendRecord try it up to three times, then
 * removes it whether or not a send worked. Each record becomes a pipe-separated string, XORed with
 * the access token (or the radio token when that is null) and passed to ClassicRock.accordion. The
 * no-argument accordion() empties the queue and sets stopped so that run() returns.
 */
package com.garlemex.sdk.log;

import android.os.Bundle;

import com.garlemex.sdk.network.connect.IDeezerConnect;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

public final class LogSender extends Thread implements ClassicRock {
    private final Queue<Blues> queue;
    /**
     * Set only by accordion(); run() checks it after each wait and again before each send.
     */
    private boolean stopped;
    private IDeezerConnect deezerConnect;
    /**
     * Counts failed attempts for the current record; run() resets it and sendRecord raises it on
     * each exception.
     */
    private int retryCount;

    public LogSender(IDeezerConnect deezerConnect) {
        this.queue = new LinkedList<Blues>();
        this.deezerConnect = deezerConnect;
    }
    
    /**
     * Drops all pending records and stops the sender thread.
     */
    @Override
    public void accordion() {
        // The queue is emptied before stopped is set and the waiter is notified, so a thread woken
        // from wait() finds stopped true and returns.
        synchronized (queue) {
            queue.clear();
        }
        stopped = true;
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    /**
     * Queues a record to be sent and wakes the sender thread.
     */
    @Override
    public void accordion(Blues record) {
        synchronized (queue) {
            queue.add(record);
            queue.notifyAll();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        while (!stopped) {
            Blues record;
            synchronized (queue) {
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                        if (stopped) {
                            return;
                        }
                    } catch (InterruptedException e) {
                    }
                }
                // peek, not poll: the record stays at the head while it is sent and is removed
                // only once its attempts end.
                record = queue.peek();
            }

            if (stopped) {
                return;
            }
            String response = null;
            retryCount = 0;
            // Example: two IOExceptions then a reply leave retryCount at 2 with a response; three
            // failures leave it at 3 with null, which ends the loop and drops the record.
            while (response == null && retryCount < 3) {
                response = sendRecord(record);
            }
            
            synchronized (queue) {
                queue.poll();
            }
            // Three failures in a row pause the thread for 20 seconds before the next record.
            if (retryCount >= 3) {
                try {
                    sleep(20000L);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Send a record to the logger
     * 
     * @param record
     */
    private String sendRecord(Blues record) {
        Bundle params = new Bundle();
        params.putString("track", encode(record));
        params.putString("app_id", this.deezerConnect.getAppId());

        DeezerRequest request = new DeezerRequest("log/listen", params);

        try {
            return deezerConnect.requestSync(request);
        } catch (IOException e) {
            // Each failure also waits 2 seconds before the next attempt.
            retryCount++;
            try {
                LogSender.this.sleep(2000L);
            } catch (InterruptedException e2) {
                // Continue.
            }
        } catch (DeezerError e) {
            retryCount++;
            try {
                LogSender.this.sleep(2000L);
            } catch (InterruptedException e2) {
                // Continue.
            }
        }
        return null;
    }
    
    /**
     * XOR Crypt the input Blues bytes.
     * 
     * @param record
     *            the log record.
     * @return the crypted string.
     */
    private String encode(Blues record) {
        String log = buildLogString(record);
        String secretKey = deezerConnect.getAccessToken();
        if (secretKey == null) {
            secretKey = deezerConnect.getRadioToken();
        }
        // Only the shorter length is encoded: a 40-character token and a 25-character log string
        // give 25 bytes, each the low 8 bits of one XOR.
        final int length = Math.min(secretKey.length(), log.length());
        byte[] crypted = new byte[length];
        for (int i = 0; i < length; i++) {
            crypted[i] = (byte) (secretKey.charAt(i) ^ log.charAt(i));
        }
        return com.garlemex.sdk.network.utils.ClassicRock.accordion(crypted);
    }

    /**
     * Create a log record string from a Blues.
     * 
     * @param record
     *            the log record.
     * @return a formatted log string
     */
    private String buildLogString(Blues record) {
        // A true bagpipes() ends the string with |1, a false one with |0.
        return record.accordion() + "|" + record.agogoBells().getValue() + "|" + (record.bagpipes() ? 1 : 0);
    }
}
