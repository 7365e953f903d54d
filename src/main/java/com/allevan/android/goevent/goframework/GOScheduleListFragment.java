/*
 * Base fragment for a filterable, sortable list whose subclasses supply the tag formatter, the
 * sort orders and the reaction to a chosen tag, while this class wires up the list view, the
 * status view and the menu-bar filter button. onCreateView inflates the layout, then onViewCreated
 * calls init, whose listener hands the formatter to tagFormatterInitialized; that method builds
 * the filter list and passes the formatter to the provider. initViews and the setItems overloads,
 * which are not called within this class, attach data and switch between the list and the empty
 * state. Filters, sort order and selected tag go into the saved Bundle and are read back in
 * onCreate, and a restored state keeps those filters instead of rebuilding them. Tapping the
 * filter button opens a modal picker, and its result comes back through onActivityResult.
 */
package com.allevan.android.goevent.goframework;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.filter.GOFilterList;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerButton;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerFragment;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager.Tag;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter.OnTagFormatterListener;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView.GOSortOrderItem;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView.SortOrderChangeListener;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;
import com.allevan.summertime.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * onItemClick is not implemented here, so subclasses supply it along with the abstract formatter,
 * sort order and tag-filter hooks.
 */
public abstract class GOScheduleListFragment extends GOFragment
		implements OnItemClickListener, GOFragmentWrapper, SortOrderChangeListener {

    /**
     * Public argument keys; this class itself never reads them.
     */
    public static final String ARGS_FILTER_TAG_IDS = "com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS";

    public static final String ARGS_EXCLUDE_TAG_IDS = "com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS";

    public static final String ARGS_RESTRICTED_TAG_IDS = "com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS";

    protected GOFilterPickerButton filterPickerTextView;

    /**
     * Menu-bar filter lists. A picker is placed only when exactly one list exists, and a picker
     * result always replaces index 0. Null until tagFormatterInitialized runs or state is
     * restored.
     */
    protected List<GOFilterList> filters;

    private AbstractScheduleTagFormatter tagFormatter;

    /**
     * Null until restored, or until initViews falls back to the first available order.
     */
    private GOSortOrderItem selectedSortOrder = null;

    /**
     * Last tag picked in the filter picker. It is applied to a newly created formatter in init and
     * to a rebuilt filter list.
     */
    protected Tag selectedTag = null;

    protected StatefulView mStateFullView;
    protected ListView mListView;

	protected GOSortOrderView mSortOrderView;

	protected String emptyViewTitle;

    /**
     * True only when onCreate received a saved Bundle, which makes tagFormatterInitialized keep
     * the restored filters.
     */
    protected Boolean restoredState = false;

    private boolean showSearchHeader;

    /**
     * Optional data source. While it is null, formatter and sort-order changes are not forwarded
     * to anything.
     */
    protected DataProvider provider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default empty-state title. setEmptyViewText can replace it, and every setItems call
        // applies it.
        emptyViewTitle = GOTextManager.from(getContext()).getString(50712);
        
        // The instance is retained across configuration changes, so an existing tagFormatter
        // survives and init reuses it instead of creating another.
        setRetainInstance(true);
        
        // These keys must match onSaveInstanceState, and the casts assume the types written there.
        if (savedInstanceState != null){
            filters = (List<GOFilterList>) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_FILTERS");
            selectedSortOrder = (GOSortOrderItem) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_SORT_ORDER");
            selectedTag = (Tag) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_TAG");
            restoredState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // An overriding layout must still provide android.R.id.list, stateful_view, sort_view and
        // top_bar_view, because later code looks them up unconditionally.
        View v = inflater.inflate(this.getLayoutToInflate(), container, false);

        mListView = v.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);

        mStateFullView = v.findViewById(R.id.stateful_view);

        GOColorManager.from(v.getContext()).removeDefaultListSeparatorColor(mListView);

        // Created here but shown only once addFilterToMenuBar puts it into the menu bar.
        filterPickerTextView = new GOFilterPickerButton(getContext(), "menubar_global");

		mSortOrderView = v.findViewById(com.allevan.android.goevent.R.id.sort_view);
		
		return v;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener fires immediately when a formatter already exists or none could be created.
        // When a formatter has just been created, the listener goes to that formatter instead. In
        // every case the callback receives the view captured here.
        init(getContext(), new AbstractScheduleTagFormatter.OnTagFormatterListener() {

            @Override
            public void onTagFormatterInitialized(ListTagFormatter tf) {

                tagFormatterInitialized(tf, view);
            }
        });
    }

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		
		// The cast requires the list instance to be serializable; the ArrayList built in
		// tagFormatterInitialized is.
		outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_FILTERS", (Serializable) filters);
		outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_SORT_ORDER", selectedSortOrder);
		outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_TAG", selectedTag);

	}

    @Override
    public void onFragmentActive() {
        super.onFragmentActive();

        // Re-applies the filter button each time the fragment becomes active, since onDestroyView
        // resets the menu bar.
        changeMenubar();
    }

    protected abstract AbstractScheduleTagFormatter createListTagFormatterInstance(Context c,
																				   OnTagFormatterListener pListener);

    protected int getLayoutToInflate() {
        return com.allevan.android.goevent.R.layout.go_list_with_filter;
    }

    /**
     * A formatter is created only once. A new one receives the saved tag and the listener, and no
     * callback is made here for it. A null result or an already existing formatter triggers the
     * listener directly. For example, after rotation with the instance retained, tagFormatter is
     * already set, so the listener runs at once with it.
     */
    protected void init(Context context, final OnTagFormatterListener listener) {
	
		if (tagFormatter == null) {
			tagFormatter = createListTagFormatterInstance(context, listener);
            if(tagFormatter != null && selectedTag != null) {
                tagFormatter.setCurrentTag(selectedTag);
            }
			if (tagFormatter == null) {
				listener.onTagFormatterInitialized(null);
			}
		}
        else{
            listener.onTagFormatterInitialized(tagFormatter);
        }
	}

    /**
     * With a null tf and no restored state, no filter is built here.
     */
    protected void tagFormatterInitialized(ListTagFormatter tf, View v) {
		
		// Without restored state the filters are rebuilt from scratch, and the list stays empty
		// when the formatter offers too few tags.
		if(!restoredState){
	        filters = new ArrayList<>();
	        	
	        List<Tag> tl = tf != null ? tf.getTagList() : null;
	        
	        // More than two tags are required. With three tags, one GOFilterList is added and
	        // changeMenubar can show it; with two tags, filters stays empty and no picker appears.
	        if(tl != null && tl.size()>2){
	        	GOFilterList f = new GOFilterList(
                        tf.getMainSelectorText(getContext()),
                        GOTextManager.from(getContext()).getString(51302),
                        tl);
	        	
	        	if(selectedTag != null){
	        		f.setCurrentItem(selectedTag);
	        	}
	        	
	        	
	        	filters.add(f);
	        }

		}

		// The provider receives tf even when it is null.
		if(provider != null) {
				provider.setTagFormatter(tf);
		}

	}


	protected void setEmptyViewText(String text){
		this.emptyViewTitle = text;
	}

	/**
	 * An existing formatter wins over tf. The method configures the sort view, an optional search
	 * header, the adapter and the status-view titles, then refreshes the menu bar.
	 */
	protected void initViews(View v, AbstractScheduleTagFormatter tf, ListAdapter adapter, boolean showSearchHeader){
		
		if (this.tagFormatter == null) {
			this.tagFormatter = tf;
		}

		final GOSortOrderItem[] sortOrders = getSortOrders(getContext());
		
		this.showSearchHeader = showSearchHeader;

        // The sort bar appears only with two or more orders. The selected order, defaulting to the
        // first, is pushed to the provider, which is run immediately.
        if (sortOrders != null && sortOrders.length > 1) {
            mSortOrderView.setVisibility(View.VISIBLE);
            mSortOrderView.init(sortOrders);
            mSortOrderView.setSortOrderChangeListener(this);

			if (selectedSortOrder == null) {
				selectedSortOrder = sortOrders[0];
			}

			if (provider != null) {
				provider.setSortOrder(selectedSortOrder);
				provider.run();
			}
			mSortOrderView.setSelectedSortOrder(selectedSortOrder);
        } else {
            mSortOrderView.setVisibility(View.GONE);
            // With zero orders, or with the single order already selected, the provider keeps its
            // own order and only receives selectedSortOrder if it has none. Otherwise the lone
            // order is selected through onSelectSortOrder without running the provider. Example:
            // one order and a null selectedSortOrder take the else branch and select
            // sortOrders[0].
            if (sortOrders == null || sortOrders.length <= 0 || (selectedSortOrder != null && selectedSortOrder == sortOrders[0])) {
				if (provider != null && provider.getSortOrder() == null) {
					provider.setSortOrder(selectedSortOrder);
				}
            } else {
                onSelectSortOrder(sortOrders[0]);
            }
        }

		if(showSearchHeader){
			LayoutInflater inflater = (LayoutInflater) v.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The header is inflated against mListView so its layout params resolve, but it is not
			// attached yet. Once added, the list counts it as row 0 in click positions and
			// selections.
			View headerView = inflater.inflate(com.allevan.android.goevent.R.layout.go_search_list_header, mListView, false);

			TextView searchView = headerView.findViewById(com.allevan.android.goevent.R.id.search_container_text);

			GCViewUtils.setBackground(searchView, GOColorManager.from(v.getContext()).getButtonRoundedBackgroundDrawable(
					"searchcontainer_background", "searchcontainer_background_pressed",
					"searchcontainer_background_pressed", "searchcontainer_background_pressed", 0));

			searchView.setTextColor(GOColorManager.from(v.getContext()).getColor("searchcontainer_text"));
			searchView.setText(GOTextManager.from(v.getContext()).getString(51100));
			searchView.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					new AutoColorDrawable(v.getContext(), "gd_action_bar_search", "searchcontainer_text", "searchcontainer_text"),
					null);

			mListView.addHeaderView(headerView, null, true);
		}
		
		// A null adapter leaves any adapter already set in place.
		if(adapter != null){
			mListView.setAdapter(adapter);
		}
		
		// Later setItems calls replace this empty title with emptyViewTitle.
		mStateFullView.setEmptyTitle(GOTextManager.from(v.getContext()).getString(50712));
		mStateFullView.setErrorTitle(GOTextManager.from(v.getContext()).getString(112));
		mStateFullView.setImageResources("design_general_empty");
		
		changeMenubar();
	}

	/**
	 * Changes the menu bar only when one exists, this fragment is the one in the fragment
	 * container, and exactly one filter list exists.
	 */
	protected void changeMenubar(){
        if (this.getMenuBar() != null) {
            if (getFragmentManager().findFragmentById(com.allevan.android.goevent.R.id.fragment) == this) {
                if (filters!= null) {
                    if (filters.size() == 1) {
                        addFilterToMenuBar(filters.get(0));
                    }
                }
            }
        }
    }
	
	protected void addFilterToMenuBar(final GOFilterList filterList){
        // Shows the selected item's text, or the list title when nothing is selected.
        filterPickerTextView.setText(filterList.getCurrentItem() == null ? filterList.getTitle()
                : filterList.getCurrentItem().getText());

        filterPickerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onFilterClick(filterList);
            }
        });

        getMenuBar().setCenterView(filterPickerTextView);

        displayDefaultLogoInMenubar = false;
	}

    /**
     * Passes the whole filter list to a modal picker and hides its color view when the list does
     * not display item colors. The result returns under REQUEST_CODE_FILTER_SELECTOR.
     */
    protected void onFilterClick(GOFilterList list) {

        Bundle b = new Bundle();
        b.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST", list);
        b.putBoolean("com.allevan.android.goevent.goframework.args.ARGS_NO_COLOR_VIEW", !list.getDisplayItemColor());

        Intent i = FeatureHelper.createModalFragmentActivity(getContext(), GOFilterPickerFragment.class, b);
        i.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
        startActivityForResult(i, GOFilterPickerFragment.REQUEST_CODE_FILTER_SELECTOR);
    }

	protected void setItems(View v, Object currentCursor, SmartIndexFinder<?> listScroller){
		setItems(v, currentCursor, null, listScroller, true);
	}

    protected void setItems(View v, Object currentCursor, SmartIndexFinder<?> listScroller, boolean requestOK){
        setItems(v, currentCursor, null, listScroller, requestOK);
    }
	
	protected void setItems(View v, Object currentCursor, ListAdapter adapter, SmartIndexFinder<?> listScroller){
		setItems(v, currentCursor, adapter, listScroller, true);
	}
	
	protected void setItems(View v, Object currentCursor, ListAdapter adapter, int selection){
		setItems(v, currentCursor, adapter, selection, true);
	}

	/**
	 * The scroller's position counts only when an adapter is given. Without one the selection
	 * stays 0, and the next overload ignores it. Example: a preferred position of 5 selects row 5.
	 */
	protected void setItems(View v, Object currentCursor, ListAdapter adapter, SmartIndexFinder<?> listScroller, boolean requestOK){
		
		int l = 0;
		
		if(adapter != null){
			if(listScroller != null){
				// -2 and -1 mean no specific position: stay at the top
				if(listScroller.getPreferredPosition() == -2 || listScroller.getPreferredPosition() == -1){
					l = 0;
				}else{
					l = listScroller.getPreferredPosition();
				}
			}
		}
		
		setItems(v, currentCursor, adapter, l, requestOK);
	}

	/**
	 * Does nothing without a root view. Emptiness depends on the data object: a Cursor with no
	 * first row or a List of size 0 is empty, and any other non-null object counts as having data.
	 */
	protected void setItems(View v, Object currentCursor, ListAdapter adapter, int selection, boolean requestOK){
		
		if (v == null) {
			return;
		}
		
		boolean empty = false;
		
		if(adapter != null){
			mListView.setAdapter(adapter);
			onAdapterSet();
		}

		GOTextManager t = GOTextManager.from(v.getContext());

		mStateFullView.setEmptyTitle(emptyViewTitle);
		
		if (currentCursor != null) {

			// A failed request that still returned data swaps in a different empty title, which
			// shows only if that data turns out to be empty.
			if(!requestOK){
				mStateFullView.setEmptyTitle(t.getString(50709));
			}
			
			if (adapter != null) {
				mListView.setSelection(selection);
			}

			// moveToFirst also moves the cursor to row 0 as a side effect.
			if (currentCursor instanceof Cursor && !((Cursor) currentCursor).moveToFirst()) {
				empty = true;
			} else if (currentCursor instanceof List<?>) {
				if (((List<?>) currentCursor).size() == 0) {
					empty = true;
				}
			}
			
		} else {

			// Null data is reported to metrics as a failed request even when requestOK is true,
			// but only while the fragment is attached to an activity.
			if (getActivity() != null) {
				GOMetricsManager.from(getActivity()).sendException("Request failed in " + this.toString(), false);
			}

			if(!requestOK){
				mStateFullView.setEmptyTitle(t.getString(50704));
			}
			
			empty = true;
		}

		displayListViewWithState(v, empty, requestOK);
	}

    /**
     * In the empty state, the top bar is hidden after a successful request and kept visible after
     * a failed one; with data, it always shows.
     */
    protected void displayListViewWithState(View v, boolean empty, boolean requestOK) {
        if (empty) {
            mStateFullView.setState(StatefulView.STATE_EMPTY);
            mStateFullView.setVisibility(View.VISIBLE);

            v.findViewById(com.allevan.android.goevent.R.id.top_bar_view).setVisibility(requestOK ? View.GONE : View.VISIBLE);

            mListView.setVisibility(View.GONE);
        } else {
            mStateFullView.setVisibility(View.GONE);
            v.findViewById(com.allevan.android.goevent.R.id.top_bar_view).setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
        }
    }
	
	protected abstract GOSortOrderItem[] getSortOrders(Context c);
	
	protected AbstractScheduleTagFormatter getTagFormatter(){
		return tagFormatter;
	}
	
	protected GOSortOrderItem getSelectedSortOrder(){
		return selectedSortOrder;
	}
	
	/**
	 * Hook run right after setItems installs a new adapter; empty by default.
	 */
	protected void onAdapterSet(){
	}
	
	@Override
	public void onSelectSortOrder(GOSortOrderItem sortOrderItem) {
		this.selectedSortOrder = sortOrderItem;
	}

    protected abstract void onSelectTagFilter();
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		onTagFilterResult(requestCode, resultCode, data);
	}


	/**
	 * Other request codes, and results with no data, are ignored; the result code itself is not
	 * checked. The returned list replaces filters[0], and its current item becomes the tag for
	 * both the formatter and this fragment. The subclass then reacts, and the button shows the tag
	 * text or the list title.
	 */
	public void onTagFilterResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == GOFilterPickerFragment.REQUEST_CODE_FILTER_SELECTOR) {
            if (data != null) {
                filters.set(0, (GOFilterList) data.getSerializableExtra("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST"));

                Tag tag = (Tag) filters.get(0).getCurrentItem();

                tagFormatter.setCurrentTag(tag);
                selectedTag = tag;
                onSelectTagFilter();

                if (filterPickerTextView != null) {
                    filterPickerTextView.setText(tag != null ? tag.getText() : filters.get(0).getTitle());
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Returns the menu bar to the activity's defaults, dropping the filter button set by this
        // fragment.
        if (getActivity() instanceof MenuBarOwner) {
            ((MenuBarOwner)getActivity()).resetMenuBar();
        }
    }
}
