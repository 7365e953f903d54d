package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.UUID;

/**
 * Tool to generate a unique (hopefully) identification for the Android device
 */
public class GCDeviceUniqueIdGenerator 
{
	/**
	 * Cached after the first lookup for the life of the process.
	 */
	protected static String sDeviceId;
	
	/**
	 * Creates or retrieves a new UUID for this Android Device.
	 * Unfortunately, some devices (rare) cannot use the ANDROID_ID.
	 * These devices will generate a new ID stored locally.
	 * 
	 * @param context the android context
	 * @return a new or stored UUID for this android device
	 */
	public static String getDeviceUuid(Context context) 
	{
	    // The field is checked again only through the null test inside the lock, so the
	    // preferences are read at most once per thread that races here.
	    if (sDeviceId == null) 
	    {
	        synchronized (GCDeviceUniqueIdGenerator.class) 
	        {
	            final SharedPreferences prefs = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
	            
	            // check for it
	            sDeviceId = prefs.getString(GOUtils.getDeviceId(), null);
	            if (sDeviceId == null) 
	            {
	            	sDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	            	// Some phones cannot use this field to make UUIDs, their ID is identical for every device. So we fake a new one
	                if ("9774d56d682e549c".equals(sDeviceId)) { sDeviceId = "FAKE-" + UUID.randomUUID().toString(); }
	                
	                // Commit the UUID so it can be used right away
	                prefs.edit().putString(GOUtils.getDeviceId(), sDeviceId).commit();
	            }
	        }
	    }
	    return sDeviceId;
	}
}
