/*
 * Shows one album's photos as a grid of thumbnails and, behind a toolbar item, lets the user take
 * a new photo for that album. The syncing base class starts PhotosService with the intent from
 * getSyncingIntent and reports progress through onShowLoading, onShowData and onShowError, which
 * switch between the StatefulView and the grid. A fullscreen data callback restarts a CursorLoader
 * over the album's photo rows, and onLoadFinished picks the empty or normal state and swaps the
 * cursor into PhotoGridAdapter. Tapping a thumbnail opens PhotoSwitcherFragment at that position.
 * Taking a photo goes through a camera permission check, the camera app, and then
 * onActivityResult, which hands the saved pendingPhotoPath to PhotoSendActivity.
 */
package com.allevan.android.goevent.modules.photos;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.widget.GCToolbar;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOSyncingFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.LoaderId;
import com.allevan.android.goevent.goframework.provider.MultimediaContract;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.photobooth.ImageManager;

import java.io.File;
import java.util.Locale;

public class PhotosListFragment extends GOSyncingFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, GCDetachableResultReceiver.Receiver, GCToolbar.OnToolbarItemSelectedListener {

	public static final String EXTRA_ALBUM_ID = "com.allevan.android.goevent.extra.ALBUM_ID";
	public static final String EXTRA_ALBUM_GOEVENT_ID = "com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID";
	public static final String EXTRA_ALBUM_TITLE = "com.allevan.android.goevent.extra.EXTRA_ALBUM_TITLE";
	public static final String EXTRA_ALBUM_CAN_UPLOAD = "com.allevan.android.goevent.extra.EXTRA_ALBUM_CAN_UPLOAD";
	public static final String EXTRA_PENDING_PHOTO_PATH = "com.allevan.android.goevent.extra.EXTRA_PENDING_PHOTO_PATH";

	/**
	 * Request code passed to startActivityForResult for the camera and matched again in
	 * onActivityResult.
	 */
	public static final int REQUEST_TAKE_PICTURE = 0xFEFE;

	private PhotoGridAdapter photoAdapter;
	private GridView gridView;
	private StatefulView statefulView;

	private int albumId;
	private String albumGoEventId;
	private String albumTitle;

	/**
	 * File the camera writes into. It is saved in onSaveInstanceState and restored in onCreate,
	 * because the activity can be recreated while the camera app is in front, and onActivityResult
	 * still needs the path.
	 */
	private String pendingPhotoPath;

	private BroadcastReceiver photoSentReceiver;

	/**
	 * Set true by a fullscreen data callback and false by a fullscreen error. While it is true,
	 * onShowLoading leaves the grid visible, so a refresh keeps the photos already on screen.
	 */
	private boolean dataLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// -1 marks a missing album argument, and onShowData then skips starting the loader.
		albumId = getArguments().getInt(EXTRA_ALBUM_ID, -1);
		albumGoEventId = getArguments().getString(EXTRA_ALBUM_GOEVENT_ID);
		albumTitle = getArguments().getString(EXTRA_ALBUM_TITLE);

		if (savedInstanceState != null) {
			pendingPhotoPath = savedInstanceState.getString(EXTRA_PENDING_PHOTO_PATH);
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflate(inflater, R.layout.photos_list, container);

		photoAdapter = new PhotoGridAdapter(getActivity());

		gridView = rootView.findViewById(R.id.photos_gridview);
		// The GridView itself shows android.R.id.empty whenever the adapter has no rows.
		gridView.setEmptyView(rootView.findViewById(android.R.id.empty));
		gridView.setAdapter(photoAdapter);
		gridView.setOnItemClickListener(this);

		GOTextManager txtMgr = GOTextManager.from(getContext());

		statefulView = rootView.findViewById(com.allevan.summertime.R.id.stateful_view);
		statefulView.setLoadingText(txtMgr.getString(110));
		statefulView.setErrorTitle(txtMgr.getString(112));
		statefulView.setErrorSubtitle(txtMgr.getString(50702));
		statefulView.setEmptyTitle(txtMgr.getString(50705));
		statefulView.setImageResources("design_general_empty");
		// Starts in STATE_LOADING, the same state onShowLoading sets. onLoadFinished or onShowError
		// later replace it.
		statefulView.setState(StatefulView.STATE_LOADING);

		// Toolbar with the take-photo button, only when photo upload is enabled
		if (getLoaderView()) {
			new GCToolbar(getActivity(), this).inject(rootView);
		}

		if (getLoaderView()) {
			photoSentReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					GCToastUtils.showShortToast(getActivity(), intent.getStringExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_SENT_FEEDBACK_TEXT"), "DEFAULT_BACKGROUND");
				}
			};
			getActivity().registerReceiver(photoSentReceiver, new IntentFilter("com.allevan.android.goevent.modules.photos.actions.ACTION_PHOTO_SEND"));
		}

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString(EXTRA_PENDING_PHOTO_PATH, pendingPhotoPath);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The fragment is retained, so it outlives its views. The callbacks below check these
		// fields for null so they do nothing while no view exists.
		gridView = null;
		statefulView = null;
	}

	@Override
	protected void onShowLoading(boolean fullscreen, Bundle loadingArgs) {
		super.onShowLoading(fullscreen, loadingArgs);

		// Only a fullscreen load that comes before any data hides the grid behind the loading
		// state.
		if (!dataLoaded && fullscreen && statefulView != null && gridView != null) {
			statefulView.setState(StatefulView.STATE_LOADING);
			gridView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onShowData(boolean fullscreen, Bundle loadingArgs) {
		super.onShowData(fullscreen, loadingArgs);

		// A sync counts as loaded only when it is fullscreen, the album id is known and the
		// fragment is attached. The loader needs all three.
		if (fullscreen && albumId != -1 && getActivity() != null) {
			dataLoaded = true;
			if (fullscreen && gridView != null) {
				gridView.setVisibility(View.VISIBLE);

				// restartLoader restarts it if it's already running
				getActivity().getLoaderManager().restartLoader(LoaderId.LOADER_ID_PHOTOS, Bundle.EMPTY, this);
			}
		}
	}

	@Override
	protected void onShowError(boolean fullscreen, Bundle args) {
		super.onShowError(fullscreen, args);

		if (fullscreen && statefulView != null && gridView != null) {
			dataLoaded = false;
			gridView.setVisibility(View.GONE);
			statefulView.setState(StatefulView.STATE_ERROR);
		}
	}

	/* Upload button */
	@Override
	public void createToolbarOptions(GCToolbar toolbar) {
		if (getLoaderView()) {
			toolbar.addItem("gd_action_bar_take_photo", R.id.action_bar_export, GOTextManager.from(getContext()).getString(102103));
		}
	}

	@Override
	public void onToolbarItemSelected(View view, int itemId) {
		switch (itemId) {
			case R.id.action_bar_export:
				PermissionHelper.with(getActivity()).checkCameraPermission(new PermissionHelper.SimpleRequestPermissionListener() {
					@Override
					public void onRequestPermissions() {
						long ts = System.currentTimeMillis();
						// The path is built from the current time in milliseconds and kept in a
						// field until the camera returns.
						pendingPhotoPath = ImageManager.getImagePath(getContext(), ts);

						File f = new File(pendingPhotoPath);

						try {
							// The parent directories and an empty file are created before the
							// file's Uri goes to the camera. Any exception here, including I/O
							// errors, shows an error toast instead of starting the camera.
							if (!f.exists()) {
								f.getParentFile();
								f.getParentFile().mkdirs();
								f.createNewFile();
							}

							Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
							startActivityForResult(takePictureIntent, REQUEST_TAKE_PICTURE);
						} catch (Exception e) {
							GCToastUtils.showShortToast(getContext(), GOTextManager.from(getContext()).getString(106105), "ERROR_DEFAULT");
						}
					}
				});
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_TAKE_PICTURE:
				// Only a confirmed capture sends the two metrics events and opens the send screen.
				// A cancelled capture does nothing.
				if (resultCode == Activity.RESULT_OK) {
					GOMetricsManager.from(getContext()).sendEvent("user_photo", "take", albumGoEventId, null);
					Bundle params = new Bundle();
					params.putString("event_type", "photo");
					GOMetricsManager.from(getContext()).sendUserEvent("photo_taken", params);

					final GOTextManager txtMgr = GOTextManager.from(getContext());
					Intent photoIntent = new Intent(getContext(), PhotoSendActivity.class);
					photoIntent.putExtra(EXTRA_ALBUM_TITLE, albumTitle);
					// This ALBUM_ID extra carries the string albumGoEventId, not the int albumId.
					photoIntent.putExtra("com.allevan.android.goevent.extra.EXTRA_ALBUM_ID", albumGoEventId);
					photoIntent.putExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_PATH", pendingPhotoPath);
					photoIntent.putExtra("com.allevan.android.goevent.extra.EXTRA_SHOW_TOAST", false);
					try {
						startActivity(photoIntent);
					} catch (ActivityNotFoundException e) {
						GCToastUtils.showShortToast(getContext(), txtMgr.getString(51602), "ERROR_DEFAULT");
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected Intent getSyncingIntent() {
		// The extra keys hold the same strings as the constants PhotosService reads, so the
		// service gets the int row id and the string event id.
		Intent intent = new Intent(getContext(), PhotosService.class);
		intent.putExtra(EXTRA_ALBUM_ID, albumId);
		intent.putExtra(EXTRA_ALBUM_GOEVENT_ID, albumGoEventId);
		return intent;
	}

	@Override
	protected boolean isFragmentRetained() {
		return true;
	}

	@Override
	protected boolean isOutdated() {
		return true;
	}

	/* Loader callbacks */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Selects the album's rows in ascending sort_order, using the projection whose column
		// positions bindView relies on.
		return new CursorLoader(getActivity(), MultimediaContract.Photos.buildPhotosForAlbumUri(albumId), PhotoQuery.COLUMNS, null, null, "sort_order ASC");

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (statefulView != null && gridView != null) {
			// A null cursor and a cursor with zero rows both show the empty state. The cursor is
			// still swapped in below.
			if (data == null || data.getCount() == 0) {
				statefulView.setState(StatefulView.STATE_EMPTY);
				gridView.setVisibility(View.GONE);
			} else {
				statefulView.setState(StatefulView.STATE_NONE);
				gridView.setVisibility(View.VISIBLE);
			}
		}

		// swapCursor hands back the old cursor without closing it, which leaves closing to the
		// loader that owns it.
		photoAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor.
		photoAdapter.swapCursor(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor cursor = photoAdapter.getCursor();

		// Guards against a click arriving before the first load or after a reset.
		if (cursor == null || cursor.getCount() == 0) {
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_ALBUM_GOEVENT_ID, albumGoEventId);
		// The clicked position from the grid gives the row index.
		bundle.putInt("com.allevan.android.goevent.extra.EXTRA_PHOTO_POSITION", position);
		bundle.putInt("com.allevan.android.goevent.extra.EXTRA_ALBUM_ID", albumId);

		startActivity(FeatureHelper.createModalFragmentActivity(getActivity(), PhotoSwitcherFragment.class, bundle));
	}

	private interface PhotoQuery {
		/**
		 * The order matters: index 2, thumbnail_url, is the column bindView reads.
		 */
		String[] COLUMNS = new String[]{"_id", "goevent_id", "thumbnail_url", "image_url", "title", "datetime", "author"};
	}

	private class PhotoGridAdapter extends CursorAdapter {

		private LayoutInflater inflater;

		public PhotoGridAdapter(Context context) {
			// The adapter starts without a cursor and with auto-requery off. Rows arrive only
			// through swapCursor from the loader callbacks.
			super(context, null, false);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ImageView imageView = (ImageView) view;

			// Views are recycled, so the background color is set again on every bind before the
			// thumbnail is requested.
			imageView.setBackgroundColor(GOColorManager.from(context).getColor("button_background_disabled"));

			// Column 2 is the thumbnail URL
			GOImageManager.from(getContext()).setImage(cursor.getString(2), imageView);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// The layout is inflated without attaching it. Its root must be an ImageView, because
			// bindView casts it.
			return inflater.inflate(R.layout.photos_thumbnail, parent, false);
		}
	}

	@Override
	public String getMetricsViewName() {
		if (getArguments() == null) {
			return "NO_ANALYTICS";
		}
		// For example, an event id of "42" gives "/media/album/42".
		return String.format(Locale.US, "/media/album/%s", getArguments().getString(EXTRA_ALBUM_GOEVENT_ID));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Uses the same condition as the registration in onCreateView, so a receiver is
		// unregistered only if one was registered.
		if (getLoaderView()) {
			getActivity().unregisterReceiver(photoSentReceiver);
		}
	}

	private boolean getLoaderView() {
		return false;
	}

}
