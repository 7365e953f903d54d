/*
 * Maps each URI to a table and filter in buildSelection and serves album photos and the video list
 * from MultimediaDatabase through it. bulkInsert swaps the stored rows in one transaction;
 * single-row writes are not supported.
 */
package com.allevan.android.goevent.goframework.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.allevan.android.goevent.gcframework.util.GCSelectionBuilder;

/**
 * Provider of the photos and videos stored in {@link MultimediaDatabase}: the album photos that
 * PhotosHandler writes and the photo screens read (albums/#/photos), and the videos that
 * VideosHandler writes and VideosListFragment reads (videos). A bulk insert replaces what was
 * stored before for the same album, or all the videos.
 */
public class MultimediaProvider extends ContentProvider {

    private static final int PHOTOS_BY_ALBUM = 100;
    private static final int VIDEOS = 200;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(MultimediaContract.CONTENT_AUTHORITY, "albums/#/photos", PHOTOS_BY_ALBUM);
        uriMatcher.addURI(MultimediaContract.CONTENT_AUTHORITY, "videos", VIDEOS);
    }

    private MultimediaDatabase database;

    @Override
    public boolean onCreate() {
        database = new MultimediaDatabase(getContext());
        return true;
    }

    private GCSelectionBuilder buildSelection(Uri uri) {
        final GCSelectionBuilder builder = new GCSelectionBuilder();
        switch (uriMatcher.match(uri)) {
            case PHOTOS_BY_ALBUM:
                // For albums/12/photos the path segments are [albums, 12, photos], so index 1
                // gives the album id "12" as a bound argument.
                return builder.table("Photos").where("album_id=?", uri.getPathSegments().get(1));
            case VIDEOS:
                return builder.table("Videos");
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The caller's selection and arguments are added on top of the table and album filter
        // built from the URI.
        return buildSelection(uri).where(selection, selectionArgs)
                .query(database.getReadableDatabase(), projection, sortOrder);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Any URI other than an album's photos picks Videos here, but an unknown URI still throws
        // at the delete below, inside the transaction, so nothing is changed.
        final String table = uriMatcher.match(uri) == PHOTOS_BY_ALBUM ? "Photos" : "Videos";
        final SQLiteDatabase db = database.getWritableDatabase();
        int inserted = 0;
        db.beginTransaction();
        try {
            // Deleting the album's rows, or all videos, in the same transaction as the inserts
            // makes the swap all-or-nothing; an empty array just clears them and returns 0.
            buildSelection(uri).delete(db);
            for (ContentValues v : values) {
                // insert returns -1 for a failed row, which is skipped and not counted: 10 values
                // with 2 failures return 8 and the other rows still commit.
                if (db.insert(table, null, v) != -1) {
                    inserted++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return inserted;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case PHOTOS_BY_ALBUM:
                return MultimediaContract.Photos.CONTENT_TYPE;
            case VIDEOS:
                return MultimediaContract.Videos.CONTENT_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Writes go only through bulkInsert; this and the two methods below throw for every URI,
     * matched ones included.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }
}
