/*
 * Records past search queries under a fixed authority. The constructor registers authority and
 * query mode before the framework uses the provider.
 */
package com.allevan.android.goevent.goframework.search;

import android.content.SearchRecentSuggestionsProvider;

public class GOSearchRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {

	public final static String AUTHORITY = "com.allevan.summertime.searchSuggestions";
	public final static int MODE = DATABASE_MODE_QUERIES;

	public GOSearchRecentSuggestionsProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
