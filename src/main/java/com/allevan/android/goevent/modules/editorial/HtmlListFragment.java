/*
 * Builds a menu of HTML pages from one delimited configuration text and picks a list by the
 * 1-based number in the fragment arguments. onCreateView parses that text into ListItem rows, each
 * holding an optional section header, a title looked up by id, and the id. The adapter prints a
 * header only where the section changes. Tapping a row opens settings, the About page or an
 * HtmlFragment for that id. If parsing yields no rows, the list is hidden and an empty-state view
 * is shown.
 */
package com.allevan.android.goevent.modules.editorial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.modules.base.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HtmlListFragment extends GOFragment implements AdapterView.OnItemClickListener {

    private HtmlListAdapter adapter;

    public static final String ARGS_LIST_ID = "com.allevan.android.goevent.extra.LIST_ID";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // -1 means no list was requested, which leaves the menu empty.
        int i = getArguments().getInt(ARGS_LIST_ID, -1);

        View myView = inflater.inflate(R.layout.go_list_with_state, container, false);
        // Build the menu entries from the configured HTML list text.
        ArrayList<ListItem> items = new ArrayList<ListItem>();

        if (i != -1) {

            String HtmlList = GOTextManager.from(getContext()).getString(20051, 0, getContext());

            // Format as parsed below: lists are separated by ':', and only the part after the
            // first comma of a list is read. That part holds sets separated by '$', and each set
            // is 'header|ids' or just 'ids', with ids separated by '-'. For example, with i = 1
            // and text 'A,Info|12-13$14', you get ids 12 and 13 under header Info, then 14 with no
            // header.
            String[] buffer = HtmlList.split(":");

            if (buffer.length > (i - 1)) {
                // Extract title and selected ids from buffer.
                buffer = buffer[i-1].split(",");
                if (buffer.length > 1) {
                    String[] idSets = buffer[1].split("\\$");
                    if (idSets.length > 0) {

                        for (String set : idSets) {
                            // header is reset for each set, so a set without '|' never inherits
                            // the previous set's header.
                            String header = null;
                            buffer = set.split("\\|");
                            if (buffer.length > 1) {
                                header = buffer[0];

                                buffer = buffer[1].split("-");
                                addItems(buffer, header, items);
                            }else{
                                addItems(buffer[0].split("-"), header, items);
                            }
                        }
                    }
                }
            }
        }

        adapter = new HtmlListAdapter(getActivity(), items);

        ListView listView = myView.findViewById(android.R.id.list);
        GOColorManager.from(getContext()).removeDefaultListSeparatorColor(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Display stateful view if there is no items
        if (items.size() == 0) {
            listView.setVisibility(View.GONE);

            StatefulView stateful = myView.findViewById(com.allevan.summertime.R.id.stateful_view);
            // STATE_EMPTY is passed as the stateful view's state; its meaning comes from StatefulView.
            stateful.setEmptyTitle(GOTextManager.from(getContext()).getString(50700));
            stateful.setEmptyImageResource("design_general_empty");

            stateful.setState(StatefulView.STATE_EMPTY);
            stateful.setVisibility(View.VISIBLE);
        }

        return myView;
    }

    /**
     * Appends one ListItem for each id that parses as an integer and resolves to a non-empty
     * title. Tokens that fail to parse are skipped, such as the empty token a doubled '-'
     * produces.
     */
    private void addItems(String[] ids, String header, ArrayList<ListItem> items) {

        GOTextManager textManager = GOTextManager.from(getContext());
        String item = null;
        if (ids.length > 0) {
            for (String r : ids) {
                int id;
                try {
                    id = Integer.parseInt(r);
                } catch (Exception e) {
                    // ignore this String.
                    continue;
                }
                // Ids 165 and 1656 take their titles from fixed text ids; all other ids use their
                // own text as the title.
                switch (id) {
                    case 165:
                        item = GOTextManager.from(getContext()).getString(139);
                        break;
                    case 1656:
                        item = GOTextManager.from(getContext()).getString(140);
                        break;
                    default:
                        item = textManager.getString(id, 5, getContext());
                        break;
                }
                if (!TextUtils.isEmpty(item)) {
                    items.add(new ListItem(header, item, id));
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListItem selected = adapter.getItem(position);

        if (selected != null) {

			Intent intent = null;

			Class cls;

			Bundle args = new Bundle();

            // These case ids match those in addItems, so each row opens what its title was chosen
            // for.
            switch (selected.getId()) {
                case 165:
					cls = null;
					intent = new Intent(getContext(), SettingsActivity.class);
					intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
                    break;
                case 1656:
					cls = AboutFragment.class;
                    break;
                default:
                    cls = HtmlFragment.class;
					args.putInt(HtmlFragment.ARGS_ID, selected.getId());
                    break;
            }

			// Only the settings case builds an intent and starts an activity. The other cases pass
			// cls and args to startFragment, and args stays empty for the About page.
			if (intent != null) {
				startActivity(intent);
			} else {
				startFragment(this, cls, args);
			}
        }
    }
    
    @Override
    public String getMetricsViewName() {
    	// Uses the same naming as HtmlFragment, with the list number in place of a page id.
    	if (getArguments() == null) {
    		return "NO_ANALYTICS";
    	} else {
    		return String.format(Locale.US, 
    				"/schedule/htmllist/%s", 
    				getArguments().getInt(ARGS_LIST_ID, -1));
    	}
    }

    private static class HtmlListAdapter extends ArrayAdapter<ListItem> {

		public HtmlListAdapter(Context context, List<ListItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Context context = getContext();

			// The ListView reuses cells. Size is set only on new cells, while divider, header and
			// title are set on every call so recycled cells don't keep old values.
			GOListViewCell resultView = (GOListViewCell) convertView;
			if (resultView == null) {
                resultView = new GOListViewCell(context);
				resultView.setSize(GOListViewCell.CellSize.ExtraSmall);
				resultView.setDividerVisible(true);
			}

			ListItem item = getItem(position);

			String previousHeader = null;
			String currentHeader = item.getHeader();

			boolean headerVisible = true;

			// The first row always gets its header. Later rows show one only when it is non-null
			// and differs from the row above; for example, headers Info, Info, null show only on
			// the first row. The divider is visible exactly when the header is hidden.
			if (position != 0) {
				previousHeader = getItem(position - 1).getHeader();

				if (currentHeader == null || currentHeader.equals(previousHeader)) {
					headerVisible = false;
				}
			}

			resultView.setDividerVisible(!headerVisible);
            resultView.setHeader((!headerVisible) ? null : currentHeader);
			resultView.setTitle(item.getTitle());
			return resultView;
		}
    }

    /**
     * Row data: the header may be null, and the id decides what opens on tap.
     */
    private class ListItem {

        private String header;
        private String title;
        private int id;

        public ListItem(String header, String title, int id) {
            this.header = header;
            this.title = title;
            this.id = id;
        }

        public String getHeader() {
            return header;
        }

        public String getTitle() {
            return title;
        }

        public int getId() {
            return id;
        }
    }
}
