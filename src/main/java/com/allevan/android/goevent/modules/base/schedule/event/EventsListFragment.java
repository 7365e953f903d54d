/*
 * Shows the events list with tag filtering, a choice of sort orders and, in one favorite mode,
 * favorite toggles on each row. onCreate registers with the favorite manager and creates an
 * EventsListDataProvider with this fragment as its listener. Results return through onDataLoaded
 * or onDataLoadedWithError into showItems, which either builds a new EventsListAdapter or refills
 * the existing one. Choosing a sort order or tag filter drops the adapter and reruns the provider,
 * so the next result builds a fresh adapter. List position 0 opens search, and later positions are
 * shifted down by one to reach adapter items.
 */
package com.allevan.android.goevent.modules.base.schedule.event;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.goframework.GOScheduleListFragment;
import com.allevan.android.goevent.goframework.list.AlphaHeaderChecker;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.tag.filtered.ListFilteredTagFormatter;
import com.allevan.android.goevent.goframework.tag.restricted.ListRestrictedTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.GOListViewCellFavorite;
import com.allevan.android.goevent.goframework.widget.adapter.GOAdSimpleArrayAdapter;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A fragment to show the list of events
 *
 */
public class EventsListFragment extends GOScheduleListFragment implements AdapterView.OnItemClickListener, GOFavoriteManager.FavoriteListener, DataProvider.DataProviderListener
{
	// ===========================================================
	// Constants
	// ===========================================================

	// Sort order
	private static final GOSortOrderView.GOSortOrderItem titleSortOrder = new GOSortOrderView.GOSortOrderItem(50903, "Title COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC", new GOSortOrderView.HeaderCheckerProvider() {
		// Title ordering groups rows under alphabetical headers taken from the Title column. The
		// SortOrder ordering passes no header provider.
		@Override
		public HeaderChecker<?> getHeaderChecker(Cursor cursor) {
			return new AlphaHeaderChecker(cursor, "Title");
		}
	});

	/**
	 * The ORDER BY text uses the SortOrder alias from the provider query, and "IS NULL ASC" puts
	 * ordered events first. For example, SortOrder values 2, null and 1 come out as 1, 2, null.
	 */
	private static final GOSortOrderView.GOSortOrderItem sortOrderBySortOrder = new GOSortOrderView.GOSortOrderItem(50904, "SortOrder IS NULL ASC, SortOrder ASC");

	// ===========================================================
	// Fields
	// ===========================================================
	private GOAdSimpleArrayAdapter adapter;
	/**
	 * Read it through getFavoriteManager, which creates it on first use.
	 */
	private GOFavoriteManager favoriteManager;

	/**
	 * Each new Handler binds to the Looper of the thread that creates the fragment. uiHandler
	 * posts adapter refreshes, and adapterHandler is handed to each new adapter.
	 */
	private Handler uiHandler = new Handler();
	private Handler adapterHandler = new Handler();
	
	// ===========================================================
	// Getters & Setters
	// ===========================================================
	@Override
	protected GOSortOrderView.GOSortOrderItem[] getSortOrders(Context aContext)
	{
		boolean showSortButton = GOConfigManager.from(aContext).getBoolean("schedule_event_with_sort_orders");
		// When the config flag is false, only the title order is offered.
		GOSortOrderView.GOSortOrderItem[] items = showSortButton ? new GOSortOrderView.GOSortOrderItem[] { titleSortOrder, sortOrderBySortOrder } : new GOSortOrderView.GOSortOrderItem[] { titleSortOrder };
		return items;
	}

	@Override
	protected AbstractScheduleTagFormatter createListTagFormatterInstance(Context aContext,
																		  AbstractScheduleTagFormatter.OnTagFormatterListener aTagFormatterListener)
	{
		// Restricted tag ids take precedence over excluded ids. The exclude branch also passes any
		// FILTER_TAG_IDS, and the last branch passes filter ids, or null when there are no
		// arguments at all.
		AbstractScheduleTagFormatter curTagFormatter = null;
		Bundle args = getArguments();

		// Restricted tags...
		if (args != null && args.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"))
		{
			curTagFormatter = new ListRestrictedTagFormatter(
					aContext,
					aTagFormatterListener,
					args.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"),
					0,
					51301);
		}
		else if (args != null && args.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"))
		{
			curTagFormatter = new ListFilteredTagFormatter(aContext,
														   aTagFormatterListener,
														   args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"),
														   args.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"),
														   0,
														   51301);
		}
		else
		{
			curTagFormatter = new ListFilteredTagFormatter(aContext,
														   aTagFormatterListener,
														   args != null ? args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS") : null,
														   0,
														   51301);
		}

		return curTagFormatter;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The listener is removed again in onDestroy.
		this.getFavoriteManager().addFavoriteListener(this);

		setEmptyViewText(GOTextManager.from(this.getContext()).getString(50713));
		// The provider is created only after super.onCreate, and its results return to this
		// fragment as DataProviderListener.
		super.provider = new EventsListDataProvider(this.getActivity(), this);
	}

	@Override
	protected void tagFormatterInitialized(ListTagFormatter aTagFormatter, View aContainerView)
	{
		// The adapter field is set only in showItems, so initViews receives null unless data has
		// already been shown.
		super.tagFormatterInitialized(aTagFormatter, aContainerView);

		// Initialize the views and the adapter
		this.initViews(aContainerView, (AbstractScheduleTagFormatter)aTagFormatter, this.adapter, true);
	}

	@Override
	public void onFavoriteChanged(boolean isFavorite)
	{
		// The refresh is posted to uiHandler rather than run in the callback. The activity check
		// skips it once the fragment has been detached.
		this.uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (EventsListFragment.this.getActivity() != null)
				{
					if (EventsListFragment.this.adapter != null)
					{
						EventsListFragment.this.adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Unregisters from both the favorite manager and the provider, then drops the provider.
		this.getFavoriteManager().removeFavoriteListener(this);
		this.provider.removeListener(this);
		this.provider = null;

	}

	/**
	 * Lazily created from the fragment's context. The first call comes from onCreate.
	 */
	private GOFavoriteManager getFavoriteManager()
	{
		if (this.favoriteManager == null)
		{
			this.favoriteManager = GOFavoriteManager.from(this.getContext());
		}
		return this.favoriteManager;
	}

	@Override
	public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long anId)
	{
		if (this.adapter != null)
		{
			// Position 0 is the search row ahead of the data, so adapter index = position - 1. For
			// example, tapping position 2 opens adapter item 1.
			if (aPosition == 0)
			{
				this.onSearchRequested();
			}
			else
			{
				final GODatabaseHashMap event = (GODatabaseHashMap)this.adapter.getItem(aPosition - 1);
				Bundle bundle = new Bundle();
				// The row's Id is sent with type 0, and the same type 0 selects the detail class.
				bundle.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", event.getInt("Id"));
				bundle.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", 0);

				startFragment(this,DetailViewConfiguration.getDetailClassForType(0),bundle);
			}
		}
	}

	@Override
	public boolean onSearchRequested()
	{
		Bundle bundle = new Bundle();
		bundle.putInt("com.allevan.android.goevent.extra.SEARCH_TYPE", 1281);
		// Starts search with no initial query and no preselected text, as a non-global search,
		// with the SEARCH_TYPE extra in the app-data bundle.
		this.getActivity().startSearch(null, false, bundle, false);
		return true;
	}

	@Override
	public void onSelectSortOrder(GOSortOrderView.GOSortOrderItem aSortOrder)
	{
		super.onSelectSortOrder(aSortOrder);
		// Clearing the adapter makes showItems build a new one from the next result. The sort
		// order is set before run so the reload uses it.
		this.adapter = null;
		this.provider.setSortOrder(aSortOrder);
		this.provider.run();
	}

	@Override
	public void onSelectTagFilter()
	{
		this.adapter = null;
		this.provider.run();
	}

	@Override
	public void onDataLoaded(ArrayList<GOUtils.BaseType> aList)
	{
		this.showItems(aList);
	}

	@Override
	public void onDataLoadedWithError()
	{
		this.showItems(null);
	}

	/**
	 * On the first load, a new adapter is built and handed to setItems. On later loads, the
	 * existing adapter is cleared, refilled unless the list is null, notified, and setItems is
	 * called without an adapter. A load error therefore empties an existing list.
	 */
	private void showItems(ArrayList<GOUtils.BaseType> aBaseTypeList)
	{
		if (this.adapter == null)
		{
			this.adapter = new EventsListAdapter(this.getActivity(), aBaseTypeList, this.adapterHandler);
			this.setItems(this.getView(), aBaseTypeList, this.adapter, null);
		}
		else
		{
			this.adapter.clear();
			if (aBaseTypeList != null)
			{
				this.adapter.addAll(aBaseTypeList);
			}
			this.adapter.notifyDataSetChanged();
			this.setItems(this.getView(), aBaseTypeList, null);
		}
	}

	// Metrics view name
	@Override
	public String getMetricsViewName()
	{
		// Resolves to "/schedule/events".
		return String.format(Locale.US, "/schedule/%s", "events");
	}

	// ===========================================================
	// Inner classes
	// ===========================================================
	private class EventsListAdapter extends GOAdSimpleArrayAdapter implements GOListViewCellFavorite.FavoriteCellListener
	{
		public EventsListAdapter(Context aContext, ArrayList<GOUtils.BaseType> aData, Handler aHandler)
		{
			super(aContext, aData, aHandler);
		}

		@Override
		protected GOListViewCell instanciateView(Context aContext, int aType)
		{
			GOListViewCell view = null;

			// Only in ArtistEvent favorite mode do rows get a favorite cell, with this adapter as
			// its listener.
			if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.ArtistEvent)
			{
				view = new GOListViewCellFavorite(aContext, this);
			}
			else
			{
				view = super.instanciateView(aContext, aType);
			}
			return view;
		}

		@Override
		public void bindView(Context aContext, View aView, int aPosition, int aType)
		{
			super.bindView(aContext, aView, aPosition, aType);

			// Only favorite cells whose item is a GODatabaseHashMap receive its Title and Id, with
			// object type 0.
			if (aView instanceof GOListViewCellFavorite)
			{
				final Object object = this.getItem(aPosition);

				if (object instanceof GODatabaseHashMap)
				{
					final GODatabaseHashMap data = (GODatabaseHashMap)object;
					((GOListViewCellFavorite)aView).setObjectInfo(data.getString("Title"), data.getInt("Id"), 0);
				}
			}
		}

		@Override
		public void onFavoriteAdded()
		{
			// Only an attached fragment whose activity is a MainMobileActivity forwards the
			// toggle.
			if (EventsListFragment.this.getActivity() != null)
			{
				if (EventsListFragment.this.getActivity() instanceof MainMobileActivity)
				{
					((MainMobileActivity)EventsListFragment.this.getActivity()).onFavoriteToggledOn();
				}
			}
		}
	}
}
