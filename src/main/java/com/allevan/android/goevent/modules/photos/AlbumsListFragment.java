/*
 * Shows the photo albums in three steps. onCreateView puts the stateful view into loading and
 * starts an AlbumsTask, which fetches and parses the XML albums list. onAlbumsLoaded then switches
 * to the error state, the empty state or the filled list. The task and the two views are shared
 * state: onDestroyView cancels the task and nulls the views, and onAlbumsLoaded returns early once
 * they are null, so a late result touches no destroyed view. A tap passes the album's local id,
 * service id, title and upload flag to PhotosListFragment.
 */
package com.allevan.android.goevent.modules.photos;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.gcframework.util.GCXMLUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Lists the photo albums read from the photos web service, in the order it gives them. A tap opens
 * the album's photos in PhotosListFragment.
 */
public class AlbumsListFragment extends GOFragment implements AdapterView.OnItemClickListener {

	private static final String LOG_TAG = "AlbumsListFragment";

	private AlbumsAdapter adapter;
	private ListView listView;
	private StatefulView statefulView;
	/**
	 * Non-null only while a load is running; it is cleared when the load completes or when the
	 * view is destroyed.
	 */
	private AlbumsTask task;

	/**
	 * One album as the web service describes it: an "album" element with id, title,
	 * thumbnailURL and canUpload attributes.
	 */
	static class Album {
		String goeventId;
		String title;
		String thumbnailUrl;
		boolean canUpload;

		/**
		 * The local id the album's photos are stored under: the web service id when it is a
		 * number, which it normally is.
		 */
		int getLocalId() {
			// goeventId is never null here, because parse drops albums without an id. A numeric id
			// such as "42" gives 42. A non-numeric one such as "abc" falls back to the absolute
			// value of its hash code, so it still yields an int.
			try {
				return Integer.parseInt(goeventId);
			} catch (NumberFormatException e) {
				return Math.abs(goeventId.hashCode());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflate(inflater, R.layout.go_list_with_state, container);

		GOTextManager txtMgr = GOTextManager.from(getContext());

		adapter = new AlbumsAdapter(getContext());

		listView = view.findViewById(android.R.id.list);
		GOColorManager.from(getContext()).removeDefaultListSeparatorColor(listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		statefulView = view.findViewById(com.allevan.summertime.R.id.stateful_view);
		statefulView.setLoadingText(txtMgr.getString(110));
		statefulView.setErrorTitle(txtMgr.getString(112));
		statefulView.setErrorSubtitle(txtMgr.getString(50702));
		statefulView.setEmptyTitle(txtMgr.getString(50705));
		statefulView.setImageResources("design_general_empty");
		// The list stays hidden until albums arrive. Until then only the stateful view shows, in
		// its loading, error or empty state.
		statefulView.setState(StatefulView.STATE_LOADING);
		listView.setVisibility(View.GONE);

		// The task holds the application context rather than the fragment's context.
		task = new AlbumsTask(getContext().getApplicationContext());
		task.execute();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (task != null) {
			// cancel(false) lets a running request finish, but AsyncTask then calls onCancelled
			// instead of onPostExecute. Clearing the views also guards onAlbumsLoaded.
			task.cancel(false);
			task = null;
		}
		listView = null;
		statefulView = null;
	}

	/**
	 * A null list means the load failed (HTTP error, network error or parse exception) and shows
	 * the error state. An empty list means the service answered with no usable album, which shows
	 * the empty title.
	 */
	private void onAlbumsLoaded(List<Album> albums) {
		task = null;
		if (listView == null || statefulView == null) {
			return;
		}

		if (albums == null) {
			statefulView.setState(StatefulView.STATE_ERROR);
		} else if (albums.isEmpty()) {
			statefulView.setState(StatefulView.STATE_EMPTY);
		} else {
			// Clearing before addAll keeps a repeated load from duplicating rows.
			adapter.clear();
			adapter.addAll(albums);
			statefulView.setState(StatefulView.STATE_NONE);
			statefulView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Album album = adapter.getItem(position);

		Bundle args = new Bundle();
		// Both ids are passed: the int from getLocalId, under which the album's photos are stored,
		// and the raw service id string.
		args.putInt(PhotosListFragment.EXTRA_ALBUM_ID, album.getLocalId());
		args.putString(PhotosListFragment.EXTRA_ALBUM_GOEVENT_ID, album.goeventId);
		args.putString(PhotosListFragment.EXTRA_ALBUM_TITLE, album.title);
		args.putBoolean(PhotosListFragment.EXTRA_ALBUM_CAN_UPLOAD, album.canUpload);
		startFragment(this, PhotosListFragment.class, args);
	}

	@Override
	public String getMetricsViewName() {
		return "/media/albums";
	}

	/**
	 * Reads the albums list; the result is null when it could not be read.
	 */
	private class AlbumsTask extends AsyncTask<Void, Void, List<Album>> {

		private final Context context;

		AlbumsTask(Context context) {
			this.context = context;
		}

		@Override
		protected List<Album> doInBackground(Void... params) {
			// Same language-then-token form as the album pictures request; no token is set.
			String url = String.format(Locale.US, GOWebServiceUtils.PICTURE_PATH_GET_ALBUMS,
					GOLocaleManager.from(context).getLanguage(), "");

			try {
				// Uses GCSyncService's shared client. execute() blocks on the AsyncTask worker
				// thread, and any exception returns null, which the UI shows as the error state.
				Response response = GCSyncService.getHttpClient(context).newCall(new Request.Builder().url(url).build()).execute();
				if (!response.isSuccessful()) {
					Log.e(LOG_TAG, "Http error " + response.code());
					return null;
				}
				return parse(response.body().byteStream());
			} catch (Exception e) {
				Log.e(LOG_TAG, "An error occured while retrieving albums", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Album> albums) {
			onAlbumsLoaded(albums);
		}

		private List<Album> parse(InputStream inputStream) throws Exception {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Document xmlDocument = factory.newDocumentBuilder().parse(inputStream);

			List<Album> albums = new ArrayList<>();
			// Matches album elements at any depth, in document order. That order becomes the list
			// order on screen.
			NodeList list = xmlDocument.getElementsByTagName("album");
			for (int i = 0, l = list.getLength(); i < l; ++i) {
				NamedNodeMap nodeMap = list.item(i).getAttributes();

				Album album = new Album();
				album.goeventId = attr(nodeMap, "id");
				album.title = attr(nodeMap, "title");
				album.thumbnailUrl = attr(nodeMap, "thumbnailURL");
				// Accepts "1", or "true" in any letter case. A missing value or any other value,
				// such as "0" or "yes", gives false.
				album.canUpload = "1".equals(attr(nodeMap, "canUpload"))
						|| "true".equalsIgnoreCase(attr(nodeMap, "canUpload"));
				// An album without id cannot be opened.
				if (album.goeventId != null) {
					albums.add(album);
				}
			}
			return albums;
		}

		/** The attribute's value, or null when the element has no such attribute. */
		private String attr(NamedNodeMap nodeMap, String name) {
			// getNamedItem is checked first, so a missing attribute always reads as null, and
			// parse can then drop albums without an id.
			return nodeMap.getNamedItem(name) == null ? null : GCXMLUtils.getAttrValue(nodeMap, name);
		}
	}

	private static class AlbumsAdapter extends ArrayAdapter<Album> {

		AlbumsAdapter(Context context) {
			super(context, 0, new ArrayList<Album>());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is reused when one is given. The cell size is set only when a cell is
			// created, since a reused cell keeps its size.
			GOListViewCell cell = (GOListViewCell) convertView;
			if (cell == null) {
				cell = new GOListViewCell(getContext());
				cell.setSize(GOListViewCell.CellSize.Large);
			}

			Album album = getItem(position);
			cell.setTitle(album.title);
			// The placeholder is set on every bind, so a recycled cell does not keep the previous
			// album's image when this album has no thumbnail URL.
			cell.getImageView().setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable("default_th"));
			if (album.thumbnailUrl != null && !album.thumbnailUrl.isEmpty()) {
				GOImageManager.from(getContext()).setImage(album.thumbnailUrl, cell.getImageView());
			}
			return cell;
		}
	}
}
