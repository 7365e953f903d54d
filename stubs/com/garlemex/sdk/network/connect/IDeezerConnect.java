// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the session and
// request contract that LogSender uses.
package com.garlemex.sdk.network.connect;

import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;

import java.io.IOException;

public interface IDeezerConnect {
    String getAppId();

    String getAccessToken();

    String getRadioToken();

    String requestSync(DeezerRequest request) throws IOException, DeezerError;
}
