/*
 * Keeps the signed-in user's credentials and project id in shared preferences, and records each
 * favorite add or remove as a row in the favorite-actions content provider table, flagged
 * must_sync until the server's list replaces it. update() starts the favorites sync service and
 * the friends-favorites service, each throttled by a stored timestamp. From startFavoritesSync
 * until unlockFavoritesAfterSync, favoritesLocked sends new actions to an in-memory queue instead
 * of the table. When the server answer arrives, onGCAccountServerFavoritesAnswer rewrites the
 * table, re-inserts queued actions and rebuilds the favorite manager's synced set. Registered
 * listeners are told of logins and friends-favorite updates.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCNetworkUtils;
import com.allevan.android.goevent.goframework.provider.UserDataContract.FavoriteActions;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.Time;
import com.allevan.android.goevent.modules.base.favorites.FavoritesSyncService;
import com.allevan.android.goevent.modules.base.favorites.FriendsFavoritesService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GOAccountManager implements GOManager {

    /**
     * Created by the first from() call and kept for the life of the process.
     */
    private static GOAccountManager instance;
    
    // Static private values
    
    private static final String[] idProjection = { "_id" };
    
    /**
     * computeFavoriteActionsJSON reads these columns by index 0 to 3, so reordering this array
     * changes which value lands in which JSON field.
     */
    private static final String[] favoriteActionsProjection = {
    	"object_id",
    	"type",
    	"timestamp",
    	"added",
    	"must_sync"
    };
    
    /**
     * updateSyncedFavorites reads index 0 as the object id and index 1 as the type.
     */
    private static final String[] syncedFavoritesProjection = {
    	"object_id",
    	"type"
    };
    
    /**
     * Ten minutes: an unforced sync is skipped if nothing is pending and the last sync time is no
     * older than this.
     */
    private static final long		SYNC_INTERVAL			=	Time.GD_MINUTE * 10;
    /**
     * Five minutes between unforced friends-favorites refreshes.
     */
    private static final long		FRIENDS_SYNC_INTERVAL	=	Time.GD_MINUTE * 5;
    
    private Context               appContext;
    private SharedPreferences userPrefs;
	private SharedPreferences friendsPrefs;
    /**
     * Actions recorded while a sync runs; written to the table only by flushQueuedActions, so the
     * table wipe in the server-answer handler cannot drop them.
     */
    private ArrayList<ContentValues> pendingFavoriteValues	=	new ArrayList<ContentValues>();
    private boolean               favoritesLocked         =   false;    
	private boolean				friendsSyncing			= 	false;
    /**
     * Remembered from the last update() call; if true, a server answer also forces a
     * friends-favorites refresh.
     */
    private boolean forceSync;
    /**
     * Cached answer to "does any row have must_sync = 1", so callers avoid a query.
     */
    private boolean hasFavoriteActionsToSync = false;
	private List<AccountManagerListener> listeners;
    
    private GOAccountManager(Context context) {
        
		this.appContext	=	context.getApplicationContext();
		
        userPrefs = this.appContext.getSharedPreferences(GOUtils.getGcUser(), 0);
		friendsPrefs = context.getSharedPreferences(GOUtils.getFiendsFavoritePrefsKey(), 0);
        // Seeds the cached flag: true only if at least one must_sync row exists at construction.
        Cursor c = this.appContext.getContentResolver().query(FavoriteActions.CONTENT_URI,
	             idProjection, "must_sync = 1 ", null, null);
        if(c != null){
            hasFavoriteActionsToSync = c.moveToFirst();
            c.close();
        }

		this.listeners = new ArrayList<>();
    }

	// -- GOManager override --

	public static GOAccountManager from(Context context) {
		if(instance == null) {
			instance = new GOAccountManager(context);
		}
		return instance;
	}

	@Override
	public void flush(Context context) {
		// Nothing to flush
	}
    
    // -- Account settings --
    
    /**
     * return a base64 encoded json "{"user_id":"xxxx","access_token":"xxxxxxx","app_id":"xxxxx"}"
     * @return an empty string if no user has been set
     */
    public String getGCUserJSON() {
        // Returns the stored Base64 text as is; it is not decoded here.
        return userPrefs.getString("user_json", "");
    }
    
    public void setFacebookUserId(String fbUId, String fbAccessToken) {
        String userJSON = buildUserJson(fbUId, fbAccessToken);
        SharedPreferences.Editor e = userPrefs.edit();
        e.putString("user_json", userJSON);
        e.commit();
    }
    
    /**
     * Values are inserted with String.format and not escaped, then the UTF-8 bytes are
     * Base64-encoded; with Base64.DEFAULT the output carries line breaks. On encoding failure the
     * result is null.
     */
    private static String buildUserJson(String fbUId, String fbAccessToken) {
        String userJSON = String.format(Locale.US, "{\"user_id\":\"%s\",\"access_token\":\"%s\",\"app_id\":\"%s\"}", fbUId, fbAccessToken, "YOUR_FACEBOOK_APP_ID");
        try {
            userJSON = Base64.encodeToString(userJSON.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            userJSON = null;
        }
        return userJSON;
    }
    
    /**
     * The id is committed before listeners are called, so a listener reading getUserProjectId()
     * sees the new value.
     */
    public void setUserProjectId(int upid) {
    	SharedPreferences.Editor e = userPrefs.edit();
        e.putInt("upid", upid);
        e.commit();
        for (AccountManagerListener listener : listeners) {
            listener.onUserLoggedIn(upid);
        }
	}
    
    public int getUserProjectId() {
    	// -1 means no project id has been stored.
    	return userPrefs.getInt("upid", -1);
    }

    // -- Favorites actions --
    
    public synchronized void onFavoriteChange(int objectId, int objectType, boolean added) {
        // Builds one action row stamped with the current time in milliseconds; must_sync starts at
        // 1 and added is 1 for add, 0 for remove.
        ContentValues values = new ContentValues();
        values.put("object_id", objectId);
        values.put("type", objectType);
        values.put("timestamp", System.currentTimeMillis());
        values.put("must_sync", 1);
        values.put("added", added ? 1 : 0);
        // During a sync the row is queued rather than inserted; otherwise it goes straight to the
        // table and the pending flag is raised.
        if(favoritesLocked) {
        	queueFavoriteAction(values);
        } else {
        	hasFavoriteActionsToSync = true;
        	insertFavoriteAction(values);
        }
        
    }
    
    private synchronized void lockFavorites() {
    	favoritesLocked = true;
    }
    
    public synchronized void unlockFavoritesAfterSync() {

    	// Queued rows are written before the lock is cleared; since both methods are synchronized,
    	// no new action can slip between the flush and the unlock.
    	flushQueuedActions();
    	favoritesLocked = false;
    }
    
    private void insertFavoriteAction(ContentValues values) {
    	appContext.getContentResolver().insert(FavoriteActions.CONTENT_URI, values);
    }
    
    private void queueFavoriteAction(ContentValues values) {
    	pendingFavoriteValues.add(values);
    }
    
    /**
     * Builds a JSON array from every must_sync row; delta is the action's age in whole seconds,
     * e.g. a row stamped 90 500 ms before now gives 90. Returns null when there are no rows, and
     * only that case clears the pending flag.
     */
    public String computeFavoriteActionsJSON() {
    	
    	JSONArray result = new JSONArray();
        Cursor cursor = appContext.getContentResolver().query(FavoriteActions.CONTENT_URI, favoriteActionsProjection,
	        "must_sync = 1 ", null, null);
        
        if(cursor != null && cursor.moveToFirst()) {
        	
        	long now = System.currentTimeMillis();
        	
        	do {
        		
        		try {
	            	JSONObject object = new JSONObject();
	            	object.put("object_id", cursor.getInt(0));
	            	object.put("object_type", cursor.getInt(1));
	            	object.put("delta", ((now - cursor.getLong(2)) / 1000));
	            	object.put("is_favorite", cursor.getInt(3));
	            	result.put(object);
        		}
        		catch(Exception e) {
        			Log.e("GCAccountManager", "exception computing fav actions JSON", e);
        		}
        		
        	} while(cursor.moveToNext());

            cursor.close();
        }
        else{
            if(cursor != null) {
                cursor.close();
            }
            hasFavoriteActionsToSync = false;
        }
        
        return result.length() > 0 ? result.toString() : null;
    }
    
    public boolean hasFavoriteActionsToSync(){
        return hasFavoriteActionsToSync;
    }
    
    /**
     * Updates every row (no selection) and sets the cached flag to the same value.
     */
    public synchronized void setAllFavoriteActionsMustSyncTo(boolean mustSync) {
    	ContentValues values = new ContentValues(1);
        values.put("must_sync", mustSync ? 1 : 0);
        appContext.getContentResolver().update(FavoriteActions.CONTENT_URI, values, null, null);
        
        this.hasFavoriteActionsToSync=mustSync;
    }
    
    /**
     * Expects a JSON array of objects with object_type, object_id and timestamp in seconds;
     * entries missing any of the three are skipped. A parse error throws before the table is
     * touched.
     */
    public void onGCAccountServerFavoritesAnswer(String responseString, long timestamp) throws JSONException {
        JSONArray favoritesJSON = new JSONArray(responseString);
        long now = System.currentTimeMillis();
        int favoritesNumber = favoritesJSON.length();
        ArrayList<ContentValues> newValues = new ArrayList<ContentValues>(favoritesNumber);
        
        for (int i = 0; i < favoritesNumber; i++) {
            JSONObject obj = favoritesJSON.getJSONObject(i);
            
            if(!obj.has("object_type") || !obj.has("object_id") || !obj.has("timestamp")) {
            	continue;
            }
            
            // The server time is converted to a local one: with timestamp 1 000 000 ms and an
            // entry at 990 s, the entry is 10 000 ms older than the reference, so it is stored as
            // now minus 10 000 ms.
            long absTimestamp = now - (timestamp - (obj.getLong("timestamp") * 1000L)); // We have timestamp relative to "timestamp" (which is usually equal to now, but is not from the moment we queried its value)
            ContentValues values = new ContentValues();
            values.put("object_id", obj.getInt("object_id"));
            values.put("type", obj.getInt("object_type"));
            values.put("timestamp", absTimestamp);
            values.put("must_sync", 0);
            values.put("added", 1);
            newValues.add(values);
        }
        
        // Every existing row is deleted, then replaced with the server's list, all marked added
        // and not needing sync.
        appContext.getContentResolver().delete(FavoriteActions.CONTENT_URI, null, null);
        appContext.getContentResolver().bulkInsert(FavoriteActions.CONTENT_URI, newValues.toArray(new ContentValues[newValues.size()]));
        
        // Under the lock, queued actions are re-inserted (raising the flag again if any), the
        // favorite manager is rebuilt from added rows, and the sync time is saved; favoritesLocked
        // itself stays set here.
        synchronized(this) {
        	hasFavoriteActionsToSync = false;
        	flushQueuedActions();
        	updateSyncedFavorites();
        	saveSyncTime(System.currentTimeMillis());
        }
        
        if(forceSync) {
        	updateFriendsFavorites(true);
        }
   }
    
    /**
     * Callers hold the instance lock, which also guards pendingFavoriteValues.
     */
    private void flushQueuedActions() {
    	
    	// Flush pending actions
    	if(!pendingFavoriteValues.isEmpty()) {
	    	
	        appContext.getContentResolver().bulkInsert(FavoriteActions.CONTENT_URI, pendingFavoriteValues.toArray(new ContentValues[pendingFavoriteValues.size()]));
	        pendingFavoriteValues.clear();
	        
	        hasFavoriteActionsToSync = true;
    	}
    }
    
    /**
     * Clears the manager's synced favorites, adds each added = 1 row as (type, id), and commits
     * once at the end.
     */
    private void updateSyncedFavorites() {
    	
    	GOFavoriteManager.Editor	favManagerEditor	= GOFavoriteManager.from(appContext).edit();
    	
    	favManagerEditor.removeAllFavoritesForSync();
    	
    	Cursor c = appContext.getContentResolver().query(FavoriteActions.CONTENT_URI, syncedFavoritesProjection,
    			"added = 1", null, null);
    	
    	if(c != null) {
    		
    		if(c.moveToFirst()) {
    			
    			do {
    				
					int type	= c.getInt(1);
					int id		= c.getInt(0);
    				
					favManagerEditor.addSynchedBaseObject(type, id);
    			}
    			while(c.moveToNext());
    			
    		}
    		
    		c.close();
    	}
    	
    	favManagerEditor.commit();
    }
    
    private void saveSyncTime(long syncTime) {
    	userPrefs.edit().putLong("sync_time", syncTime).commit();
    }

    public void onFacebookLoggedOff() {
        // Clears every user preference, including user_json, upid and both sync times, then flags
        // all actions to be sent again.
        userPrefs.edit().clear().commit();
        setAllFavoriteActionsMustSyncTo(true);
    }
    
    // -- Friends favorites --
    
	public void update() {
		update(false);
	}
	
	public void update(boolean force) {
		
		update(force, false);
	}
	
	public void update(boolean force, boolean forceSync) {
		
		update(force, forceSync, false);
	}
	
	/**
	 * Stores forceSync for the answer handler, then starts the favorites sync and an unforced
	 * friends refresh.
	 */
	public void update(boolean force, boolean forceSync, boolean sendShareFavorites) {
		
		this.forceSync = forceSync;
		
		startFavoritesSync(force, sendShareFavorites);
		updateFriendsFavorites(false);
	}
    
    private void startFavoritesSync(boolean force, boolean sendShareFavorites) {
		
		if(!GOConfigManager.from(appContext).getBoolean("feature_fav_sync")) {
			
			return;
		}
		
		// Set by lockFavorites on a previous start and not yet cleared by
		// unlockFavoritesAfterSync.
		if(favoritesLocked) { // Already syncing
			
			return;
		}
		
		if(!force) { // We're not forcing the sync, so let's check whether we have to or not
			
			// E.g. nothing pending and last sync 6 minutes ago: 360 000 ms is within 600 000 ms,
			// so the call returns.
			if(!hasFavoriteActionsToSync() && System.currentTimeMillis() - userPrefs.getLong("sync_time", 0) <= SYNC_INTERVAL) {
				
				return;
			}
		}
		
		// Without a network the current time is saved, so unforced calls wait a full interval
		// unless actions are pending.
		if(!GCNetworkUtils.isNetworkAvailable(appContext)) { // No connectivity ? Mark now as sync time, wait later
			
			saveSyncTime(System.currentTimeMillis());
			
			return;
		}
		
		// Locking before the service starts makes new actions queue from this point on.
		lockFavorites();
		
		Intent i = new Intent(appContext, FavoritesSyncService.class);
		i.putExtra("extra_force_sync", force);
		i.putExtra("extra_send_share_favorites", sendShareFavorites);
		appContext.startService(i);
	}

	public void updateFriendsFavorites(boolean force) {
		
		if(friendsSyncing == true) {
			
			return;
		}
		
		// The throttle reads friends_favs_sync_time from userPrefs.
		if(!force && System.currentTimeMillis() - userPrefs.getLong("friends_favs_sync_time", 0) <= FRIENDS_SYNC_INTERVAL) {
			
			return;
		}

        // The flag and the time are set when the service starts, not when it finishes; only the
        // two callbacks below clear the flag.
        friendsSyncing = true;
        userPrefs.edit().putLong("friends_favs_sync_time", System.currentTimeMillis()).commit();
		Intent i=new Intent(appContext, FriendsFavoritesService.class);
		appContext.startService(i);
	}

	// -- FriendsFavoritesService callbacks --
	
	public void friendsFavoritesUpdated(String favoritesJson) {
		// Success hands the JSON to the favorite manager, then notifies listeners; the failure
		// callback only clears the flag.
		friendsSyncing = false;
		GOFavoriteManager.from(appContext).friendsFavoritesReceived(favoritesJson);
		for (AccountManagerListener listener : listeners) {
			listener.onFriendsFavoritesUpdated();
		}
	}
	
	public void friendsFavoritesUpdateFailed() {
		friendsSyncing = false;
	}

	/**
	 * A null enable stores no choice and sends no metrics event; in every case a forced update
	 * runs with sharing data sent.
	 */
	public void enableFavoriteSharing(Boolean enable, Boolean syncFavorites) {
		setFavoriteSharingEnable(enable);
		friendsPrefs.edit().putLong("friends_favs_sync_time", 0).apply();
		update(true, syncFavorites, true);
		if (enable != null) {
			GOMetricsManager.from(appContext).sendEvent(
					"favorites",
					"share",
					enable ? "on" : "off", null);
		}
	}
	
	public void setFavoriteSharingEnable(Boolean enable) {
		if (enable == null) {
			friendsPrefs.edit().putString(GOUtils.getShareFavoritesKey(), null).apply();
		}
		else {
			friendsPrefs.edit()
					.putString(GOUtils.getShareFavoritesKey(), enable ? "1" : "0")
					.apply();
		}
	}
	
	public Boolean isFavoriteSharingEnabled() {
		// A null stored by setFavoriteSharingEnable removes the key, so the default "1" applies
		// and sharing reads as enabled; only "0" gives false.
		String share = friendsPrefs.getString(GOUtils.getShareFavoritesKey(), "1");
		return (TextUtils.isEmpty(share) || share.equals("1"));
	}

	public boolean isFavoriteSharingActivated() {
		// Feature switch from config, separate from the user's own choice above.
		return GOConfigManager.from(appContext).getBoolean("feature_fav_share");
	}

	public void registerListener(AccountManagerListener listener) {
		// The list allows duplicates, so a listener added twice is called twice;
		// unRegisterListener removes one occurrence.
		listeners.add(listener);
	}
	
	public void unRegisterListener(AccountManagerListener listener) {
		listeners.remove(listener);
	}

	public interface AccountManagerListener {
		void onFriendsFavoritesUpdated();
		void onUserLoggedIn(int upid);
	}
}
