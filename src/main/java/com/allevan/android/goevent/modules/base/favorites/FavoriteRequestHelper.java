/*
 * Builds form-encoded OkHttp POST requests for the favorites endpoints. Each one fills the user's
 * project id into a URL template and sends the account's user JSON as auth_token. The sync request
 * also carries the pending favorite actions.
 */
package com.allevan.android.goevent.modules.base.favorites;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import java.util.Locale;

public class FavoriteRequestHelper {

	public static Request buildSyncRequest(Context context, boolean sharePreferencesIsNew) {

		GOAccountManager accountManager = GOAccountManager.from(context);

		final String url = String.format(Locale.US, GOWebServiceUtils.GC_ACCOUNT_FAVORITES_UPDATE, accountManager.getUserProjectId());

		final FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("auth_token", GOAccountManager.from(context).getGCUserJSON());
		// share_favorites is added only when the caller marks the sharing preference as new.
		// Otherwise the field is left out of the form.
		if(sharePreferencesIsNew) {
			builder.add("share_favorites", accountManager.isFavoriteSharingEnabled() ? "1" : "0");
		}
		builder.add("auth_type", "facebook-mobile");
		builder.add("callback", "1");
		String favoriteActionsJSON = accountManager.computeFavoriteActionsJSON();
		// A null actions JSON is sent as an empty JSON array, so the data field is always present.
		builder.add("data", favoriteActionsJSON == null ? "[]" : favoriteActionsJSON);

		return new Request.Builder()
				.url(url)
				.post(builder.build())
				.build();
	}

	public static Request buildFriendsFavorite(Context context) {
		GOAccountManager accountManager = GOAccountManager.from(context);

		final String url = String.format(Locale.US, GOWebServiceUtils.GC_ACCOUNT_FRIENDS_FAVORITES, accountManager.getUserProjectId());

		final FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("auth_token", GOAccountManager.from(context).getGCUserJSON());
		builder.add("auth_type", "facebook-mobile");

		return new Request.Builder()
				.url(url)
				.post(builder.build())
				.build();
	}
}
