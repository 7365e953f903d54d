/*
 * Supplies the loader id, the default object type and the SQL template for the events list,
 * building on AdDataProvider.
 */
package com.allevan.android.goevent.modules.base.schedule.event;

import android.support.v4.app.FragmentActivity;

import com.allevan.android.goevent.goframework.provider.AdDataProvider;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.provider.LoaderId;

/**
 * A data provider for the events list
 * 
 *
 */
public class EventsListDataProvider extends AdDataProvider
{
    // Constructor
    public EventsListDataProvider(FragmentActivity activity, DataProvider.DataProviderListener listener)
    {
        super(activity, listener);
    }
	
	// Overrides
	// ===========================================================
	@Override
	public int getLoaderId()
	{
		return LoaderId.LOADER_ID_EVENTS_LIST;
	}

	@Override
	public String getRequest()
	{
		// ##TAG_FILTER## and ##SORT_ORDER## are text tokens, not SQL, so the string only becomes a
		// runnable query once they are replaced. The constant 0 in ObjectType matches
		// getDefaultObjectType.
		return "SELECT Events._id AS Id, "+
	  	       "Events.title AS Title, "+
	  	       "Events.subtitle AS Subtitle, "+
	  	       "0 AS ObjectType, "+
	  	       "Events.photo_suffix AS PhotoSuffix, "+
	  	       "Events.sort_order AS SortOrder, "+
	  	       "Events.tags AS Tags "+
	  	       "FROM Events "+
	  	       "##TAG_FILTER## "+
	  	       "ORDER BY ##SORT_ORDER##";
	}

	@Override
	public int getDefaultObjectType() {
		return 0;
	}
}
