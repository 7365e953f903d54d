/*
 * Keeps a single in-memory catalogue of event maps and serves their overlay tiles and thumbnails.
 * reload() first moves any staged map folders into the live maps directory, replacing older
 * folders with the same map id. It then rebuilds tilePaths, thumbnailPaths and mapNames from disk
 * and merges in the bundled asset folders. Last, loadMaps builds Map objects from the Maps and
 * VenuesLocations tables and the personal markers stored as JSON in shared preferences. Tile and
 * thumbnail lookups use a downloaded file when one is indexed and otherwise the asset copy.
 * update() and setState() form a small sync state machine that starts MapSyncingService, and
 * reset() reloads and notifies listeners.
 */
package com.allevan.android.goevent.goframework.manager.map;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.manager.GOManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.manager.map.model.VenueLocation;
import com.allevan.android.goevent.goframework.map.MapSyncingService;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.Time;
import com.allevan.android.goevent.modules.googlemap.GOPersonalMarker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GOMapManager implements GOManager {

	/**
	 * Asset-relative path of one entry inside a map folder: map id, version suffix, then the entry
	 * name, e.g. id 3, suffix "7", "tiles" gives Maps/map_3_7/tiles.
	 */
	private static final String mapPathFormat = "Maps" + File.separator + "map_%d_%s" + File.separator + "%s";

	/**
	 * Appends zoom/x/y.png to a tiles root; with the example above and zoom 15, x 100, y 200 the
	 * tile is Maps/map_3_7/tiles/15/100/200.png.
	 */
	private static final String tilePathFormat = "%s" + File.separator + "%d" + File.separator + "%d" + File.separator + "%d.png";
	private static final String defaultTilePath = "Maps" + File.separator + "overlay_default_tile.png";
	public static final String FILE_THUMBNAIL_PNG_NAME = "thumbnail.png";

	/**
	 * Minimum gap between automatic syncs, compared with System.currentTimeMillis() in update().
	 */
	private static final long updateInterval = Time.GD_HOUR * 24;

	/**
	 * UNKNOWN is the idle state; update() only starts a sync while the state is not one of the
	 * other three.
	 */
	public static final int MAP_OTA_STATE_UNKNOWN = -1;
	public static final int MAP_OTA_STATE_SUCCESS = 0;
	public static final int MAP_OTA_STATE_FETCHING = 1;
	public static final int MAP_OTA_STATE_ERROR = 2;

	/**
	 * Added to every map's max zoom in loadMaps, including maps without an overlay, which
	 * therefore end with a max zoom of 2.
	 */
	public static final int EXTRA_TILE_ZOOM_LEVEL = 2;

	/**
	 * Group 1 is the map id and group 2 the version; find() accepts the pattern anywhere inside a
	 * folder name.
	 */
	private static Pattern mapFolderPattern = Pattern.compile("map_([0-9]+)_([0-9]+)");
	/**
	 * Same split for mapNames entries, which have the "map_" prefix removed.
	 */
	private static Pattern mapNamePattern = Pattern.compile("([0-9]+)_([0-9]+)");
	/**
	 * Splits a 20-digit version into year, month, day, hour, minute and second, ignoring the last
	 * six digits; used only by getMapInfo.
	 */
	private static Pattern dateInfoPattern = Pattern.compile("(\\d{4})(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2})\\d{6}");

	private ArrayList<OnMapChangeListener> listeners;

	private int state = MAP_OTA_STATE_UNKNOWN;
	private long lastUpdateTime;
	/**
	 * Rebuilt as a new HashMap on each reload, so a reference obtained earlier from getMaps()
	 * keeps the old contents.
	 */
	private HashMap<Integer,Map> maps;
	/**
	 * Only downloaded folders are indexed here; a missing id makes tile and thumbnail lookups fall
	 * back to assets.
	 */
	private SparseArray<String> tilePaths;
	private SparseArray<String> thumbnailPaths;
	/**
	 * Entries look like "<id>_<version>"; getSuffix and getMapsIdsToUpdate search them by the
	 * "<id>_" prefix.
	 */
	private HashSet<String> mapNames;

	private Context context;

	/**
	 * Created lazily in from() with no locking.
	 */
	private static GOMapManager instance;

	private GOMapManager(Context context) {
		listeners = new ArrayList<OnMapChangeListener>();

		this.context = context.getApplicationContext();
		tilePaths = new SparseArray<String>();
		thumbnailPaths = new SparseArray<String>();

		// Loading here means the catalogue is already filled when from() returns.
		reload();
	}

	private void loadMaps(){

		maps = new HashMap();

		SQLiteDatabase db = GOSQLiteProvider.getInstance(context).getDatabase();

		String queryMaps = "SELECT _id, name, show_google_map, center_latitude, center_longitude, center_radius, friends_finder_activated, sort_order, has_overlay, overlay_suffix FROM Maps ORDER BY sort_order ASC";
		Cursor cursorMap = GCSQLiteUtils.rawQuery(db, queryMaps);
		if (cursorMap != null) {
			while (cursorMap.moveToNext()) {

				int _id = cursorMap.getInt(0);
				String  name = cursorMap.getString(1);
				// SQLite stores booleans as integers; any nonzero value counts as true.
				Boolean showGoogleMap = cursorMap.getInt(2) != 0;
				double centerLatitude = cursorMap.getDouble(3);
				double centerLongitude = cursorMap.getDouble(4);
				int centerRadius= cursorMap.getInt(5);
				// A NULL column counts as not activated.
				boolean friendFinderActivated = (!cursorMap.isNull(6) && cursorMap.getInt(6) != 0);
				int sortOrder = cursorMap.getInt(7);
				String overlaySuffix = cursorMap.getString(9);
				// The overlay flag is kept only if tiles exist, so hasTiles relies on the
				// tilePaths and mapNames built earlier in reload.
				Boolean hasOverlay = cursorMap.getInt(8) != 0  && hasTiles(_id);
				float minZoomLevel = 0;
				float maxZoomLevel = 0;
				if(hasOverlay)
				{
					minZoomLevel = getMinZoom(_id);
					maxZoomLevel = getMaxZoom(_id);
				}
				maxZoomLevel += EXTRA_TILE_ZOOM_LEVEL;

				Map map = new Map(_id, name, showGoogleMap, centerLatitude, centerLongitude, centerRadius, friendFinderActivated, sortOrder, hasOverlay, minZoomLevel, maxZoomLevel, overlaySuffix);
				maps.put(_id, map);
			}
			cursorMap.close();
		}

		//Venue positions
		String queryMarker = "SELECT map_id, venue_id, latitude, longitude FROM VenuesLocations";
		Cursor cursorMarker = GCSQLiteUtils.rawQuery(db, queryMarker);
		if (cursorMarker != null) {
			while (cursorMarker.moveToNext()) {

				int mapId = cursorMarker.getInt(0);
				int venueId = cursorMarker.getInt(1);
				double locLatitude = cursorMarker.getDouble(2);
				double locLongitude= cursorMarker.getDouble(3);

				// Location rows whose map id was not loaded above are dropped.
				if(maps.get(mapId) != null)
				{
					maps.get(mapId).getVenueLocations().append(venueId, new VenueLocation(mapId, venueId, locLatitude, locLongitude));
				}
			}
		}

		//Map markers
		SharedPreferences prefs = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
		// Null when no markers were ever saved, in which case this step is skipped.
		String mapPersonalMarkerJson = prefs.getString(GOUtils.getMapPersonalMarkersKey(), null);

		final Gson gson = new Gson();

		if(mapPersonalMarkerJson != null)
		{
			Type collectionType = new TypeToken<ArrayList<GOPersonalMarker>>(){}.getType();
			ArrayList<GOPersonalMarker> personalMarkers = gson.fromJson(mapPersonalMarkerJson, collectionType);

			for(GOPersonalMarker marker : personalMarkers)
			{
				int mapId = marker.getMapId();
				// Duplicates within the stored list, as judged by GOPersonalMarker.equals, are
				// added only once.
				if(maps.get(mapId) != null && !maps.get(mapId).getPersonalMarkers().contains(marker))
					maps.get(mapId).getPersonalMarkers().add(marker);
			}
		}
	}

	private ArrayList<GOPersonalMarker> loadPersonalMarkers(){
		SharedPreferences prefs = context.getSharedPreferences("goevent",Context.MODE_PRIVATE);
		// The "[]" default makes the result an empty list rather than null when nothing has been
		// stored.
		String json = prefs.getString(GOUtils.getMapPersonalMarkersKey(), "[]");
		Gson gson = new Gson();
		Type collectionType = new TypeToken<ArrayList<GOPersonalMarker>>(){}.getType();
		return gson.fromJson(json, collectionType);
	}

	/**
	 * Overwrites the whole stored list; apply() writes asynchronously.
	 */
	private void savePersonalMarkers(ArrayList<GOPersonalMarker> pms){
		context.getSharedPreferences("goevent",Context.MODE_PRIVATE).edit()
				.putString(GOUtils.getMapPersonalMarkersKey(), new Gson().toJson(pms, new TypeToken<ArrayList<GOPersonalMarker>>(){}.getType())).apply();
	}

	/**
	 * Updates both the live Map and the persisted list so the marker survives the next reload;
	 * unknown map ids are ignored.
	 */
	public void addPersonalMarker(GOPersonalMarker m, int mapId){
		Map map = GOMapManager.from(context).getMaps().get(mapId);
		if(map != null)
		{
			map.getPersonalMarkers().add(m);

			ArrayList<GOPersonalMarker> pms = loadPersonalMarkers();
			pms.add(m);
			savePersonalMarkers(pms);
		}
	}

	/**
	 * Both removals rely on GOPersonalMarker.equals and remove only the first match.
	 */
	public void removePersonalMarker(GOPersonalMarker m, int mapId){
		Map map = GOMapManager.from(context).getMaps().get(mapId);
		if(map != null)
		{
			map.getPersonalMarkers().remove(m);

			ArrayList<GOPersonalMarker> pms = loadPersonalMarkers();
			pms.remove(m);
			savePersonalMarkers(pms);
		}
	}

	/**
	 * Returns the first map, in HashMap iteration order, whose venue locations contain the id, or
	 * null.
	 */
	public Map getMapForVenueId(int venueId){
		for(Map m : getMapsList())
			if(m.getVenueLocations().get(venueId) != null)
				return m;
		return null;
	}

	public HashMap<Integer, Map> getMaps() {
		return maps;
	}

	/**
	 * Returns a fresh copy each call; HashMap order is used, not sort_order.
	 */
	public List<Map> getMapsList() {
		ArrayList<Map> mapList  = new ArrayList<>();
		mapList.addAll(getMaps().values());
		return mapList;
	}

	public boolean hasMapWithFriendFinder()
	{
		// The cast holds because getMapsList builds an ArrayList.
		ArrayList<Map> mapList = (ArrayList<Map>) getMapsList();
		for(Map m : mapList)
			if(m.isFriendFinderActivated())
				return true;

		return false;
	}

	/**
	 * Joins venue ids in SparseArray key order (ascending), e.g. keys 4 and 9 build ",4,9" and the
	 * leading comma is cut to "4,9"; null when there are none.
	 */
	public String getVenuesIds(Map map)
	{        
		String venuesIds = "";
		SparseArray<VenueLocation> locations = map.getVenueLocations();
		if(locations != null && locations.size() > 0)
		{
			for(int i = 0; i < map.getVenueLocations().size(); i++)
			{
				venuesIds += "," + String.valueOf(locations.keyAt(i));                
			}

			return venuesIds.substring(1);
		}

		return null;
	}

	/**
	 * Merges bundled asset map folders into the indexes built from disk, keeping whichever version
	 * is newer for each map id.
	 */
	private void scanAssetMaps() {

		AssetManager assetManager = context.getAssets();

		String[] directoryList;

		try {
			directoryList = assetManager.list("Maps");

			for (String mapName : directoryList) {

				Matcher m1 = mapFolderPattern.matcher(mapName);
				if (m1.find()) {

					String nameToDelete = "";
					boolean insert = true;
					for (String existentMapName : mapNames) {

						Matcher m2 = mapNamePattern.matcher(existentMapName);
						Matcher m3 = mapNamePattern.matcher(mapName);

						boolean mapBelongToSameEvent = false;

						// m3 is matched against the asset name with its "map_" prefix, and find()
						// still picks out the "<id>_<version>" part.
						if (m2.find() && m3.find() && m2.groupCount() >= 2 && m3.groupCount() >= 2 && m3.group(1).equalsIgnoreCase(m2.group(1))) {
							mapBelongToSameEvent = true;
						}

						if (mapBelongToSameEvent) {

							String oldVersion = m2.group(2);
							String newVersion = m3.group(2);

							// The asset version replaces an older downloaded one
							if(oldVersion.compareToIgnoreCase(newVersion) < 0){
								nameToDelete = existentMapName;
								int mapId = Integer.valueOf(m2.group(1));
								// Dropping these entries sends tile and thumbnail lookups for this
								// id to the asset copy.
								thumbnailPaths.remove(mapId);
								tilePaths.remove(mapId);
							} else {
								insert = false;
							}

							// Only the first entry with the same id is compared.
							break;
						}
					}

					// Removed after the loop because changing the HashSet while iterating it would
					// throw ConcurrentModificationException.
					if(nameToDelete.length() > 0){
						mapNames.remove(nameToDelete);
					}

					if(insert){
						// Stored without the prefix so asset and disk entries share one format.
						mapNames.add(mapName.replace("map_", ""));
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private synchronized void reload() {

		long time = System.currentTimeMillis();

		// Migrate content to correct map folder
		String mapToApplyDirectoryPath = GOFileUtils.getMapPathToApply(context);
		File mapToApplyDirectory = new File(mapToApplyDirectoryPath);
		// The to-apply directory holds staged map folders that replace the live ones here.
		if(mapToApplyDirectory.exists() && mapToApplyDirectory.isDirectory())
		{
			File[] mapFolders = mapToApplyDirectory.listFiles();
			for (File mapFolder : mapFolders) {
				try
				{
					Matcher matcher = mapFolderPattern.matcher(mapFolder.getName());
					if(matcher.find() )
					{
						// group(0) keeps only the matched "map_<id>_<version>" part of the folder
						// name.
						String mapDirectoryName = matcher.group(0);
						String mapDirectoryPath = GOFileUtils.getMapPath(context) + File.separator + mapDirectoryName + File.separator;

						//Delete Previous Map
						File mapsDirectory = new File(GOFileUtils.getMapPath(context));
						if(mapsDirectory.exists() && mapsDirectory.isDirectory())
						{
							String shortMapName = "map_" + matcher.group(1) + "_";

							// Every existing folder for this map id is collected first and deleted
							// afterwards, whatever its version, so the staged copy becomes the
							// only one.
							final HashSet<File> mapsToDeleteFiltered = new HashSet<File>();

							for (File mapFolderToDelete : mapsDirectory.listFiles()) {
								String name = mapFolderToDelete.getName();

								if(mapFolderToDelete.exists() && mapFolderToDelete.isDirectory() && name.contains(shortMapName))
								{
									mapsToDeleteFiltered.add(mapFolderToDelete);

								}

							}

							for (File fileToDelete : mapsToDeleteFiltered)
								GOFileUtils.deleteHierarchy(fileToDelete, true);

						}

						//Move icon and tiles
						GOFileUtils.moveFile(new File(mapFolder.getAbsolutePath() + File.separator + FILE_THUMBNAIL_PNG_NAME), new File(mapDirectoryPath));
						File source = new File(mapFolder.getAbsolutePath() + File.separator + "tiles");
						File dest = new File(mapDirectoryPath + "tiles" + File.separator);
						if(source.exists() && dest.exists())
							GOFileUtils.deleteHierarchy(dest, false);
						GOFileUtils.moveFiles(source, dest);
					}
				} catch (Exception e) {}
			}

			// Deleting the staging directory stops the same folders from being applied again on
			// the next reload.
			GOFileUtils.deleteHierarchy(mapToApplyDirectory, true);
		}

		// The indexes are rebuilt from scratch so removed folders leave no stale paths.
		tilePaths.clear();
		thumbnailPaths.clear();

		mapNames = new HashSet<>();

		// Add content to current maps
		File directory = new File(GOFileUtils.getMapPath(context));
		if(directory.exists() && directory.isDirectory())
		{
			File[] mapFolders = directory.listFiles();

			for (File mapFolder : mapFolders) {
				try
				{
					Matcher matcher = mapFolderPattern.matcher(mapFolder.getName());
					if(matcher.find() )
					{
						// A folder whose id does not parse as an int throws here and is skipped by
						// the catch.
						int mapId = Integer.parseInt(matcher.group(1));
						mapNames.add(mapFolder.getName().replace("map_", ""));


						File mapTiles =new File(mapFolder.getAbsolutePath() + File.separator + "tiles");
						if(mapTiles.exists())
							tilePaths.put(mapId,mapTiles.getAbsolutePath());
						
						File thumbnail =new File(mapFolder.getAbsolutePath() + File.separator + FILE_THUMBNAIL_PNG_NAME);
						if(thumbnail.exists())
							thumbnailPaths.put(mapId,thumbnail.getAbsolutePath());
					}
				} catch (Exception e) {}
			}
		}

		// Order matters: scanAssetMaps compares against the disk entries, and loadMaps needs the
		// final indexes for hasTiles, zoom levels and suffixes.
		scanAssetMaps();

		loadMaps();
	}

	/**
	 * Listeners are called on the calling thread, only after the reload has finished.
	 */
	public void reset() {
		reload();

		for (OnMapChangeListener listener : listeners) {
			listener.onMapUpdated();
		}
	}

	/**
	 * Only the first caller's context is used, and only its application context is kept.
	 */
	public static GOMapManager from(Context context) {
		if (instance == null) {
			instance = new GOMapManager(context);
		}
		return instance;
	}    

	public void update() {
		update(false);
	}

	/**
	 * Starts a sync only from the idle state, and only when forced or when lastUpdateTime plus
	 * updateInterval has passed.
	 */
	public void update(boolean force){

		switch (state) {
		case MAP_OTA_STATE_SUCCESS:
		case MAP_OTA_STATE_FETCHING:
		case MAP_OTA_STATE_ERROR:
			break;
		default:

			if(force || lastUpdateTime == -1 || lastUpdateTime + updateInterval < System.currentTimeMillis())
			{
				setState(MAP_OTA_STATE_FETCHING);
				Intent serviceIntent = new Intent(Intent.ACTION_SYNC, null, context, MapSyncingService.class);
				context.startService(serviceIntent);
			}

			break;
		}
	}

	/**
	 * SUCCESS records the sync time unless the previous state was ERROR, then returns to UNKNOWN.
	 * ERROR is always kept, FETCHING is entered only from UNKNOWN, and any other value resets to
	 * UNKNOWN.
	 */
	public synchronized void setState(int newState) {

		switch (newState) {

		case MAP_OTA_STATE_SUCCESS:
			if (state != MAP_OTA_STATE_ERROR) {
				lastUpdateTime = System.currentTimeMillis();
			}
			state = MAP_OTA_STATE_UNKNOWN;
			break;
		case MAP_OTA_STATE_ERROR:
			state = newState;
			break;
		case MAP_OTA_STATE_FETCHING:
			if (state == MAP_OTA_STATE_UNKNOWN) {
				state = newState;
			}
			break;
		default:
			state = MAP_OTA_STATE_UNKNOWN;
		}
	}

	/**
	 * The stream is closed even when decoding throws; decodeStream returns null for data it cannot
	 * decode.
	 */
	public synchronized Bitmap getTileBitmap(int id, int zoom, int x, int y) throws IOException {
		InputStream stream = getTileStream(id, zoom, x, y);
		try {
			return BitmapFactory.decodeStream(stream);
		} finally {
			stream.close();
		}
	}

	/**
	 * Opens the downloaded tile when the map has an indexed tiles folder and the asset tile
	 * otherwise; a missing tile raises an IOException.
	 */
	public synchronized InputStream getTileStream(int id, int zoom, int x, int y) throws IOException {
		String mapTilePath = tilePaths.get(id);

		if (mapTilePath == null) {

			return context.getAssets().open(String.format(tilePathFormat, String.format(mapPathFormat, id, getSuffix(id), "tiles"), zoom, x, y));
		} else {
			File tile = new File(String.format(tilePathFormat, mapTilePath, zoom, x, y));
			return new FileInputStream(tile);
		}
	}

	/**
	 * Returns null if the asset cannot be opened; the caller must close the stream.
	 */
	public synchronized InputStream getDefaultTile() {
		try
		{
			return context.getAssets().open(GOMapManager.defaultTilePath);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Lists the zoom-level folder names, filtering out entries starting with "__" or "." on disk,
	 * and sorts them as integers, so every name must parse as one.
	 */
	private String[] getTileNames(int id)
	{
		String mapTilePath = tilePaths.get(id);

		String[] zoomLevelNames = null;

		try {
			if (mapTilePath == null) {
				AssetManager assetManager = context.getAssets();
				zoomLevelNames = assetManager.list(String.format(mapPathFormat,id,getSuffix(id), "tiles"));

			} else {
				File tileDir = new File(mapTilePath);
				zoomLevelNames = tileDir.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						// skip system entries
						return !filename.startsWith("__")
								&& !filename.startsWith(".");
					}
				});
			}

		} catch (IOException e) {
			e.printStackTrace();

		} 

		Arrays.sort(zoomLevelNames, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return compareNumeric(lhs, rhs);
			}

			public int compareNumeric(String o1, String o2) {
				Integer i1 = Integer.valueOf(o1);
				Integer i2 = Integer.valueOf(o2);
				return i1.compareTo(i2);
			}
		});

		return zoomLevelNames;
	}

	/**
	 * First entry after the numeric sort, i.e. the lowest zoom.
	 */
	private float getMinZoom(int id){

		String[] zoomLevelNames = getTileNames(id);

		return Float.parseFloat(zoomLevelNames[0]);
	}

	private float getMaxZoom(int id){

		String[] zoomLevelNames = getTileNames(id);

		return Float.parseFloat(zoomLevelNames[zoomLevelNames.length - 1]);
	}

	/**
	 * True when a downloaded tiles folder is indexed or the asset tiles folder has entries.
	 */
	private boolean hasTiles(int id) {
		String mapTilePath = tilePaths.get(id);
		String[] zoomLevelNames = null;
		try {
			AssetManager assetManager = context.getAssets();
			zoomLevelNames = assetManager.list(String.format(mapPathFormat, id, getSuffix(id), "tiles"));
		} catch (IOException e) {}
		
		return (mapTilePath != null || zoomLevelNames.length > 0);
	}

	/**
	 * Asset lookups use the passed context, not the stored one.
	 */
	public synchronized InputStream getThumbnail(Context context, int id) throws IOException {

		String thumbnailPath = thumbnailPaths.get(id);

		if (thumbnailPath == null) {	
			return context.getAssets().open(String.format(mapPathFormat, id, getSuffix(id), FILE_THUMBNAIL_PNG_NAME));
		} else {
			return new FileInputStream(thumbnailPath);
		}
	}

	/**
	 * Returns the version of the first mapNames entry starting with "<id>_", e.g. "3_7" gives "7"
	 * for id 3, or "" when none matches.
	 */
	private String getSuffix(int id)
	{
		String suffix = "";

		for(String m : mapNames)
		{
			if(m.startsWith(String.format(Locale.US, "%d_%s", id, "")))
			{
				suffix = m.split("_")[1];
				break;
			}
		}

		return suffix;
	}

	/**
	 * Lists overlay maps whose database overlay suffix is greater, case-insensitively, than the
	 * local version, plus overlay maps with no local entry. E.g. suffix "8" against local "3_7" is
	 * added; if several entries match, the last one decides.
	 */
	public ArrayList<Integer> getMapsIdsToUpdate()
	{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		List<Map> maps = getMapsList();

		for(Map m : maps)
		{
			if(m.isWithOverlay())
			{
				boolean addId = true;
				String mapId = String.format(Locale.US, "%d_%s", m.getId(), "");

				Iterator<String> iterator = mapNames.iterator();
				while(iterator.hasNext())
				{
					String name = iterator.next();
					if(name.startsWith(mapId))
					{
						String[] mapIds = name.split("_");

						if(mapIds.length >= 2)
						{
							if( m.getOverlaySuffix().compareToIgnoreCase(mapIds[1]) > 0)
								addId = true;
							else
								addId = false;
						}
					}
				}

				if(addId)
					ids.add(m.getId());
			}
		}

		return ids;
	}

	/**
	 * Joins "<id> <version>" for each entry with the separator, rewriting a version that matches
	 * dateInfoPattern as "YYYY-MM-DD hh:mm:ss".
	 */
	public String getMapInfo(String separator)
	{
		String logInfo = "";

		Iterator<String> iterator = mapNames.iterator();
		while(iterator.hasNext())
		{
			String name = iterator.next();

			if(logInfo.length() > 0)
				logInfo += separator;

			String[] mapIds = name.split("_");
			String date = mapIds[1];

			Matcher m = dateInfoPattern.matcher(date);

			logInfo += mapIds[0] + " ";

			if (m.find()) 
			{
				StringBuffer sb = new StringBuffer();
				m.appendReplacement(sb, "$1-$2-$3 $4:$5:$6");
				logInfo += sb.toString();
			}
			else
			{
				logInfo += date;
			}
		}

		return logInfo;
	}

	public String getMapInfoForCredits()
	{
		return getMapInfo("<br />");
	}

	public String getMapInfoString()
	{
		return getMapInfo("\n");
	}    

	/**
	 * Same reload as reset() but without notifying listeners.
	 */
	@Override
	public void flush(Context context) {
		reload();
	}

	/**
	 * Called by reset() after each reload.
	 */
	public interface OnMapChangeListener {
		public void onMapUpdated();
	}

	public void addOnMapChangeListener(OnMapChangeListener listener) {
		listeners.add(listener);
	}

	public void removeOnMapChangeListener(OnMapChangeListener listener) {
		listeners.remove(listener);
	}
}
