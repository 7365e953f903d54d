/*
 * Checked exception that carries another throwable as its cause, so callers must handle it.
 */
package com.allevan.android.goevent.modules.photobooth;

@SuppressWarnings("serial")
public class CameraHardwareException extends Exception {
    public CameraHardwareException(Throwable throwable) {
        super(throwable);
    }
}
