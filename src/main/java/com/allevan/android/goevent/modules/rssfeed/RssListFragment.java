/*
 * Lists the stored items of one feed and opens an item when it is tapped. The FeedType is read
 * lazily from the arguments and drives the RssService sync intent, the metrics paths and the
 * loader selection. That selection on rss_type must use the same Math.abs(url.hashCode()) value
 * the handlers store. A CursorAdapter binds rows by column index of
 * FeedProvider.RssQuery.PROJECTION into cells built in code. A tap opens either the item's web
 * page or a detail fragment. View fields live from onCreateView to onDestroyView and reach
 * GOStreamListFragment through the getters.
 */
package com.allevan.android.goevent.modules.rssfeed;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOStreamListFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.FeedContract;
import com.allevan.android.goevent.goframework.provider.FeedProvider;
import com.allevan.android.goevent.goframework.provider.LoaderId;
import com.allevan.android.goevent.goframework.web.WebContentFragment;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;

import java.util.Date;
import java.util.Locale;

public class RssListFragment extends GOStreamListFragment implements AdapterView.OnItemClickListener {

    public static final String EXTRA_FEED_TYPE = "com.allevan.android.goevent.extra.FEED_TYPE";

    private StatefulView statefulView;

    private ListView listView;
    private RssItemAdapter adapter;

    private FeedType feedType;

    /**
     * Binds cursor rows to GOListViewCell views; the two tag-bar colors are resolved once, when
     * the adapter is built in onCreateView.
     */
    private class RssItemAdapter extends CursorAdapter {

        private int importantColor = GOColorManager.from(getContext()).getColor("news_important");
        private int transparentColor = GOColorManager.from(getContext()).getColor("transparent");

        public RssItemAdapter(Context context) {
            // Starts without a cursor and with auto-requery turned off.
            super(context, null, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            GOListViewCell cell = (GOListViewCell) view;

            // Column 1 holds the title, and its HTML markup is stripped for display.
            cell.setTitle(Html.fromHtml(cursor.getString(1)).toString());
            cell.setSubtitle(cursor.getString(2));

            // Column 8 holds the SQLite date text; a value that cannot be read leaves the second
            // subtitle empty.
            Date date = GCSQLiteUtils.datetimeFromSQLiteDate(cursor.getString(8));
            cell.setSubtitle2(date == null ? null :
                    GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.dMMM, date));

            // Images are shown when the configuration names an image tag, or for GO Manager news
            // in every case; otherwise the image view is hidden.
            boolean hasThumbnail =
                    (GOConfigManager.from(context).getString("rss_item_image_url") != null)
                            || getFeedType().equals(FeedType.GO_MANAGER_NEWS);

            if (hasThumbnail) {
                String url = cursor.getString(3);
                // The placeholder is set before each load so a reused cell does not keep the
                // previous row's image, and it stays when the URL in column 3 is empty.
                cell.getImageView().setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable("default_th"));
                if (!TextUtils.isEmpty(url)) {
                    GOImageManager.from(getContext()).setImageWithDimensions(url, cell.getImageView(),
                            getResources().getDimensionPixelSize(R.dimen.cell_rss_image_size),
                            getResources().getDimensionPixelSize(R.dimen.cell_rss_image_size));
                }
            } else {
                cell.hideImageView();
            }

            // A zero in column 9 leaves the tag bar transparent; any other value shows the
            // important color.
            cell.setTagBarColor(cursor.getInt(9) == 0 ? transparentColor : importantColor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Cells are built in code with an adaptive size, up to five subtitle lines and the tag
            // bar enabled, which bindView colors.
            GOListViewCell item = new GOListViewCell(context);
            item.setSize(GOListViewCell.CellSize.Adaptative);
            item.setSubtitleLineCount(5);
            item.setTagBarEnabled(true);
            return item;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate(inflater, R.layout.go_list_with_refresh, container);

        GOTextManager textManager = GOTextManager.from(getContext());

        adapter = new RssItemAdapter(getContext());

        listView = view.findViewById(android.R.id.list);
        GOColorManager.from(getContext()).removeDefaultListSeparatorColor(listView);
        listView.setFastScrollEnabled(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        statefulView = view.findViewById(com.allevan.summertime.R.id.stateful_view);
        statefulView.setLoadingText(textManager.getString(110));
        statefulView.setErrorTitle(textManager.getString(112));
        statefulView.setErrorSubtitle(textManager.getString(50702));
        statefulView.setEmptyTitle(textManager.getString(102900));
        statefulView.setImageResources("design_general_empty");
        // The list starts in the loading state.
        statefulView.setState(StatefulView.STATE_LOADING);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The view references are dropped so the fragment does not hold destroyed views;
        // getListView and getStatefulView return null until the next onCreateView.
        super.onDestroyView();
        this.listView = null;
        this.statefulView = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Moves the shared adapter cursor to the tapped row before reading columns; position is
        // used directly as the cursor row.
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);

        // items without content open their URL, except for GO Manager news
        if ((TextUtils.isEmpty(cursor.getString(5))) && !getFeedType().equals(FeedType.GO_MANAGER_NEWS)) {
            // Web case: the URL in column 6 opens in WebContentFragment, with a metrics path built
            // from the feed's metric type and the encoded title.
            Bundle args = new Bundle();
            args.putString("com.allevan.android.goevent.extra.METRIC_VIEW",
                    String.format(Locale.US, "/social/rss/%s/item/%s",
                            getFeedType().getMetricType(), GOMetricsManager.encodeUrlTheMetricsWay(cursor.getString(1))));
            args.putString("com.allevan.android.goevent.extra.URL", cursor.getString(6));
            startFragment(this, WebContentFragment.class, args);

        } else {
            // Detail case: RssFragment receives the title, a long-form date or "" when it cannot
            // be parsed, the content from column 5 and the image from column 4.
            Bundle args = new Bundle();
            String elementName = cursor.getString(1);

            args.putString("com.allevan.android.goevent.extra.METRIC_VIEW",
                    String.format(Locale.US, "/social/rss/%s/item/%s",
                            getFeedType().getMetricType(), GOMetricsManager.encodeUrlTheMetricsWay(elementName)));

            args.putString("com.allevan.android.goevent.extra.RSS_ELEMENT_TITLE", elementName);
            Date date = GCSQLiteUtils.datetimeFromSQLiteDate(cursor.getString(8));
            args.putString("com.allevan.android.goevent.extra.RSS_ELEMENT_DATE",
                    date == null ? "" : GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.EEEEdMMMMyyyyHHmm, date));
            args.putString("com.allevan.android.goevent.extra.RSS_ELEMENT_CONTENT", cursor.getString(5));
            args.putString("com.allevan.android.goevent.extra.RSS_ELEMENT_IMAGE", cursor.getString(4));
            startFragment(this, RssFragment.class, args);
        }
    }

    /**
     * Needs the arguments Bundle; the cached value is shared by the sync intent, the loader
     * selection and the metrics names.
     */
    private FeedType getFeedType() {
        if (feedType == null) { // read lazily from the arguments, RSS 2 by default
            feedType = (FeedType) (getArguments().getSerializable(EXTRA_FEED_TYPE) == null ? FeedType.RSS_2 : getArguments().getSerializable(EXTRA_FEED_TYPE));
            if (feedType == null) {
                feedType = FeedType.RSS_2;
            }
        }
        return feedType;
    }

    @Override
    protected Intent getSyncingIntent() {
        // The service receives the same FeedType, so it syncs the feed this list displays.
        Intent i = new Intent(getContext(), RssService.class);
        i.putExtra(EXTRA_FEED_TYPE, getFeedType());
        return i;
    }

    @Override
    protected StatefulView getStatefulView() {
        return statefulView;
    }

    @Override
    protected ListView getListView() {
        return listView;
    }

    @Override
    protected CursorAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected String getErrorText() {
        GOTextManager textManager = GOTextManager.from(getContext());
        return textManager.getString(50702);
    }

    @Override
    protected String getSuccessText(int quantity) {
        GOTextManager textManager = GOTextManager.from(getContext());
        // The quantity both selects the plural form and fills the format argument.
        return textManager.getStringQuantity(20016, quantity, quantity);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects rows whose rss_type equals Math.abs of the feed URL's hash, newest first by the
        // "yyyy-MM-dd HH:mm:ss" text the handlers write. getUrl must return exactly the URL given
        // to the handler, or no rows match.
        CursorLoader assetCursorLoader = new CursorLoader(
                getActivity(),
                FeedContract.Rss.CONTENT_URI, FeedProvider.RssQuery.PROJECTION,
                "rss_type=" + Math.abs(getFeedType().getUrl(getContext()).hashCode()),
                null, "date DESC"
        );
        // args must be non-null here; a missing new-item count reads as 0.
        setCount(args.getInt("com.allevan.android.goevent.extra.BUNDLE_EXTRA_NB_NEW_ITEMS"));
        return assetCursorLoader;
    }

    @Override
    public String getMetricsViewName() {
        return String.format(Locale.US, "/social/rss/%s", getFeedType().getMetricType());
    }

    @Override
    protected int getLoaderId() {
        return LoaderId.LOADER_ID_RSS;
    }

    @Override
    protected boolean isOutdated() {
        // Always reports the data as outdated.
        return true;
    }
}
