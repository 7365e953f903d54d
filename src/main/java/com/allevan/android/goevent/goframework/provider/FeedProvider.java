/*
 * Serves RSS entries and tweets from FeedDatabase through content URIs matched against rss,
 * rss/type/<number> and tweets. Queries and deletes build their where clause with
 * GCSelectionBuilder; for the typed RSS URI, the path number becomes an rss_type condition.
 * bulkInsert has table-specific rules. Tweets are inserted one by one and duplicates are skipped,
 * the previously newest tweet is flagged as a header, and the table is trimmed to 500 rows. RSS
 * values replace every stored row of the same type. update changes nothing and returns 0, and the
 * database field is set only in onCreate.
 */
package com.allevan.android.goevent.goframework.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSelectionBuilder;

import java.util.Arrays;
import java.util.List;

/**
 * Provider that stores various internet items, such as rss entries and tweets
 */
public class FeedProvider extends ContentProvider {

    private static final String TAG = "FeedProvider";
    
    private FeedDatabase database;

    private static final UriMatcher uriMatcher;

    private static final int TWEETS = 200;
    private static final int RSS = 100;
    private static final int RSS_BY_TYPE = 101;

    public interface RssQuery {
        /**
         * Order matters: each int constant below is the index of its column in this array, so both
         * must change together.
         */
        String[] PROJECTION = {
                "_id",
                "title",
                "subtitle",
                "thumbnail_url",
                "image_url",
                "content",
                "content_url",
                "rss_type",
                "date",
                "priority",
                "header_flag"
        };
        
        /**
         * Column indexes into PROJECTION for reading a cursor returned with this projection.
         */
        int _ID = 0;
        int TITLE = 1;
        int SUBTITLE = 2;
        int THUMBNAIL_URL = 3;
        int IMAGE_URL = 4;
        int CONTENT = 5;
        int CONTENT_URL = 6;
        int TYPE = 7;
        int DATE = 8;
        int PRIORITY = 9;
        int HEADER_FLAG = 10;
        
        /**
         * Newest first for display; SORT_ORDER_DELETE lists oldest first so trimming removes the
         * oldest rows.
         */
        String SORT_ORDER = "date DESC";
        String SORT_ORDER_DELETE = "date ASC";
    }
    
    public interface TwitterQuery {
        /**
         * Column indexes below match positions in this array.
         */
        String[] PROJECTION = {
                "_id",
                "user_name",
                "user_id",
                "text",
                "created_at",
                "profile_image_url",
                "header_flag"
        };
        
        int _ID = 0;
        int AUTHOR = 1;
        int AUTHOR_ID = 2;
        int TEXT = 3;
        int DATE = 4;
        int IMAGE_URL = 5;
        int HEADER = 6;
        
        String SORT_ORDER = "created_at DESC";
        String SORT_ORDER_DELETE = "created_at ASC";
        
    }
    
    /**
     * Build and return a {@link UriMatcher} that catches all {@link Uri}
     * variations supported by this {@link ContentProvider}.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = FeedContract.CONTENT_AUTHORITY;
        
        matcher.addURI(authority, "rss", RSS);
        // The # segment accepts only digits, so the type read from path segment 2 is numeric.
        matcher.addURI(authority, "rss/type/#", RSS_BY_TYPE);
        
        matcher.addURI(authority, "tweets", TWEETS);
        return matcher;
    }
    
    
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        Log.v(TAG, "bulkInsert(uri=" + uri + ", values=" + values + ")");
        final SQLiteDatabase db = database.getWritableDatabase();
        final int match = uriMatcher.match(uri);

        switch (match) {
        case TWEETS:
        	long lastTweetId = -1;
        	int existingTweets = -1;

        	// The first row under created_at DESC is the newest stored tweet. Its id and the row
        	// count stay -1 when the table is empty.
        	final Cursor c = query(uri, TwitterQuery.PROJECTION, null, null, TwitterQuery.SORT_ORDER);
        	if(c != null){
        		if(c.moveToFirst()){
        			lastTweetId = c.getLong(TwitterQuery._ID);
        			existingTweets = c.getCount();
        		}
        		c.close();
        	}

        	db.beginTransaction();
        	int inserted = 0;
        	try {
        		for (ContentValues v : values) {
        			// insertOrThrow raises SQLException for a rejected row, such as a duplicate
        			// _id. Catching it per row lets the other rows still go in, and only successes
        			// are counted.
        			try{
        				if (db.insertOrThrow("Tweets", null, v) != -1) {
        					inserted++;
        				}
        			}catch (SQLException e) {
        				//Ignore doubles values in the insertion
        			}
        		}

        		//If one or more insertions failed (duplicated), don't add an header the date array should be
        		//in descending order
        		if(inserted == values.length && lastTweetId != -1){
        			Log.v(TAG, "bulkInsert add header");
        			ContentValues headerValues = new ContentValues();
        			headerValues.put("header_flag", 1);
        			db.update("Tweets", headerValues, "_id=" + lastTweetId, null);
        		}

        		db.setTransactionSuccessful();
        	} finally {
        		db.endTransaction();
        	}

        	//Store 500 tweets max
        	int max = existingTweets + inserted;
        	if(max > 500){
        		Log.v(TAG, "DELETE");
        		db.beginTransaction();
        		try{
        			Log.v(TAG, "DELETE");
        			db.execSQL("DELETE FROM Tweets WHERE _id"
        					+ " IN (" 
        					+ "SELECT _id FROM Tweets"
        					+ " ORDER BY " + TwitterQuery.SORT_ORDER_DELETE + " LIMIT ?" + ")"
        					, new String[]{Integer.toString(max - 500)});
        			db.setTransactionSuccessful();
        		}finally{
        			db.endTransaction();
        		}
        	}

        	return inserted;

        case RSS:
        case RSS_BY_TYPE:
        	if (values.length == 0) {
        		return 0;
        	}

        	// Every value in the batch is treated as having the type of the first one.
        	int type = values[0].getAsInteger("rss_type");

        	int toBeInserted = 0;
        	db.beginTransaction();
        	try{

        		Cursor rss = query(uri, RssQuery.PROJECTION, "rss_type=" + type, null, RssQuery.SORT_ORDER);
        		// Reports only growth: 12 new values against 10 stored of that type returns 2, and
        		// 8 against 10 returns 0.
        		if(values.length - rss.getCount() > 0)
        			toBeInserted = values.length - rss.getCount();
        		rss.close();

        		// Old rows of this type are deleted and the new ones inserted in one transaction.
        		// A failure before setTransactionSuccessful leaves the stored rows unchanged.
        		delete(uri, "rss_type=" + type, null);
        		for (ContentValues v : values) {
        			// Unlike the tweet path, insert returns -1 on failure instead of throwing, and
        			// the result is not checked.
        			db.insert("Rss", null, v);
        		}

        		db.setTransactionSuccessful();

        	} finally {
        		db.endTransaction();
        	}

        	return toBeInserted;
        default:
        	return super.bulkInsert(uri, values);
        }
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.v(TAG, "insert(uri=" + uri + ")");
        final SQLiteDatabase db = database.getWritableDatabase();
        
        final int match = uriMatcher.match(uri);

        long id = 0;
        switch (match) {
            case TWEETS:

                id = db.insertOrThrow("Tweets", null, values);

                // insertOrThrow throws rather than returning -1, so the id here is a real row id
                // and the URI is built.
                return FeedContract.Tweets.buildTweetUri(id);
                
            case RSS:
                // RSS inserts return null instead of a row URI.
                id = db.insertOrThrow("Rss", null, values);
                return null;
                
            case RSS_BY_TYPE:
                id = db.insertOrThrow("Rss", null, values);
                return null;
                
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /** {@inheritDoc} */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.v(TAG, "delete(uri=" + uri + ", selection=" + selection + ", selectionArgs=" + Arrays.toString(selectionArgs) + ")");
        final SQLiteDatabase db = database.getWritableDatabase();

        final GCSelectionBuilder builder = new GCSelectionBuilder();
        final int match = uriMatcher.match(uri);
        final List<String> segments = uri.getPathSegments();
        
        switch (match) {
            case TWEETS:
                builder.table("Tweets");
                builder.where(selection, selectionArgs);
                return builder.delete(db);
            case RSS:
                builder.table("Rss");
                builder.where(selection, selectionArgs);
                return builder.delete(db);
            case RSS_BY_TYPE:
                // Segment 2 is the number after rss/type; it is handed to the builder as an
                // rss_type condition along with the caller's selection.
                String type_by_type = segments.get(2);
                
                builder.table("Rss");
                builder.where("rss_type=?", type_by_type);
                builder.where(selection, selectionArgs);
                
                return builder.delete(db);
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.v(TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(projection) + ")");
        final SQLiteDatabase db = database.getReadableDatabase();
        
        final GCSelectionBuilder builder = new GCSelectionBuilder();
        final int match = uriMatcher.match(uri);
        final List<String> segments = uri.getPathSegments();
        
        switch (match) {
            case RSS:
                builder.table("Rss");
                builder.where(selection, selectionArgs);
                return builder.query(db, projection, sortOrder);
                
            case RSS_BY_TYPE:
                // The typed URI limits results to the path's rss_type in addition to any caller
                // selection, which is why bulkInsert's count query with this URI still works.
                String type_by_type = segments.get(2);
                builder.table("Rss");
                builder.where("rss_type=?", type_by_type);
                builder.where(selection, selectionArgs);
                return builder.query(db, projection, sortOrder);
                
            case TWEETS:
                builder.table("Tweets");
                builder.where(selection, selectionArgs);
                return builder.query(db, projection, sortOrder);
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getType(Uri uri) {
        final int match = uriMatcher.match(uri);
        switch (match) {
            case RSS:
            case RSS_BY_TYPE:
                // Both RSS URIs return the directory type; no single-item URI is matched here.
                return FeedContract.Rss.CONTENT_TYPE;
            case TWEETS:
                return FeedContract.Tweets.CONTENT_TYPE;
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onCreate() {
        // Other methods use this field, so onCreate must run before any query, insert or delete.
        database = new FeedDatabase(getContext());
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    static {
        // Runs once when the class loads, so every instance shares one matcher.
        uriMatcher = buildUriMatcher();
    }
}
