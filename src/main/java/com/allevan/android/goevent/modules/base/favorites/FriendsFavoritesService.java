/*
 * Fetches friends' favorites when favorite sharing is activated and an account id is known, and
 * passes the response body to the account manager. If the precondition fails, the server returns
 * an HTTP error or an I/O failure occurs, friendsFavoritesUpdateFailed is called instead.
 */
package com.allevan.android.goevent.modules.base.favorites;

import android.content.Intent;

import com.allevan.android.goevent.goframework.GOAccountService;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class FriendsFavoritesService extends GOAccountService {

	/**
	 * getSimpleName of FavoritesSyncService gives the same text that service uses as its tag, so
	 * both services log under one tag.
	 */
	private static final String logTag = FavoritesSyncService.class.getSimpleName();
	
	public FriendsFavoritesService() {
		super(logTag);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final GOAccountManager accountManager = GOAccountManager.from(this);
		if (accountManager.isFavoriteSharingActivated() && accountManager.getUserProjectId() != -1) {
			try {
				Response response = getHttpClient().newCall(FavoriteRequestHelper.buildFriendsFavorite(this)).execute();
				if (response.isSuccessful()) {
					accountManager.friendsFavoritesUpdated(response.body().string());
				} else {
					response.body().close();
					accountManager.friendsFavoritesUpdateFailed();
				}
			} catch (IOException e) {
				e.printStackTrace();
				accountManager.friendsFavoritesUpdateFailed();
			}
		} else {
			accountManager.friendsFavoritesUpdateFailed();
		}
	}
}
