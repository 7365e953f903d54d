// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the logger
// that StreamPlayer hands listening logs to. It sends them through the first commit's
// LogSender thread, which posts each one to the API's log/listen request.
package com.garlemex.sdk.log;

import com.garlemex.sdk.network.connect.IDeezerConnect;

public class ListeningLogger {

    private final IDeezerConnect connect;
    private LogSender sender;

    public ListeningLogger(IDeezerConnect connect) {
        this.connect = connect;
    }

    public synchronized void start() {
        if (sender == null) {
            sender = new LogSender(connect);
            sender.setDaemon(true);
            sender.start();
        }
    }

    public synchronized void log(ListeningLog log) {
        if (sender != null) {
            sender.accordion(log);
        }
    }

    public synchronized void shutdown() {
        if (sender != null) {
            sender.accordion();
            sender = null;
        }
    }
}
