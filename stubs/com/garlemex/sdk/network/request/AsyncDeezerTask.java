// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the task that
// runs a request off the main thread and gives its answer to a RequestListener on it. The
// request itself is the request id the listener gets.
package com.garlemex.sdk.network.request;

import android.os.AsyncTask;

import com.garlemex.sdk.network.connect.IDeezerConnect;
import com.garlemex.sdk.network.request.event.RequestListener;

public class AsyncDeezerTask extends AsyncTask<DeezerRequest, Void, Object> {

    private final IDeezerConnect connect;
    private final RequestListener listener;
    private DeezerRequest request;

    public AsyncDeezerTask(IDeezerConnect connect, RequestListener listener) {
        this.connect = connect;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(DeezerRequest... requests) {
        request = requests[0];
        try {
            return connect.requestSync(request);
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (listener == null) {
            return;
        }
        if (result instanceof Exception) {
            listener.onException((Exception) result, request);
        } else {
            listener.onComplete((String) result, request);
        }
    }
}
