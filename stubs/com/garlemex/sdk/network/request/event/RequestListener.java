// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the listener
// of an asynchronous request.
package com.garlemex.sdk.network.request.event;

public interface RequestListener {
    void onComplete(String response, Object requestId);

    void onException(Exception e, Object requestId);
}
