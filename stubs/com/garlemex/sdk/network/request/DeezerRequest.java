// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): a request to
// the SDK's web API: a path under the API's address and its parameters.
package com.garlemex.sdk.network.request;

import android.os.Bundle;

public class DeezerRequest {

    private final String path;
    private final Bundle params;

    public DeezerRequest(String path) {
        this(path, null);
    }

    public DeezerRequest(String path, Bundle params) {
        this.path = path;
        this.params = params == null ? new Bundle() : params;
    }

    public String getPath() {
        return path;
    }

    public Bundle getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "DeezerRequest[" + path + "]";
    }
}
