/*
 * Shows search results for an ACTION_SEARCH intent; any other intent leaves the activity without a
 * layout. The query is saved as a recent suggestion. The search type from the APP_DATA bundle then
 * picks the source. For artists, events or both, a LIKE query on the local SQLite database fills a
 * cursor adapter. For maps, venues passed in the bundle go with the query and a walking-time
 * comparator to GoogleMapSearch, and its results are shown through SearchAdapter. A click opens
 * the details for a cursor row, or, in map mode, stores the chosen venue's type and id in shared
 * preferences and closes the activity.
 */
package com.allevan.android.goevent.modules.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.GODetailsIntent;
import com.allevan.android.goevent.goframework.GOFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.search.venue.GoogleMapSearch;
import com.allevan.android.goevent.goframework.search.venue.SearchableVenue;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.EmptyView;
import com.allevan.android.goevent.goframework.widget.adapter.GOSimpleCursorAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

public class SearchActivity extends GOFragmentActivity implements AdapterView.OnItemClickListener
{
    /**
     * Values read from EXTRA_SEARCH_TYPE in the APP_DATA bundle. Any other value runs no query and
     * sets no adapter.
     */
    public interface SearchType
    {
        int EVENT = 1281;
        int SHOWS = 1282;
        int ARTIST = 1283;
        int MAPS = 1284;
    }
    
    public static final String EXTRA_SEARCH_TYPE    = "com.allevan.android.goevent.extra.SEARCH_TYPE";
    public static final String EXTRA_SEARCH_MAP_VENUES    = "com.allevan.android.goevent.extra.MAP_VENUES";
    public static final String EXTRA_SEARCH_MAP_ID    = "com.allevan.android.goevent.extra.MAP_ID";
    
    /**
     * Set only when a SQL query returned a cursor. onItemClick treats null as map mode.
     */
    private GOSimpleCursorAdapter    cursorAdapter;
    /**
     * Stays 0 when no APP_DATA bundle is given, and getMetricsViewName then falls to its default.
     */
    private int                searchType;
    /**
     * Map-mode results in display order. onItemClick indexes it by clicked position, so it must be
     * the same list SearchAdapter shows.
     */
    private ArrayList<SearchableVenue> searchVenues;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // 1) Launching super.onCreate() :
        super.onCreate(savedInstanceState);

        // 2) Redefining attributes :
        final String dataColumn = "Id";

        final Intent intent = getIntent();

        Cursor cursor = null;

        // 4) Only search intents are handled
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            // Starts empty so the field is non-null even when the map branch never assigns it.
            searchVenues = new ArrayList<>();
            SQLiteDatabase database = null;
            setContentView(R.layout.search);
            
            // 3) Creating the toolbar
            if (findViewById(R.id.toolbar) != null)
                setupMenuBar();
            
            // 5) Creating & populating the ListView
            
            ListView venues = findViewById(android.R.id.list);
            GOColorManager.from(this).removeDefaultListSeparatorColor(venues);
            
            EmptyView emptyList = findViewById(android.R.id.empty);

            final String query = intent.getStringExtra(SearchManager.QUERY);
            
            setTitle(query);

            // The mode argument must match the mode the suggestions provider with this authority
            // was set up with, or saving the query fails.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, "com.allevan.summertime.searchSuggestions", 1);
            suggestions.saveRecentQuery(query, null);

            database = GOSQLiteProvider.getInstance(this).getDatabase();

            final Bundle args = getIntent().getBundleExtra(SearchManager.APP_DATA);

            String sqlRequest = null;

            // Single quotes are doubled so the query stays inside the SQL string literal
            final String escapedQuery = query != null ? query.replace("'", "''") : null;
            
            if (args != null)
            {
                searchType = args.getInt(EXTRA_SEARCH_TYPE);
                
                switch(searchType)
                {
                    case SearchType.ARTIST:
                        // In String.format, %% is a literal percent and %1$s reuses the escaped
                        // query. A query of ab gives LIKE '%ab%' on both title and subtitle. The
                        // constant ObjectType column (2 for artists, 0 for events) is read back on
                        // click.
                        sqlRequest = String.format( Locale.US,
                                "SELECT Artists._id      AS Id, Artists.title     AS Title, " + //$NON-NLS-1$
                                "Artists.subtitle AS Subtitle, Artists.photo_suffix AS PhotoSuffix, " + //$NON-NLS-1$
                                "2 AS ObjectType " + //$NON-NLS-1$
                                "FROM Artists " + //$NON-NLS-1$
                                "WHERE Artists.title LIKE '%%%1$s%%' OR Artists.subtitle LIKE '%%%1$s%%' " + //$NON-NLS-1$
                                "ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC", //$NON-NLS-1$
                                escapedQuery);
                        break;

                    case SearchType.EVENT:
                        sqlRequest = String.format( Locale.US,
                                "SELECT Events._id      AS Id, Events.title     AS Title, " + //$NON-NLS-1$
                                "Events.subtitle AS Subtitle, Events.photo_suffix AS PhotoSuffix, " + //$NON-NLS-1$
                                "0 AS ObjectType " + //$NON-NLS-1$
                                "FROM Events " + //$NON-NLS-1$
                                "WHERE Events.title LIKE '%%%1$s%%' OR Events.subtitle LIKE '%%%1$s%%' " + //$NON-NLS-1$
                                "ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC", //$NON-NLS-1$
                                escapedQuery);
                        break;

                    case SearchType.SHOWS:
                        // UNION ALL joins artist and event rows without removing duplicates. Ids
                        // from the two tables can coincide, so ObjectType is what tells rows
                        // apart. The outer ORDER BY sorts the combined rows, so both kinds
                        // interleave by title.
                        sqlRequest = String.format( Locale.US,
                                "SELECT Id, Title, Subtitle, PhotoSuffix, ObjectType " + //$NON-NLS-1$
                                "FROM ( " + //$NON-NLS-1$
                                "SELECT Artists._id      AS Id, Artists.title     AS Title, " + //$NON-NLS-1$
                                    "Artists.subtitle AS Subtitle, Artists.photo_suffix AS PhotoSuffix, " + //$NON-NLS-1$
                                    "2 AS ObjectType " + //$NON-NLS-1$
                                    "FROM Artists " + //$NON-NLS-1$
                                    "WHERE Artists.title LIKE '%%%1$s%%' OR Artists.subtitle LIKE '%%%1$s%%' " + //$NON-NLS-1$
                                    "UNION ALL " + //$NON-NLS-1$
                                    "SELECT Events._id      AS Id, Events.title     AS Title, " + //$NON-NLS-1$
                                    "Events.subtitle AS Subtitle, Events.photo_suffix AS PhotoSuffix, " + //$NON-NLS-1$
                                    "0 AS ObjectType " + //$NON-NLS-1$
                                    "FROM Events " + //$NON-NLS-1$
                                    "WHERE Events.title LIKE '%%%1$s%%' OR Events.subtitle LIKE '%%%1$s%%' ) " + //$NON-NLS-1$
                                "ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC", //$NON-NLS-1$
                                escapedQuery);
                        break;
                    case SearchType.MAPS:
                        // Map mode runs only when EXTRA_SEARCH_MAP_ID is present. With -1 no
                        // adapter is set, and the list shows its empty view.
                        final int venueId = args.getInt(EXTRA_SEARCH_MAP_ID, -1);
                        if(venueId != -1) {
                            final Context context = getApplicationContext();
                            ArrayList<SearchableVenue> mapVenues = (ArrayList<SearchableVenue>) args.getSerializable(EXTRA_SEARCH_MAP_VENUES);
                            searchVenues = (ArrayList<SearchableVenue>)new GoogleMapSearch<>(mapVenues, query, new Comparator<SearchableVenue>() {
                                @Override
                                public int compare(SearchableVenue lhs, SearchableVenue rhs)
                                {
                                    int diff = 0;
                                    GOLocationManager locationManager = GOLocationManager.from(context);
                                    // Walking times are capped at 31 before subtracting, so all
                                    // far venues tie. For example, 45 and 60 both become 31, the
                                    // difference is 0, and the later rules decide.
                                    diff = (int)(Math.min(locationManager.timeValueToWalkTo(lhs.getPosition(), SearchActivity.this), 31) - Math.min(locationManager.timeValueToWalkTo(rhs.getPosition(), SearchActivity.this), 31));
                                    // On a time tie, sort order decides only if at least one venue
                                    // has type 0 and their orders differ. Otherwise the titles are
                                    // compared ignoring case.
                                    if((lhs.getType() == 0 || rhs.getType() == 0) && (lhs.getSortOrder() != rhs.getSortOrder()) && diff == 0)
                                        diff += (lhs.getSortOrder() - rhs.getSortOrder());
                                    if(diff == 0)
                                        diff += lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                                    return diff;
                                }
                            }).getSearchResults();
                            // The adapter gets the same list stored in searchVenues, so list
                            // positions match the indexes onItemClick uses.
                            SearchAdapter adapter = new SearchAdapter(context,searchVenues, this);
                            if(venues != null)
                                venues.setAdapter(adapter);
                        }
                }
            }
            // Only the three SQL types set sqlRequest. Map mode and unknown types skip the
            // database.
            if(sqlRequest != null)
                cursor = GCSQLiteUtils.rawQuery(database, sqlRequest);

            emptyList.setTitle(GOTextManager.from(this).getString(50704));

            if (cursor != null)
            {
                // Hands the cursor's lifecycle to the activity, which deactivates, requeries and
                // closes it along with its own lifecycle.
                startManagingCursor(cursor);
                // dataColumn names the Id alias that every query above selects.
                cursorAdapter = new GOSimpleCursorAdapter(this, cursor, dataColumn);
            }
            
            // In map mode cursorAdapter stays null, so the SearchAdapter set earlier is not
            // replaced.
            if(cursorAdapter != null)
                venues.setAdapter(cursorAdapter);
            
            venues.setEmptyView(emptyList);

            venues.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // A non-null cursor adapter means a SQL search. Otherwise the click came from the map
        // venue list.
        if(cursorAdapter != null) {
            // The cursor is moved to the clicked row, so Id and ObjectType are
            // read from that row.
            final Cursor c = cursorAdapter.getCursor();
            c.moveToPosition(position);

            final int objectId = GCCursor.getInt(c, "Id"); //$NON-NLS-1$
            final int objectType = GCCursor.getInt(c, "ObjectType"); //$NON-NLS-1$

            final Intent details = GODetailsIntent.createIntent(this, objectType, objectId);

            // Nothing opens when no details intent is built for this object type.
            if (details != null)
                startActivity(details);
        }
        else {
            // The chosen venue is stored in the "goevent" preferences under the map-search keys
            // rather than returned as an activity result.
            SharedPreferences sp = getApplicationContext().getSharedPreferences("goevent", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(GOUtils.getMapSearchResultTypeKey(), searchVenues.get(position).getType());
            editor.putString(GOUtils.getMapSearchResultIdKey(), searchVenues.get(position).getId());
            // commit() writes synchronously, so both values are stored before finish() runs.
            editor.commit();
            finish();
        }
    }
    
    @Override
    public String getMetricsViewName() {
        // The default case covers 0 when no APP_DATA bundle was given, and reports the combined
        // show search.
        switch (searchType)
        {
            case SearchType.ARTIST:
                return "/schedule/search/artist";

            case SearchType.EVENT:
                return "/schedule/search/event";

            case SearchType.SHOWS:
                return "/schedule/search/show";

            case SearchType.MAPS:
                return "/search/map";

            default:
                return "/schedule/search/show";
        }
    }
    
}
