package com.allevan.android.goevent.goframework.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCSoundUtils;
import com.allevan.android.goevent.goframework.model.Favorite;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.model.FriendList;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Manages the persistence of the user favorites.
 */
public class GOFavoriteManager implements GOManager
{
	private static final String TAG = "GOFavoriteManager";
	
	public static final int FLAG_PERFORMANCES = (1 << 0);
	public static final int FLAG_SHOWS        = (1 << 1);
	public static final int FLAG_ARTISTS      = (1 << 2);
	public static final int FLAG_EVENTS       = (1 << 3);
	
	public static final int FLAGS_SIMPLE =
			FLAG_ARTISTS | FLAG_EVENTS;
	
	public static final int FLAGS_COMPLEX =
			FLAG_PERFORMANCES | FLAG_SHOWS;
	
	public static final int FLAGS_ALL =
			FLAGS_COMPLEX | FLAGS_SIMPLE;
	
// Variables
	//Holder for the context instance
	private Context mAppContext;
	
	// The singleton instance of the manager
	private static GOFavoriteManager instance = null;
	
	// The preferences to store data
	private SharedPreferences preferences;
	
	// The flags indicating what to use the manager for
	private int flags;
	
	// The fetched data
	private Set<String> performances;
	private Set<String> shows;
	private Set<String> artists;
	private Set<String> events;
	private HashMap<Favorite, Set<Friend>> friendsByFavorite;
	private HashMap<Integer, Favorite> showFavoritesById;
	
	/**
	 * Default constructor
	 * @param context The activity context
	 * @param flags Indicates what to use this manager for, bitwise
	 */
	private GOFavoriteManager(final Context context, final int flags)
	{
		// Only the application context is kept, because this singleton outlives any activity that
		// first asks for it.
		this.mAppContext = context.getApplicationContext();
		this.preferences = context.getSharedPreferences(GOUtils.getFavoriteKey(), Context.MODE_PRIVATE);
		this.flags = flags;
		
		/* Friends favorites */
		this.friendsByFavorite = new HashMap<>();
		// The friend favorites are rebuilt from the last JSON saved in preferences. An empty
		// default skips parsing but still clears the map.
		loadFriendFavorites(this.preferences.getString("friends_favorites_json", ""));

		// This receiver is registered once for the singleton's lifetime and is never unregistered.
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive (Context context, Intent intent)
			{
				final int type = intent.getIntExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", -1);
				// Only OTA type 0 triggers a rebuild. Other types, and a missing extra (-1), are
				// ignored.
				if (type == 0)
				{
					if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show)
					{
						// Dropping the cached show table makes loadFriendFavorites query Shows
						// again, so show-to-object mappings follow the updated data.
						showFavoritesById = null;
						loadFriendFavorites(GOFavoriteManager.this.preferences.getString("friends_favorites_json", ""));
					}
				}
			}
		}, new IntentFilter("com.allevan.android.goevent.gcframework.action.OTA"));
	}

	/**
	 * Default constructor with all the flags
	 * @param context The activity context
	 */
	private GOFavoriteManager(final Context context)
	{
		this(context, FLAGS_ALL);
	}
	
	/**
	 * Get a manager instance
	 * @param context The activity context
	 * @return A manager instance
	 */
	public static GOFavoriteManager from(final Context context)
	{
		// This lazy init is not synchronized. The first caller's flags (always FLAGS_ALL here)
		// decide which sets every Editor tracks.
		if (GOFavoriteManager.instance == null)
		{
			GOFavoriteManager.instance = new GOFavoriteManager(context);
		}
		
		return GOFavoriteManager.instance;
	}
	
	/**
	 * Get the favorite performances
	 * @return A Set of performance identifiers
	 */
	public Set<String> getPerformances()
	{
		if (this.performances == null)
		{
			this.performances = readPreferenceSet("performances");
		}
		
		return this.performances;
	}

	/**
	 * Get the favorite shows
	 * @return A Set of show identifiers
	 */
	public Set<String> getShows()
	{
		if (this.shows == null)
		{
			this.shows = readPreferenceSet("shows");
		}
		
		return this.shows;
	}

	/**
	 * Check if a show is a favorite
	 * @param showId The show Id
	 * @return A boolean indicating if the show is a favorite
	 */
	public boolean isFavoriteShow(int showId)
	{
		return containsId(getShows(), showId);
	}

	/**
	 * Get the favorite artists
	 * @return A Set of artists identifiers
	 */
	public Set<String> getArtists()
	{
		if (this.artists == null)
		{
			this.artists = readPreferenceSet("artists");
		}
		
		return this.artists;
	}
	
	/**
	 * Get the favorite events
	 * @return A Set of events identifiers
	 */
	public Set<String> getEvents()
	{
		if (this.events == null)
		{
			this.events = readPreferenceSet("events");
		}
		
		return this.events;
	}
	
	/**
	 * Get all the friends who have favorited a given object
	 * @param type The type of the object
	 * @param id The id of the object
	 * @return A Set of Friend objects if the favorite exists, null otherwise
	 */
	public Set<Friend> getObjectFavoritedByFriends(int type, int id)
	{
		// The Favorite is built as (id, type), in that order. Returns null, not an empty set, when
		// no friend favorited the object.
		return this.friendsByFavorite.get(new Favorite(id, type));
	}

	/**
	 * Called when the friend favorites have been received.
	 * They are then stored and read, to load the internal list of friend favorites
	 * @param path The JSON content of the friend favorites
	 */
	public void friendsFavoritesReceived(String path)
	{
		// The JSON is written synchronously before it is parsed, so the OTA receiver and the next
		// startup reload the same content.
		this.preferences.edit().putString("friends_favorites_json", path).commit();
		loadFriendFavorites(path);
	}
	
	/**
	 * Load the internal data for the list of friends and who favorited what
	 * @param path The JSON content of the friend's favorites. Must not be null
	 */
	private void loadFriendFavorites(@NonNull String path)
	{
		// The map is cleared first, so each load fully replaces the previous friend data rather
		// than merging with it.
		this.friendsByFavorite.clear();
		// In Show mode the Shows table is read once and cached. It is read again only after the
		// OTA receiver clears the cache.
		if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show && this.showFavoritesById == null)
			loadShowFavorites();
		if(!TextUtils.isEmpty(path))
		{
			Gson gson = new Gson();
            FriendList fl = gson.fromJson(path, FriendList.class);
			
			GOAccountManager am = GOAccountManager.from(mAppContext);
            // Sharing stays enabled when the server omits the flag. It is disabled only when the
            // flag is present and is not "1".
            am.setFavoriteSharingEnable(fl.shareFavorites == null || fl.shareFavorites.equals("1"));
			
            for(Friend friend : fl.friends)
			{
            	for(Favorite favorite : friend.favorites)
            	{
            		if(Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show && this.showFavoritesById != null)
            		{
	            		// In Show mode a friend's show favorite (type 1) is replaced by the
	            		// Favorite that the Shows row points to. Friends are then grouped under
	            		// that underlying object. An id missing from the table yields a null key.
	            		if(favorite.objectType == 1)
	            		{
	            			favorite = this.showFavoritesById.get(favorite.objectId);
	            		}
            		}
            		
            		Set<Friend> friendsForFav = this.friendsByFavorite.get(favorite);
            		if(friendsForFav == null)
            		{
            			friendsForFav = new HashSet<Friend>();
            		}
            		friendsForFav.add(friend);
            		
            		// The same set instance is put back each time. This works both for a newly
            		// created set and for one already in the map.
            		this.friendsByFavorite.put(favorite, friendsForFav);
            	}
			}
		}
	}

	/**
	 * Builds a map from Shows._id to the Favorite (object_id, object_type) that the show refers
	 * to. If the cursor is null, the cache stays null and a later load retries.
	 */
	private void loadShowFavorites()
	{
		final Cursor c = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(this.mAppContext).getDatabase(),
				"SELECT _id, object_id, object_type FROM Shows");
		
		if(c != null)
		{
			this.showFavoritesById = new HashMap<Integer, Favorite>();
			while(c.moveToNext())
			{
				final int id = c.getInt(0);
				
				final int favId =  c.getInt(1);
				final int favType =  c.getInt(2);
				
				this.showFavoritesById.put(id, new Favorite(favId, favType));
			}
			
			c.close();
		}
	}

	/**
	 * Check if a base object is a favorite
	 * @param baseType The object type
	 * @param baseId The object id
	 * @return A boolean indicating if the object is a favorite
	 */
	public boolean isFavoriteBaseObject(int baseType, int baseId)
	{
		// Type codes: 0 event, 1 show, 2 artist. Any other value, including 3, returns false.
		switch (baseType)
		{		
			case 0:
				return this.isFavoriteEvent(baseId);
				
			case 1:
				return this.isFavoriteShow(baseId);
				
			case 2:
				return this.isFavoriteArtist(baseId);
				
			default:
				return false;
		}
	}
	
	/**
	 * Check if a artist is a favorite
	 * @param artistId The artist Id
	 * @return A boolean indicating if the artist is a favorite
	 */
	public boolean isFavoriteArtist(int artistId)
	{
		return containsId(getArtists(), artistId);
	}
	
	/**
	 * Check if a event is a favorite
	 * @param eventId The event Id
	 * @return A boolean indicating if the event is a favorite
	 */
	public boolean isFavoriteEvent(int eventId)
	{
		return containsId(getEvents(), eventId);
	}
	
	/**
	 * Gets an Editor instance to edit the favorites
	 * @return An Editor instance
	 */
	public Editor edit()
	{
		return new Editor(this);
	}

	/**
	 * Retrieves a given set from the SharedPreferences
	 * @param key The set key
	 * @return The Set of values according to the key
	 */
	private Set<String> readPreferenceSet(String key)
	{
		// Each set is stored as one comma-joined string, e.g. "12,7" becomes {"12","7"}. A missing
		// or empty value gives an empty, never null, set.
		String values = this.preferences.getString(key, null);
		Set<String> set = new HashSet<String>();
		
		if (!TextUtils.isEmpty(values))
			set.addAll(Arrays.asList(values.split(",")));
		
		return set;
	}

	/**
	 * Check if a Set contains a specific id
	 * @param set The Set of ids to check
	 * @param id The id to look for
	 * @return A boolean indicating if the Set contains this id 
	 */
	private static boolean containsId(Set<String> set, int id)
	{
		// This is a linear scan that parses each entry, so "007" matches 7. Entries that are not
		// numbers are skipped rather than failing the check.
		for (String strId : set)
		{
			try
			{
				int intId = Integer.parseInt(strId);
			
				if (intId == id)
				{
					return true;
				}
			}
			catch (NumberFormatException e)
			{
				// Nothing
			}
		}
		return false;
	}
	
	
	//Listeners
	private List<FavoriteListener> listeners = new ArrayList<FavoriteListener>();

	/**
	 * Add a favorite listener
	 * @param listener The listener which will be notified of the favorite changes
	 */
	public void addFavoriteListener(FavoriteListener listener)
	{
		if (listener != null)
			this.listeners.add(listener);
	}
	
	/**
	 * Removes a favorite listener
	 * @param listener The listener to remove
	 */
	public void removeFavoriteListener(FavoriteListener listener)
	{
		if (listener != null)
			this.listeners.remove(listener);
	}
	
	/**
	 * Notify all the listeners
	 * @param addItem <code>true</code> if an item was added, <code>false</code> otherwise
	 */
	protected void notifyFavoriteListeners(boolean addItem)
	{
		// Listeners are called in the order they were added. A listener that adds or removes
		// listeners during the callback would modify the list while it is being iterated.
		for (FavoriteListener listener : this.listeners)
		{
			listener.onFavoriteChanged(addItem);
		}
	}
	
	/**
	 * Listener to be notified of the favorite changes
	 *
	 */
	public interface FavoriteListener
	{
		public void onFavoriteChanged(boolean addItem);
	}

	@Override
	public void flush(Context context)
	{

	}

	/**
	 * An Editor takes copies of the manager's sets. Nothing is persisted or visible to readers
	 * until commit().
	 */
	public static class Editor
	{
		// The manager to edit
		private GOFavoriteManager manager;
		
		// The draft IDs sets
		private Set<String> performancesDraft;
		private Set<String> showsDraft;
		private Set<String> artistsDraft;
		private Set<String> eventsDraft;
		
		// The preference data snapshot
		private Set<String> performancesOriginal;
		private Set<String> showsOriginal;
		private Set<String> artistsOriginal;
		private Set<String> eventsOriginal;
	
		/**
		 * Default constructor. Creates an Editor instance
		 * @param manager The manager to edit
		 */
		private Editor(GOFavoriteManager manager)
		{
			this.manager = manager;
			
			// Two separate copies are made for each enabled type. The draft is edited, and the
			// original stays untouched so commit() can detect real changes. Disabled types stay
			// null and are ignored by every mutator.
			if ((this.manager.flags & FLAG_PERFORMANCES) != 0)
			{
				this.performancesDraft = new HashSet<String>(this.manager.getPerformances());
				this.performancesOriginal = new HashSet<String>(this.manager.getPerformances());
			}
			if ((this.manager.flags & FLAG_SHOWS) != 0)
			{
				this.showsDraft = new HashSet<String>(this.manager.getShows());
				this.showsOriginal = new HashSet<String>(this.manager.getShows());
			}
			if ((this.manager.flags & FLAG_ARTISTS) != 0)
			{
				this.artistsDraft = new HashSet<String>(this.manager.getArtists());
				this.artistsOriginal = new HashSet<String>(this.manager.getArtists());
			}
			if ((this.manager.flags & FLAG_EVENTS) != 0)
			{
				this.eventsDraft = new HashSet<String>(this.manager.getEvents());
				this.eventsOriginal = new HashSet<String>(this.manager.getEvents());
			}
		}
		
		/**
		 * Adds a base object into the favorites set, according to the given parameters
		 * @param itemTitle The title of the item
		 * @param type An integer denoting the data type into which the obj id should be mapped
		 * @param objId The id of the object
		 * @return This editor instance
		 */
		public Editor addBaseObject(String itemTitle, int type, int objId)
		{
			// Type codes: 0 event, 1 show, 2 artist, 3 performance. An unknown type changes
			// nothing and still returns this editor.
			switch(type)
			{
				case 1:
					return addShow(itemTitle, objId);
				case 3:
					return addPerformance(itemTitle, objId);
				case 2:
					return addArtist(itemTitle, objId);
				case 0:
					return addEvent(itemTitle, objId);
			}
			return this;
		}
		
		/**
		 * Adds a base object into the favorites set, according to the given parameters.
		 * Doesn't notify the listeners.
		 * @param type An integer denoting the data type into which the obj id should be mapped
		 * @param objId The id of the object
		 */
		public void addSynchedBaseObject(int type, int objId)
		{
			// Unlike the add methods, this plays no sound and reports nothing to the account or
			// metrics managers. It only edits the draft, so it suits applying state that is
			// already synchronized.
			Set<String> setToAdd = null;
			
			switch(type)
			{
				case 1:
					setToAdd = this.showsDraft;
					break;
				case 3:
					setToAdd = this.performancesDraft;
					break;
				case 2:
					setToAdd = this.artistsDraft;
					break;
				case 0:
					setToAdd = this.eventsDraft;
					break;
			}
			
			if(setToAdd != null)
				setToAdd.add(Integer.toString(objId));
		}
		
		/**
		 * Removes a base object from the favorites set, according to the given parameters
		 * @param itemTitle The title of the item
		 * @param type An integer denoting the data type into which the obj id should be mapped
		 * @param objId The id of the object
		 * @return This editor instance
		 */
		public Editor removeBaseObject(String itemTitle, int type, int objId)
		{
			switch(type)
			{
				case 1:
					return removeShow(itemTitle, objId);
				case 3:
					return removePerformance(itemTitle, objId);
				case 2:
					return removeArtist(itemTitle, objId);
				case 0:
					return removeEvent(itemTitle, objId);
			}
			return this;
		}
		
		/**
		 * Adds an artist into the favorites set
		 * @param itemTitle The artist name to add
		 * @param itemId The artist id to add
		 * @return This editor instance
		 */
		public Editor addArtist(String itemTitle, int itemId)
		{
			// The sound and the account and metrics reports happen at once, even if commit() is
			// never called or the type is disabled.
			this.playFavoriteSound(true);				
			
			if(this.artistsDraft != null)
				this.artistsDraft.add(Integer.toString(itemId));
			
			// 2 is the artist type code used by addBaseObject.
			this.manager.onUserFavoriteChange(itemTitle, itemId, 2, true);
			
			return this;
		}
		
		/**
		 * Removes an artist from the favorites set
		 * @param itemTitle The artist name
		 * @param itemId The artist id to remove
		 * @return This editor instance
		 */
		public Editor removeArtist(String itemTitle, int itemId)
		{
			this.playFavoriteSound(false);
			
			if(this.artistsDraft != null)
				this.artistsDraft.remove(Integer.toString(itemId));
			
			this.manager.onUserFavoriteChange(itemTitle, itemId, 2, false);
			
			return this;
		}

		/**
		 * Adds an event into the favorites set
		 * @param itemTitle The event name to add
		 * @param itemId The event id to add
		 * @return This editor instance
		 */
		public Editor addEvent(String itemTitle, int itemId)
		{
			this.playFavoriteSound(true);
			
			if(this.eventsDraft != null)
				this.eventsDraft.add(Integer.toString(itemId));
			
			// 0 is the event type code.
			this.manager.onUserFavoriteChange(itemTitle, itemId, 0, true);
			
			return this;
		}
		
		/**
		 * Removes an event from the favorites set
		 * @param itemTitle The event name
		 * @param itemId The event id to remove
		 * @return This editor instance
		 */
		public Editor removeEvent(String itemTitle, int itemId)
		{
			this.playFavoriteSound(false);
			
			if(this.eventsDraft != null)
				this.eventsDraft.remove(Integer.toString(itemId));
			
			this.manager.onUserFavoriteChange(itemTitle, itemId, 0, false);
			
			return this;
		}
		
		/**
		 * Adds a performance into the favorites set
		 * @param itemTitle The performance title
		 * @param itemId The performance id to add
		 * @return This editor instance
		 */
		public Editor addPerformance(String itemTitle, int itemId)
		{
			this.playFavoriteSound(true);
			
			if(this.performancesDraft != null)
				this.performancesDraft.add(Integer.toString(itemId));
			
			// 3 is the performance type code.
			this.manager.onUserFavoriteChange(itemTitle, itemId, 3, true);
			
			return this;
		}
		
		/**
		 * Removes a performance from the favorites set
		 * @param itemTitle The performance title
		 * @param itemId The performance id to remove
		 * @return This editor instance
		 */
		public Editor removePerformance(String itemTitle, int itemId)
		{
			this.playFavoriteSound(false);
			
			if(this.performancesDraft != null)
				this.performancesDraft.remove(Integer.toString(itemId));
			
			this.manager.onUserFavoriteChange(itemTitle, itemId, 3, false);
			
			return this;
		}

		/**
		 * Adds a show into the favorites set
		 * @param itemTitle The show title
		 * @param itemId The show id to add
		 * @return This editor instance
		 */
		public Editor addShow(String itemTitle, int itemId)
		{
			this.playFavoriteSound(true);
			
			if(this.showsDraft != null)
				this.showsDraft.add(Integer.toString(itemId));
			
			// 1 is the show type code.
			this.manager.onUserFavoriteChange(itemTitle, itemId, 1, true);
			
			return this;
		}

		/**
		 * Removes a show from the favorites set
		 * @param itemTitle The show title
		 * @param itemId The show id to remove
		 * @return This editor instance
		 */
		public Editor removeShow(String itemTitle, int itemId)
		{
			this.playFavoriteSound(false);
			
			if(this.showsDraft != null)
				this.showsDraft.remove(Integer.toString(itemId));
			
			this.manager.onUserFavoriteChange(itemTitle, itemId, 1, false);
			
			return this;
		}
		
		/**
		 * Play a 'Add to favorite' or a 'Remove from favorite' sound
		 * @param add <code>true</code> to play the add sound, <code>false</code> otherwise
		 */
		private void playFavoriteSound(boolean add)
		{
			GCSoundUtils.playSound(this.manager.mAppContext, (add ? GCSoundUtils.SoundEffect.FavoritesIn : GCSoundUtils.SoundEffect.FavoritesOut));
		}

		/**
		 * Removes all the information for all favorites
		 */
		public void removeAllFavoritesForSync()
		{
			// This clears only the drafts. Nothing reaches preferences until commit(), and every
			// type must be enabled or the draft is null.
			this.performancesDraft.clear();
			this.showsDraft.clear();
			this.artistsDraft.clear();
			this.eventsDraft.clear();
		}

		/**
		 * Applies the favorites modifications to the preferences
		 */
		public void commit()
		{
			// Bit mask of the types whose draft differs from its snapshot. For example, changing
			// only shows and artists gives 0b0110 = 6.
			int commitDraft = 0x00000000;
			
			if (this.performancesDraft != null && !this.performancesDraft.equals(this.performancesOriginal))
				commitDraft |= FLAG_PERFORMANCES;
			if (this.showsDraft != null && !this.showsDraft.equals(this.showsOriginal))
				commitDraft |= FLAG_SHOWS;
			if (this.artistsDraft != null && !this.artistsDraft.equals(this.artistsOriginal))
				commitDraft |= FLAG_ARTISTS;
			if (this.eventsDraft != null && !this.eventsDraft.equals(this.eventsOriginal))
				commitDraft |= FLAG_EVENTS;
			
			// we've got actual changes
			if (commitDraft != 0)
			{
				SharedPreferences.Editor prefEditor = this.manager.preferences.edit();
				
				if ((commitDraft & FLAG_PERFORMANCES) != 0)
					prefEditor.putString("performances", TextUtils.join(",", this.performancesDraft));
				if ((commitDraft & FLAG_SHOWS) != 0)
					prefEditor.putString("shows", TextUtils.join(",", this.showsDraft));
				if ((commitDraft & FLAG_ARTISTS) != 0)
					prefEditor.putString("artists", TextUtils.join(",", this.artistsDraft));
				if ((commitDraft & FLAG_EVENTS) != 0)
					prefEditor.putString("events", TextUtils.join(",", this.eventsDraft));
				
				GOAlertManager alertManager = GOAlertManager.from(this.manager.mAppContext);
				boolean alertEnabled = alertManager.areAlertsEnabled();
				// Alerts are cancelled before the write and re-added only after the manager's sets
				// point at the drafts. Re-adding therefore runs against the new favorites.
				if (alertEnabled)
				{
					alertManager.cancelAll();
				}
				prefEditor.commit();
				// This must run before the snapshot swap below, while the manager's sets still
				// hold the old contents. It compares total counts, e.g. 5 drafted vs 4 stored
				// means an item was added. It needs all four drafts non-null and all four manager
				// sets already loaded.
				boolean addItem = this.performancesDraft.size() + this.showsDraft.size() + this.artistsDraft.size() + this.eventsDraft.size()
						> this.manager.performances.size() + this.manager.shows.size() + this.manager.artists.size() + this.manager.events.size();
				
				// redo snapshot
				if ((commitDraft & FLAG_PERFORMANCES) != 0)
					this.manager.performances = this.performancesDraft;
				if ((commitDraft & FLAG_SHOWS) != 0)
					this.manager.shows = this.showsDraft;
				if ((commitDraft & FLAG_ARTISTS) != 0)
					this.manager.artists = this.artistsDraft;
				if ((commitDraft & FLAG_EVENTS) != 0)
					this.manager.events = this.eventsDraft;
				
				if (alertEnabled)
				{
					alertManager.addAll();
				}
				// call Listeners
				this.manager.notifyFavoriteListeners(addItem);
			}
		}
	}

	/**
	 * This is called for every user add or remove, before any commit. It reports the change to the
	 * account manager and to metrics, labelled as "<type name>/<id>", e.g. ".../42".
	 */
	public void onUserFavoriteChange(final String itemTitle, final int itemId, final int itemType, final boolean add)
	{
		GOAccountManager.from(this.mAppContext).onFavoriteChange(itemId, itemType, add);

		GOMetricsManager.from(this.mAppContext).sendEvent("user_favorite",
                add ? "create" : "delete",
				String.format(Locale.US, "%s/%d", GOUtils.getNameForType(itemType), itemId),
				null);
		
		Bundle bundle = new Bundle();
		bundle.putString("event_type", GOUtils.getNameForType(itemType));
		bundle.putInt("event_identifier", itemId);
		bundle.putString("event_title", itemTitle);

		GOMetricsManager.from(this.mAppContext).sendUserEvent(
				add ? "favorite_added" : "favorite_removed",
				bundle);
	}
}
