// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the loader
// of the data that a stream needs before it starts.
package com.garlemex.sdk.player.impl;

public interface DataLoader {
    byte[] load(long startPosition, String trackId) throws StreamException;
}
