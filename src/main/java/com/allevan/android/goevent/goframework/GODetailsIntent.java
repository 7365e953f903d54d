/*
 * Builds intents that open a detail screen for a schedule entity, either from a content URI or
 * from an explicit type and id. The URI overload matches the path against three patterns, turns
 * the match code into a detail type, parses the trailing id and then falls through the other
 * overloads. Those overloads put both values into a bundle and open a modal activity. The fragment
 * variant builds the same bundle but wraps it for in-place display instead.
 */
package com.allevan.android.goevent.goframework;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Bundle;

import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;

public class GODetailsIntent {
	
	/**
	 * Shared by all calls and filled once in the static block; unknown URIs match as
	 * UriMatcher.NO_MATCH (-1), which falls to the default case below.
	 */
	private final static UriMatcher uriMatcher;

	public static final String EXTRA_GOEVENT_ID = "com.allevan.android.goevent.extra.GOEVENT_ID";
	public static final String EXTRA_GOEVENT_TYPE = "com.allevan.android.goevent.extra.GOEVENT_TYPE";

	private GODetailsIntent() {
	}

	static
	{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The codes 1024, 1280 and 1536 only need to be distinct and agree with the switch in
		// createIntent(Context, Uri).
		uriMatcher.addURI("com.allevan.summertime.schedule", "artists/*", 1024);
		uriMatcher.addURI("com.allevan.summertime.schedule", "events/*", 1280);
		uriMatcher.addURI("com.allevan.summertime.schedule", "venues/*", 1536);
	}

	public static Intent createIntent(Context context, Uri uri)
	{
		int entityType;
		int matchType = uriMatcher.match(uri);
		// Map the matched URI code to the detail entity type
		switch (matchType)
		{
			// For example, an events/42 path on the schedule authority matches 1280, so the intent
			// carries type 0 and id 42; any other path returns null.
			case 1024 :
				entityType = 2;
				break;
			case 1280:
				entityType = 0;
				break;
			case 1536:
				entityType = 4;
				break;
			default: return null;
		}
		
		// parseId reads the last path segment as a long, and the cast keeps only its low 32 bits.
		return createIntent(context, entityType, (int)ContentUris.parseId(uri));
	}
	
	public static Intent createIntent(Context context, int type, int detailId)
	{
		return createIntent(context, type, detailId, null);
	}
	
	public static Intent createIntent(Context context, int type, int detailId, Bundle extraBundle)
	{
		// A caller-supplied bundle is written into directly, so any existing values under the two
		// extra keys are overwritten.
		if (extraBundle == null)
		{
			extraBundle = new Bundle();
		}
		extraBundle.putInt(EXTRA_GOEVENT_ID, detailId);
		extraBundle.putInt(EXTRA_GOEVENT_TYPE, type);

		return FeatureHelper.createModalFragmentActivity(context, DetailViewConfiguration.getDetailClassForType(type), extraBundle);
	}

	public static FeatureHelper.FragmentIntent createFragmentIntent(Context context, int type, int id) {
		Class c = DetailViewConfiguration.getDetailClassForType(type);
		// A type with no configured detail class yields null instead of a wrapper.
		if (c != null) {
			Bundle extra = new Bundle();
			extra.putInt(EXTRA_GOEVENT_ID, id);
			extra.putInt(EXTRA_GOEVENT_TYPE, type);
			return new FeatureHelper.FragmentIntent(c, extra);
		}
		return null;
	}
}
