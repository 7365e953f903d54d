/*
 * Serves the user's markers, favorite actions, recommendations and recommendation origins to other
 * components through content URIs. A static UriMatcher turns each URI into a table code, and every
 * operation switches on that code. Most statements are built with GCSelectionBuilder over the
 * database created in onCreate, which the framework calls before any other method. Writes notify
 * observers of the URI afterwards so listening cursors reload. Favorite actions are always written
 * through an insert-or-replace helper, and recommendations are read only through a fixed query
 * that attaches the titles of their origins.
 */
package com.allevan.android.goevent.goframework.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSelectionBuilder;

public class UserDataProvider extends ContentProvider {

	private static final String TAG = UserDataProvider.class.getSimpleName();

	/**
	 * Built once when the class loads. The codes declared below are compile-time constants, so
	 * they already hold their values when buildUriMatcher runs.
	 */
	private static final UriMatcher uriMatcher = buildUriMatcher();

	private static final int MARKERS = 100;
	private static final int FAVORITE_ACTIONS = 400;
	private static final int RECOMMENDATIONS = 500;
	private static final int RECOMMENDATIONS_FROMS = 600;

	private UserDataDatabase database;

	private static UriMatcher buildUriMatcher() {
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		final String authority = "com.allevan.summertime.userdata";

		// Only these exact paths match. A URI with an extra segment, such as .../markers/5, gets
		// NO_MATCH (-1) and falls to each switch's default.
		matcher.addURI(authority, "markers", MARKERS);
		matcher.addURI(authority, "favorite_actions", FAVORITE_ACTIONS);
		matcher.addURI(authority, "recommendations", RECOMMENDATIONS);
		matcher.addURI(authority, "recommendationsfroms", RECOMMENDATIONS_FROMS);

		return matcher;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		Log.v(TAG, "bulkInsert(uri=" + uri + ", values=" + values + ")");

		SQLiteDatabase db = database.getWritableDatabase();
		final int match = uriMatcher.match(uri);

		switch (match) {
			case MARKERS:
				db.beginTransaction();
				try {
					for (ContentValues value : values) {
						// Marker values are applied as updates keyed by their _id, routed through
						// update() so each row also sends its own change notification. A value
						// without _id throws here, and the finally block then ends the transaction
						// without marking it successful.
						update(uri, value, "_id=?", new String[] { value.getAsLong("_id").toString() });
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				// Reports the number of values passed in, not the number of rows that update()
				// changed.
				return values.length;
			case FAVORITE_ACTIONS:
				db.beginTransaction();
				try {
					for (ContentValues value : values) {
						// Calls the helper directly on the open database so the rows share the
						// outer transaction, and one change notification is sent for the batch.
						insertFavoriteAction(value, db);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				notifyUriChanged(uri);
				return values.length;
			default:
				// The base implementation calls insert() once per value, so recommendations and
				// origins are inserted row by row, and unknown URIs throw there.
				return super.bulkInsert(uri, values);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = database.getWritableDatabase();
		GCSelectionBuilder builder = new GCSelectionBuilder();
		final int match = uriMatcher.match(uri);

		int deletedRows;
		switch (match) {
			case MARKERS:
				builder.table("Markers");
				builder.where(selection, selectionArgs);
				deletedRows = builder.delete(db);
				break;
			case FAVORITE_ACTIONS:
				builder.table("FavoriteActions");
				// An empty selection becomes a clause that matches every row with a non-negative
				// object_id. Markers get no such default and pass the caller's selection through
				// unchanged.
				builder.where(TextUtils.isEmpty(selection) ? "object_id >= 0" : selection, selectionArgs);
				deletedRows = builder.delete(db);
				break;
			case RECOMMENDATIONS_FROMS:
				builder.table("RecommendationsFroms");
				builder.where(TextUtils.isEmpty(selection) ? "_id >= 0" : selection, selectionArgs);
				deletedRows = builder.delete(db);
				break;
			case RECOMMENDATIONS:
				builder.table("Recommendations");
				builder.where(TextUtils.isEmpty(selection) ? "object_id >= 0" : selection, selectionArgs);
				deletedRows = builder.delete(db);
				break;
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		// Runs after every matched delete, even when no row was removed.
		notifyUriChanged(uri);
		return deletedRows;
	}

	@Override
	public String getType(Uri uri) {
		final int match = uriMatcher.match(uri);

		switch (match) {
			case MARKERS:
				return "vnd.android.cursor.dir/vnd.goevent.marker";
			case FAVORITE_ACTIONS:
				return "vnd.android.cursor.dir/vnd.goevent.favoriteactions";
			case RECOMMENDATIONS:
				return "type";
			case RECOMMENDATIONS_FROMS:
				return "origin";
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = database.getWritableDatabase();
		final int match = uriMatcher.match(uri);
		Uri result = null;

		switch (match) {
			case MARKERS:
				// insertOrThrow raises SQLException on a constraint failure instead of returning
				// -1, so the URI is only built for a real row id.
				long markerId = db.insertOrThrow("Markers", null, values);
				result = UserDataContract.Markers.buildMarkerUri(markerId);
				break;
			case FAVORITE_ACTIONS:
				// The helper returns no id, so a favorite-action insert hands the caller a null
				// URI.
				insertFavoriteAction(values, db);
				break;
			case RECOMMENDATIONS:
				long recommendationId = db.insertOrThrow("Recommendations", null, values);
				result = UserDataContract.Recommendations.buildRecommendationsUri(recommendationId);
				break;
			case RECOMMENDATIONS_FROMS:
				long originId = db.insertOrThrow("RecommendationsFroms", null, values);
				result = UserDataContract.Recommendations.buildRecommendationsUri(originId);
				break;
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		if (uri != null) notifyUriChanged(uri);

		return result;
	}

	@Override
	public boolean onCreate() {
		database = new UserDataDatabase(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = database.getReadableDatabase();
		GCSelectionBuilder builder = new GCSelectionBuilder();
		final int match = uriMatcher.match(uri);

		switch (match) {
			case MARKERS:
				builder.table("Markers");
				builder.where(selection, selectionArgs);
				return builder.query(db, projection, sortOrder);
			case FAVORITE_ACTIONS:
				builder.table("FavoriteActions");
				builder.where(selection, selectionArgs);
				return builder.query(db, projection, sortOrder);
			case RECOMMENDATIONS:
				// Recommendations ignore the caller's projection, selection and sort order, and
				// always return the fixed query below.
				return queryRecommendations(db);
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	private Cursor queryRecommendations(SQLiteDatabase db) {
		// For each recommendation, the subquery joins the titles of the origin rows that point at
		// its object_id and type, e.g. "Alpha, Beta". With no such rows, group_concat yields NULL
		// and the outer WHERE drops the recommendation. Perfect matches come first, then higher
		// scores.
		final String query =
				"SELECT object_id AS _id," +
				"type AS Type, " +
				"title AS Title, " +
				"photo_suffix AS PhotoSuffix, " +
				"score AS Score, " +
				"perfect_match AS PerfectMatch, " +
				"( SELECT group_concat(RecommendationsFroms.title,', ') " +
				" FROM RecommendationsFroms " +
				"WHERE recommended_id = object_id " +
				"AND recommended_type = Recommendations.type) AS ReferencedBy " +
				"FROM Recommendations " +
				"WHERE  ReferencedBy IS NOT NULL " +
				" ORDER BY PerfectMatch DESC, Score DESC";

		return db.rawQuery(query, null);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = database.getReadableDatabase();
		GCSelectionBuilder builder = new GCSelectionBuilder();
		final int match = uriMatcher.match(uri);

		int updatedRows;

		switch (match) {
			case MARKERS:
				builder.table("Markers");
				builder.where(selection, selectionArgs);
				updatedRows = builder.update(db, values);
				break;
			case FAVORITE_ACTIONS:
				builder.table("FavoriteActions");
				builder.where(selection, selectionArgs);
				// Favorite-action updates notify listeners, like marker updates.
				updatedRows = builder.update(db, values);
				break;
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		notifyUriChanged(uri);
		return updatedRows;
	}

	/**
	 * A null observer argument means every observer registered for the URI is told. A null URI is
	 * silently skipped.
	 */
	private void notifyUriChanged(Uri uri) {
		if (uri != null) {
			ContentResolver resolver = getContext().getContentResolver();
			resolver.notifyChange(uri, null);
		}
	}

	private void insertFavoriteAction(ContentValues values, SQLiteDatabase db) {
		// When a row with the same key already exists, it is replaced instead of failing. Keys
		// missing from the values bind as null.
		db.execSQL("INSERT OR REPLACE INTO " + "FavoriteActions"
				+ " (object_id,type,timestamp,must_sync,added) VALUES (?,?,?,?,?)",
				new Object[] {
						values.get("object_id"),
						values.get("type"),
						values.get("timestamp"),
						values.get("must_sync"),
						values.get("added")});
	}
}
