// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the listener
// that a NativePlayer reports its progress and errors to.
package com.garlemex.sdk.player.impl;

public interface NativePlayerListener {
    void onProgress(long progress);

    void onError(Exception error);
}
