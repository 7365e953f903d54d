// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the log of
// one track's listening that StreamPlayer fills with listening time.
package com.garlemex.sdk.log;

import com.garlemex.sdk.player.impl.StreamResolver;

public class ListeningLog implements Blues {

    private final long startPosition;
    private final StreamResolver.StreamMode streamMode;
    private final String streamInfo;
    private long listeningTime;

    public ListeningLog(long startPosition, StreamResolver.StreamMode streamMode, String streamInfo) {
        this.startPosition = startPosition;
        this.streamMode = streamMode;
        this.streamInfo = streamInfo;
    }

    public synchronized void addListeningTime(long time) {
        listeningTime += time;
    }

    public synchronized long getListeningTime() {
        return listeningTime;
    }

    @Override
    public String accordion() {
        return streamInfo;
    }

    @Override
    public StreamResolver.StreamMode agogoBells() {
        return streamMode;
    }

    @Override
    public boolean bagpipes() {
        return startPosition == 0;
    }
}
