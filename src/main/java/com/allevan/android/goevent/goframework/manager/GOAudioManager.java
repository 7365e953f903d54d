/*
 * Gives screens a shared handle to the GOAudioService playback binder. bindToService starts the
 * service, binds it, and records each connection under a fresh ContextWrapper returned inside a
 * ServiceToken. The BindingConnection wrapper saves the binder in static state before forwarding
 * the callback. Playback calls go straight to that binder when it exists; the play methods bind
 * first and issue the command once connected. The other getters and commands return defaults or do
 * nothing until a binder exists. Extra arguments for the current playback are kept in a static
 * Bundle, which release and forced playback clear.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.allevan.android.goevent.goframework.audio.GOAudioService;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class GOAudioManager implements GOManager
{
	// ------------------------------------------------------------------------------------------
	// Constants
	// ------------------------------------------------------------------------------------------

	private final static String TAG = "GOAudioManager";
	
	// ------------------------------------------------------------------------------------------
	// Static Properties
	// ----------------------------------------------------------------------------------------

	private static GOAudioManager instance;
	/**
	 * Refreshed on every from() call with a usable context, and used by the play methods to bind
	 * when no binder exists yet.
	 */
	private static Context context;

	/**
	 * Set by BindingConnection on connect, and reset to null only when the last recorded
	 * connection is unbound.
	 */
	private static GOAudioService.MediaPlaybackBinder binder;

	/**
	 * Arguments passed with the last non-forced play call; hasItems reports whether they are
	 * present.
	 */
	private static Bundle backgroundArgs;

	private static void setBackgroundArgs( Bundle bundle)
	{
		backgroundArgs = bundle;
	}

	public static Bundle getBackgroundArgs()
	{
		return backgroundArgs;
	}

	public static boolean hasItems()
	{
		return backgroundArgs != null;
	}

	public static void clear()
	{
		backgroundArgs = null;
	}

	// ------------------------------------------------------------------------------------------
	// Construction
	// ------------------------------------------------------------------------------------------

	private static HashMap<Context, ServiceConnection> connections = new HashMap<Context, ServiceConnection>();

	/**
	 * Unlike the instance, the stored context is replaced on each call.
	 */
	public static GOAudioManager from( Context ctx)
	{
		if ( ctx != null && ctx.getApplicationContext() != null)
			context = ctx.getApplicationContext();
		
		if ( instance == null)
			instance = new GOAudioManager();

		return instance;
	}

	// ------------------------------------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------------------------------------

	public ServiceToken bindToService( Context ctx, ServiceConnection callback)
	{
		if ( ctx == null)
		{
			Log.e( TAG, "Failed to bind to GOAudioService");
			return null;
		}
		
		// A new wrapper per call makes each binding a distinct map key, even when callers share
		// one context.
		ContextWrapper contextWrapper = new ContextWrapper( ctx);
        // The service is started before binding because bindService is called with flags 0, which
        // does not create the service. Starting it also keeps it running after all bindings are
        // gone. From Android O on, startForegroundService is required to start it from the
        // background.
        Intent intentBindService = new Intent( contextWrapper, GOAudioService.class);
        
        // Start the service explicitly before binding to it
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        	ctx.startForegroundService( new Intent( ctx, GOAudioService.class));
        else
        	ctx.startService(new Intent( ctx, GOAudioService.class));
		
	
		BindingConnection binding = new BindingConnection( callback);

		if ( contextWrapper.bindService( intentBindService, binding, 0))
		{
			connections.put( contextWrapper, binding);
			return new ServiceToken( contextWrapper);
		}
		
		Log.e( TAG, "Failed to bind to MediaPlaybackService");
		return null;
	}

	/**
	 * The token's wrapper finds and removes the matching connection. A token that was already
	 * used, or never recorded, is only logged.
	 */
	public void unbindFromService( ServiceToken token)
	{
		if ( token == null)
		{
			Log.e( TAG, "Trying to unbind with a null token");
			return;
		}

		ContextWrapper contextWrapper = token.wrapper;
		ServiceConnection connection = connections.remove( contextWrapper);

		if ( connection == null)
		{
			Log.e( TAG, "Trying to unbind for unknown Context");
			return;
		}

		contextWrapper.unbindService( connection);

		if ( connections.isEmpty())
		{
			binder = null;
		}
	}
	
	public int getPlayerStatus()
	{
		if ( binder != null)
			return binder.getPlayerStatus();
		return 0;
	}

	public boolean isCurrentItem( GOAudioTrackItem item)
	{
		if ( binder != null)
			return binder.isCurrentItem( item);
		return false;
	}
	
	public GOAudioTrackItem getCurrentTrack()
	{
		if ( binder != null)
			return binder.getCurrentTrackItem();
		return null;
	}

	public void playItem( final GOAudioTrackItem item, Bundle args)
	{
		playItem( item, args, false);
	}
	
	/**
	 * A forced call clears the stored args instead of keeping the new ones. When not yet bound,
	 * the command waits for the bind. BindingConnection sets binder before calling the callback,
	 * so binder is not null inside it.
	 */
	public void playItem( final GOAudioTrackItem item, Bundle args, final boolean forceOverride)
	{
		if ( ! forceOverride)
			setBackgroundArgs( args);
		else
			clear();
		
		if ( binder != null)
		{
			binder.playItem( item, forceOverride);
		}
		else
		{
			bindToService( context, new ServiceConnection()
			{
				@Override
				public void onServiceConnected( ComponentName name, IBinder service)
				{
					binder.playItem( item, forceOverride);
				}

				@Override
				public void onServiceDisconnected( ComponentName name) {}
			});
		}
	}

	public void playItems( final ArrayList<GOAudioTrackItem> items, final int index, Bundle args)
	{
		playItems( items, index, args, false);
	}
	
	/**
	 * Same binding flow as playItem, with index choosing the starting item in items.
	 */
	public void playItems( final ArrayList<GOAudioTrackItem> items, final int index, Bundle args, final boolean forceOverride)
	{
		if ( ! forceOverride)
			setBackgroundArgs( args);
		else
			clear();
		
		if ( binder != null)
		{
			binder.playItems( items, index, forceOverride);
		}
		else
		{
			bindToService( context, new ServiceConnection()
			{
				@Override
				public void onServiceConnected( ComponentName name, IBinder service)
				{
					binder.playItems( items, index, forceOverride);
				}

				@Override
				public void onServiceDisconnected( ComponentName name) {}
			});
		}
	}

	public void stop()
	{
		if ( binder != null)
			binder.stop();
	}

	/**
	 * Clears the args and stops playback, then refreshes the activity's options menu. It hides the
	 * player button only when the activity is the main mobile one.
	 */
	public void release( FragmentActivity activity)
	{
		clear();
		
		stop();
		
		if ( activity != null)
		{
			activity.invalidateOptionsMenu();
			
			if ( activity instanceof MainMobileActivity)
				((MainMobileActivity) activity).hidePlayerButton();
		}
	}
	
	public void togglePlayStop()
	{
		if ( binder != null)
			binder.togglePlayStop();
	}
	
	public void pause()
	{
		if ( binder != null)
			binder.pause();
	}
	
	public void resume()
	{
		if ( binder != null)
			binder.resume();
	}
	
	public boolean playNext()
	{
		if ( binder != null)
			return binder.playNext();
		return false;
	}

	public boolean playPrevious()
	{
		if ( binder != null)
			return binder.playPrevious();
		return false;
	}

	public int getPosition()
	{
		if ( binder != null)
			return binder.getPosition();
		return 0;
	}

	public boolean isHandlingPause()
	{
		if ( binder != null)
			return binder.isHandlingPause();
		return false;
	}
	
	// ------------------------------------------------------------------------------------------
	// Inner Classes
	// ------------------------------------------------------------------------------------------

	private static class BindingConnection implements ServiceConnection
	{
		private ServiceConnection connection;
		
		public BindingConnection( ServiceConnection connection)
		{
			this.connection = connection;
		}
		
		@Override
		public void onServiceConnected( ComponentName className, IBinder service)
		{
			binder = (GOAudioService.MediaPlaybackBinder) service;
			
			if ( this.connection != null)
				this.connection.onServiceConnected( className, service);
		}

		@Override
		public void onServiceDisconnected( ComponentName className)
		{
			if ( this.connection != null)
				this.connection.onServiceDisconnected( className);
			this.connection = null;
		}
	}

	/**
	 * Opaque handle. Its wrapper is the key for the connection to remove in unbindFromService.
	 */
	public static class ServiceToken
	{
		private ServiceToken( ContextWrapper context)
		{
			wrapper = context;
		}

		private ContextWrapper wrapper;
	}

	// ------------------------------------------------------------------------------------------
	// Manager
	// ------------------------------------------------------------------------------------------
	
	@Override
	public void flush( Context context) {}
}
