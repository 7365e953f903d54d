/*
 * Runs Android runtime permission requests for one FragmentActivity at a time and routes each
 * outcome to abstract listener callbacks. with() hands out a shared instance per activity.
 * checkPermission registers the listener under its permission and request code, then reports a
 * grant at once, asks the listener to explain, or opens the system dialog. The activity must
 * forward its onRequestPermissionsResult here, where the matching listener is called and
 * unregistered. A per-listener popupDisplayed flag keeps a second system dialog for the same
 * permission from opening while one is pending.
 */
package com.allevan.android.goevent.goframework.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.allevan.android.goevent.goframework.manager.GOTextManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * Listeners awaiting an outcome, created on first registration and searched in insertion
     * order. Matching uses the listener's equals, which is object identity unless a subclass
     * overrides it.
     */
    private List<RequestPermissionListener> listeners;
    /**
     * A weak reference does not stop the activity from being garbage-collected; after that, get()
     * returns null.
     */
    private WeakReference<FragmentActivity> activityRef;
    private static PermissionHelper instance;

    private PermissionHelper(FragmentActivity activity) {
        super();
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * A new helper replaces the shared one whenever the activity differs by reference, including
     * after the old reference was cleared. The replacement starts with no listeners, so results
     * for listeners registered with the previous instance are no longer delivered.
     */
    public static PermissionHelper with(FragmentActivity activity) {
        if (instance == null || instance.activityRef.get() != activity) {
            instance = new PermissionHelper(activity);
        }
        return instance;
    }

    public void checkPermission(@NonNull String permission, final @NonNull RequestPermissionListener listener) {
        checkPermission(permission, 0, listener, false, false);
    }

    public void checkPermission(@NonNull String permission, final @NonNull RequestPermissionListener listener, Boolean keepListener, Boolean skipRationale) {
        checkPermission(permission, 0, listener, keepListener, skipRationale);
    }

    /**
     * keepListener and skipRationale are Booleans that get unboxed, so passing null for either
     * throws NullPointerException once that check is reached.
     */
    public void checkPermission(@NonNull String permission, int requestCode, final @NonNull RequestPermissionListener listener, Boolean keepListener, Boolean skipRationale) {

        // Registration comes first, so the listener's permission and code are set before the
        // duplicate check and the callbacks read them, and so a later result can find it.
        registerListener(permission, requestCode, listener);

        if (ContextCompat.checkSelfPermission(activityRef.get(), permission) != PackageManager.PERMISSION_GRANTED) {
            // On this branch the listener stays registered with popupDisplayed false. The camera
            // listener below, for example, calls checkPermission again with skipRationale true to
            // reach the system dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activityRef.get(), permission) && !skipRationale) {
                listener.moreExplanationsNeeded(permission, listener.permissionCode);
            } else {
                // The scan covers every registered listener, this one included, so a repeated call
                // while any dialog for this permission is still open does nothing.
                if (!isSamePermissionPopupIsAlreadyDisplayed(listener)) {
                    listener.popupDisplayed = true;
                    ActivityCompat.requestPermissions(activityRef.get(), new String[]{permission}, requestCode);
                }
            }
        } else {
            // On a grant, the listener is told synchronously with one-element arrays and dropped
            // unless keepListener is true. On the other branches it stays registered until a
            // result arrives.
            listener.onRequestPermissionsGranted(listener.permissionCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
            if (!keepListener) {
                removeRequestPermissionListener(listener);
            }
        }
    }

    /**
     * Registers with code 0 without opening a dialog. The listener is called when a later result
     * for code 0 and the same permission arrives, unless an earlier-registered listener matches
     * first.
     */
    public void checkPermissionPassively(@NonNull String permission, final @NonNull RequestPermissionListener listener) {
        registerListener(permission, 0, listener);
    }


    /**
     * Registering a listener that is already in the list overwrites its permission and code
     * without adding a duplicate.
     */
    private void registerListener(@NonNull String permission, int requestCode, final @NonNull RequestPermissionListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        listener.permission = permission;
        listener.permissionCode = requestCode;

        if (!listeners.contains(listener)) {
            listeners.add(listener);

        }

    }

    public Boolean isSamePermissionPopupIsAlreadyDisplayed(RequestPermissionListener listener) {
        if (listeners == null) {
            return false;
        } else {
            for (RequestPermissionListener l : listeners) {
                if (listener.permission.equals(l.permission) && l.popupDisplayed) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A listener matches when its code equals requestCode and permissions is either empty or
     * starts with the listener's permission; only the first match is used. Only the first grant
     * result decides: code 0, [CAMERA], [PERMISSION_DENIED] calls onRequestPermissionsRefused, and
     * an empty grantResults counts as a refusal too. With no match, the result is ignored.
     */
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        RequestPermissionListener listener = null;
        if (listeners != null) {
            for (RequestPermissionListener l : listeners) {
                if (l.permissionCode == requestCode && (permissions.length == 0 || permissions[0].equals(l.permission))) {
                    listener = l;
                    break;
                }
            }
        }
        if (null != listener) {
            // The flag is cleared before the callback, so a callback that asks for the same
            // permission again is not blocked by the duplicate check.
            listener.popupDisplayed = false;

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                listener.onRequestPermissionsGranted(requestCode, permissions, grantResults);
            } else {
                listener.onRequestPermissionsRefused(requestCode, permissions, grantResults);
            }
            removeRequestPermissionListener(listener);

        }
    }

    public void removeRequestPermissionListener(RequestPermissionListener listener) {
        if (null != listeners) {
            listeners.remove(listener);
        }
    }

    public abstract static class RequestPermissionListener {

        private String permission;
        private Boolean popupDisplayed = false;
        protected int permissionCode = 0;

        public abstract void onRequestPermissionsGranted(final int requestCode, final String permissions[], final int[] grantResults);

        public abstract void onRequestPermissionsRefused(final int requestCode, final String permissions[], final int[] grantResults);

        public abstract void moreExplanationsNeeded(final String permission, int requestCode);

    }

    /**
     * All three outcomes go to one callback, so the implementer must check the state itself, for
     * instance with isPermissionGranted.
     */
    public abstract static class SimpleRequestPermissionListener extends RequestPermissionListener {

        @Override
        public void onRequestPermissionsGranted(final int requestCode, final String[] permissions, final int[] grantResults) {
            onRequestPermissions();

        }

        @Override
        public void onRequestPermissionsRefused(final int requestCode, final String[] permissions, final int[] grantResults) {
            onRequestPermissions();
        }

        @Override
        public void moreExplanationsNeeded(final String permission, int requestCode) {
            onRequestPermissions();
        }

        public abstract void onRequestPermissions();
    }

    public void checkCameraPermission(final SimpleRequestPermissionListener listener) {
        checkCameraPermission(listener, false);
    }

    /**
     * The dialog is built up front but shown only on refusal. Being non-cancelable, it closes only
     * through its button, which finishes the activity when finishActivity is true.
     */
    public void checkCameraPermission(final SimpleRequestPermissionListener listener, final Boolean finishActivity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get())
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(GOTextManager.from(activityRef.get()).getString(112))
                .setMessage(GOTextManager.from(activityRef.get()).getString(147))
                .setPositiveButton(GOTextManager.from(activityRef.get()).getString(100), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishActivity) {
                            activityRef.get().finish();
                        }
                    }
                });

        // The passed listener is notified only on a grant; a refusal writes the preferences and
        // shows the dialog instead.
        checkPermission(Manifest.permission.CAMERA, new RequestPermissionListener() {

            @Override
            public void onRequestPermissionsGranted(final int requestCode, final String[] permissions, final int[] grantResults) {
                // Both keys go into the same preferences file: the first marks the camera question
                // as answered, the second holds the answer, true here and false on refusal. Each
                // write is its own asynchronous apply().
                activityRef.get().getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).edit().putBoolean(GOUtils.getCameraIsSetKey(), true).apply();
                activityRef.get().getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).edit().putBoolean(GOUtils.getCameraPermissionKey(), true).apply();
                listener.onRequestPermissionsGranted(requestCode, permissions, grantResults);
            }

            @Override
            public void onRequestPermissionsRefused(final int requestCode, final String[] permissions, final int[] grantResults) {
                activityRef.get().getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).edit().putBoolean(GOUtils.getCameraIsSetKey(), true).apply();
                activityRef.get().getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).edit().putBoolean(GOUtils.getCameraPermissionKey(), false).apply();
                builder.show();
            }

            @Override
            public void moreExplanationsNeeded(final String permission, int requestCode) {
                // After an earlier refusal the permission is asked for again; a new refusal shows
                // the dialog.
                checkPermission(permission, this, false, true);
            }
        });
    }

    /*
    PUBLIC UTILS
     */
    public Boolean isPermissionGranted(String permission){
        return isPermissionGranted(activityRef.get(),permission);
    }

    public static Boolean isPermissionGranted(@NonNull Context context , String permission){
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Android returns true only after an earlier refusal without "don't ask again"; it returns
     * false before the first request and after a permanent refusal.
     */
    public Boolean shouldShowMoreExplanations(String permission){
       return ActivityCompat.shouldShowRequestPermissionRationale(activityRef.get(),permission);
    }
}
