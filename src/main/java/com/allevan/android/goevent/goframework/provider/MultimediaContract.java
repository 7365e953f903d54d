package com.allevan.android.goevent.goframework.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Definition of the Multimedia contract to access it
 */
public class MultimediaContract {

	/**
	 * The content authority
	 */
	public static final String CONTENT_AUTHORITY = "com.allevan.summertime.multimedia";

	/**
	 * The base path to access this contract content
	 */
	private static final Uri baseUri = Uri.parse("content://" + CONTENT_AUTHORITY);

	/**
	 * Những trường dữ liệu chứa hình ảnh
	 */
	public static class Photos implements BaseColumns {
		/**
		 * Fully qualified URI for "photo" resources.
		 */
		public static final Uri CONTENT_URI =
				baseUri.buildUpon().appendPath("photos").build();

		/**
		 * MIME type used when requesting a directory of photos.
		 */
		public static final String CONTENT_TYPE
				= "vnd.android.cursor.dir/vnd.goevent.photo";

		/**
		 * MIME type used when requesting a specific photo.
		 */
		public static final String CONTENT_ITEM_TYPE
				= "vnd.android.cursor.item/vnd.goevent.photo";

		/**
		 * Build {@link android.net.Uri} for requested {@link Photos#_ID}.
		 */
		public static Uri buildPhotoUri(long photoId) {
			if (photoId < 0) {
				return null;
			} else {
				// This builds .../photos/<id>.
				return CONTENT_URI.buildUpon().appendPath(Long.toString(photoId)).build();
			}
		}

		/**
		 * Build {@link Uri} for photos in the requested {@link Albums#_ID}.
		 */
		public static Uri buildPhotosForAlbumUri(long albumId) {
			// A negative album id yields null, with no URI built.
			if (albumId < 0) {
				return null;
			} else {
				return Albums.CONTENT_URI.buildUpon()
						.appendPath(Long.toString(albumId))
						.appendPath("photos")
						.build();
			}
		}
	}

	/**
	 * Những trường dữ liệu chứa video
	 */
	public static class Videos implements BaseColumns {
		/**
		 * Fully qualified URI for "video" resources.
		 */
		public static final Uri CONTENT_URI = baseUri.buildUpon().appendPath("videos").build();

		/**
		 * MIME type used when requesting a directory of videos.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.goevent.video";

		/**
		 * MIME type used when requesting a specific video.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.goevent.video";

		/**
		 * Build {@link Uri} for requested {@link Videos#_ID}.
		 */
		public static Uri buildVideoUri(long videoId) {
			if (videoId < 0) {
				return null;
			} else {
				return CONTENT_URI.buildUpon().appendPath(Long.toString(videoId)).build();
			}
		}
	}

	/**
	 * Những trường dữ liệu chứa album
	 */
	public static class Albums implements BaseColumns {
		/**
		 * Fully qualified URI for "album" resources.
		 */
		public static final Uri CONTENT_URI = baseUri.buildUpon().appendPath("albums").build();

		/**
		 * MIME type used when requesting a directory of albums.
		 */
		public static final String CONTENT_TYPE
				= "vnd.android.cursor.dir/vnd.goevent.album";

		/**
		 * MIME type used when requesting a specific album.
		 */
		public static final String CONTENT_ITEM_TYPE
				= "vnd.android.cursor.item/vnd.goevent.album";

		/**
		 * Build {@link Uri} for requested {@link Albums#_ID}.
		 */
		public static Uri buildAlbumUri(long albumID) {
			if (albumID < 0) {
				return null;
			} else {
				return CONTENT_URI.buildUpon().appendPath(Long.toString(albumID)).build();
			}
		}
	}
}
