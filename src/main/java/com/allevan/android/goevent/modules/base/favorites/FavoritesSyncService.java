/*
 * Background service that syncs the user's favorites with the account server. It first makes sure
 * a server account id exists, logging in through Facebook if needed. It then either pushes pending
 * favorite actions or pulls the server list. Both paths pass the response body and the server's
 * reference time to the account manager, and send result code 0 to an optional ResultReceiver on
 * success. Each return path of onHandleIntent calls unlockFavoritesAfterSync.
 */
package com.allevan.android.goevent.modules.base.favorites;

import android.content.Intent;
import android.os.ResultReceiver;
import android.util.Log;

import com.allevan.android.goevent.goframework.GOAccountService;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;

public class FavoritesSyncService extends GOAccountService {

    public static final String EXTRA_FORCE_SYNC = "extra_force_sync";
    public static final String EXTRA_SEND_SHARE_FAVORITES = "extra_send_share_favorites";

    private static final String logTag = "FavoritesSyncService";

    private ResultReceiver resultReceiver;
    private boolean sendShareFavorites;

    public FavoritesSyncService() {
        super(logTag);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The receiver is read under this literal key, so senders must use the same string. If the
        // extra is missing, the field stays null and later sends are skipped.
        resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");
        sendShareFavorites = intent.getBooleanExtra(EXTRA_SEND_SHARE_FAVORITES, false);

        final GOAccountManager accountManager = GOAccountManager.from(this);
        // -1 means no server account id is known yet. With no Facebook connection, or if doGCLogin
        // fails, there is nothing to sync, so the lock is released and the intent ends.
        if (accountManager.getUserProjectId() == -1) {
            if (GOFacebook.from(this).isConnected()) {
                if (!doGCLogin()) {
                    accountManager.unlockFavoritesAfterSync();
                    return;
                }
            } else {
                accountManager.unlockFavoritesAfterSync();
                return;
            }
        }

        // Pending local actions or the force flag choose a push. Otherwise only the server list is
        // pulled.
        if (GOAccountManager.from(this).hasFavoriteActionsToSync() || intent.getBooleanExtra(EXTRA_FORCE_SYNC, false)) {
            pushFavorites();
        } else {
            pullFavorites();
        }

        accountManager.unlockFavoritesAfterSync();
    }

    private void pushFavorites() {
        final GOAccountManager accountManager = GOAccountManager.from(this);
        int user_id = accountManager.getUserProjectId();
        // Only positive ids are synced. A zero or negative id skips the request without notifying
        // the receiver.
        if (user_id > 0) {
            try {

                Request request = FavoriteRequestHelper.buildSyncRequest(this, sendShareFavorites);

                final Response response = getHttpClient().newCall(request).execute();
                final int statusCode = response.code();
                if (response.isSuccessful()) {
                    // Get reference date
                    final String referenceDateS = response.header("Gc-Reference-Date", null);
                    if (referenceDateS != null) {
                        // The header value is in seconds and is turned into milliseconds, so
                        // 1500000000 becomes 1500000000000. A non-numeric value throws
                        // NumberFormatException, which is caught below as a RuntimeException.
                        final long referenceTime = Long.valueOf(referenceDateS) * 1000;
                        accountManager.onGCAccountServerFavoritesAnswer(response.body().string(), referenceTime);
                    } else {
                        // Without the reference time the body is never applied, and the receiver
                        // is not notified.
                        throw new RuntimeException("Http no header returned from Gc-Reference-Date");
                    }

                    if (resultReceiver != null) {
                        resultReceiver.send(0, null);
                    }
                } else {
                    response.body().close();
                    throw new RuntimeException("Http error " + statusCode + " " + response.message());
                }

            } catch (IOException e) {
                // Failures are only logged and the receiver gets no message, so callers can tell
                // success only by result code 0.
                Log.e(logTag, "exception", e);
            } catch (JSONException e) {
                Log.e(logTag, "exception", e);
            } catch (RuntimeException e) {
                Log.e(logTag, "exception", e);
            }
        }
    }

    private void pullFavorites() {
        final GOAccountManager accountManager = GOAccountManager.from(this);
        final int projectId = accountManager.getUserProjectId();

        // Unlike a push, a pull sends only the parent service's base POST parameters and no
        // pending actions. The request is built before the id check but sent only for positive
        // ids.
        final FormEncodingBuilder builder = new FormEncodingBuilder();
        addBasePostParams(builder);
        Request request = new Request.Builder()
                .url(String.format(Locale.US, GOWebServiceUtils.GC_ACCOUNT_FAVORITES_LIST, projectId))
                .post(builder.build()).build();

        if (projectId > 0) {
            try {
                final Response response = getHttpClient().newCall(request).execute();

                final int statusCode = response.code();
                if (response.isSuccessful()) {
                    // Get reference date
                    final String referenceDateS = response.header("Gc-Reference-Date", null);
                    if (referenceDateS != null) {
                        final long referenceTime = Long.valueOf(referenceDateS) * 1000;
                        accountManager.onGCAccountServerFavoritesAnswer(response.body().string(), referenceTime);
                    } else {
                        throw new RuntimeException("Http no header returned from Gc-Reference-Date");
                    }

                    if (resultReceiver != null) {
                        resultReceiver.send(0, null);
                    }
                } else {
                    response.body().close();
                    throw new RuntimeException("Http error " + statusCode + " " + response.message());
                }

            } catch (Exception e) {
                Log.e(logTag, "exception", e);
            }
        }
    }
}
