// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the listener
// of the sign-in dialog.
package com.garlemex.sdk.network.connect.event;

import android.os.Bundle;

public interface DialogListener {
    void onComplete(Bundle values);

    void onCancel();

    void onException(Exception e);
}
