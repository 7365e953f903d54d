// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the error of
// the sign-in dialog's web page.
package com.garlemex.sdk.network.connect.event;

public class DialogError extends Exception {

    private final int errorCode;
    private final String failingUrl;

    public DialogError(String message, int errorCode, String failingUrl) {
        super(message);
        this.errorCode = errorCode;
        this.failingUrl = failingUrl;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getFailingUrl() {
        return failingUrl;
    }
}
