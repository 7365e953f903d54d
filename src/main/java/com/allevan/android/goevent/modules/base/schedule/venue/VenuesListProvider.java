/*
 * Builds the SQL for the venue list and, once rows are loaded, reorders or annotates them
 * according to the selected sort. Under the distance order, with id 50902, rows without
 * coordinates are dropped and the rest are sorted by their distance from the location manager's
 * last fix. With no fix, all rows are cleared. Under the title order, with id 50903, each row that
 * starts a new initial gets a section header. The processed list is then passed to
 * AdDataProvider.onDataReady.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.util.GCStringUtils;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.provider.AdDataProvider;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.provider.LoaderId;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class VenuesListProvider extends AdDataProvider {

    /**
     * Starts as null. Only setLastLocation changes it.
     */
    private Location lastLocation;
    /**
     * Extra SQL inserted after "FROM Venues". It defaults to the empty string, which inserts
     * nothing.
     */
    private String requestComplement;

    public VenuesListProvider(FragmentActivity activity, DataProvider.DataProviderListener listener) {
        super(activity, listener);
        lastLocation = null;
        requestComplement = "";
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public void setRequestComplement(String requestComplement) {
        this.requestComplement = requestComplement;
    }

    @Override
    public String getRequest() {
        Double latitude = (lastLocation != null) ? lastLocation.getLatitude() : 0.0;
        Double longitude = (lastLocation != null) ? lastLocation.getLongitude() : 0.0;

        // Formatted with Locale.US. Only the %3$s argument appears in the text, and the
        // ##TAG_FILTER## and ##SORT_ORDER## markers stay in the returned string for the data
        // provider to fill. VenueDistance is always 0, so distance ordering cannot come from SQL.
        return String.format(
                Locale.US,
                "SELECT Venues._id                 AS Id, Venues.title             AS Title, Venues.subtitle         AS Subtitle, Venues.photo_suffix AS PhotoSuffix, Venues.gps_latitude     AS Latitude, Venues.gps_longitude    AS Longitude, Venues.pin_image     AS PinImage, Venues.pin_color     AS PinColor, Venues.is_rateable AS Rateable, (SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects, 0    AS VenueDistance, Venues.tags AS Tags, CASE WHEN Venues.link1 IS NOT NULL OR Venues.link2 IS NOT NULL OR Venues.description IS NOT NULL OR Venues.photo_suffix IS NOT NULL THEN 0 ELSE 1 END AS DetailViewType FROM Venues %3$s ##TAG_FILTER## ORDER BY ##SORT_ORDER##",
                latitude, longitude, requestComplement
        );
    }

    @Override
    public void onDataReady(ArrayList<GOUtils.BaseType> results) {

        GOLocationManager locationManager = GOLocationManager.from(activity);

        // Null or empty results skip all processing and go straight to the parent.
        if ((results != null) && (results.size() > 0)) {
            // 50902 and 50903 are the title ids of the fragment's distance and title sort items.
            if (getSortOrder().mTitleId == 50902) {
                final Location location = locationManager.getLastLocation();

                // Without a fix, no distance can be computed, so the list is emptied. The fragment
                // then turns that empty list into the location error state.
                if (location == null) {
                    results.clear();
                } else {
                    ArrayList<GODatabaseHashMap> venuesWithoutLocation = new ArrayList<>();

                    /** We do not show venues without locations if we are in orderDistance **/
                    for (GOUtils.BaseType baseType : results) {
                        if (baseType instanceof GODatabaseHashMap) {

                            GODatabaseHashMap venueDb = (GODatabaseHashMap) baseType;
                            // A venue is dropped when either coordinate is missing or null.
                            // Removal happens after the loop, so the list is not changed while it
                            // is being iterated.
                            if (venueDb.get("Latitude") == null || venueDb.get("Longitude") == null) {
                                venuesWithoutLocation.add(venueDb);
                            }
                        }
                    }

                    results.removeAll(venuesWithoutLocation);
                    /** We sort venue according to distance **/
                    Collections.sort(results, new Comparator() {
                        @Override
                        public int compare(Object object1, Object object2) {
                            return compareDistances((GOUtils.BaseType) object1, (GOUtils.BaseType) object2);
                        }

                        public int compareDistances(GOUtils.BaseType baseType1, GOUtils.BaseType baseType2) {

                            if (baseType1 instanceof GODatabaseHashMap && baseType2 instanceof GODatabaseHashMap) {
                                GODatabaseHashMap venueDb1 = (GODatabaseHashMap) baseType1;
                                GODatabaseHashMap venueDb2 = (GODatabaseHashMap) baseType2;

                                float store = 0;
                                float[] results = new float[2];
                                // The local results array shadows the method parameter and is
                                // reused. The first distance is saved in store before the second
                                // call overwrites results[0].
                                Location.distanceBetween(location.getLatitude(), location.getLongitude(), venueDb1.getDouble("Latitude"), venueDb1.getDouble("Longitude"), results);
                                store = results[0];
                                Location.distanceBetween(location.getLatitude(), location.getLongitude(), venueDb2.getDouble("Latitude"), venueDb2.getDouble("Longitude"), results);
                                // Distances are truncated to whole metres before subtracting. For
                                // 1200.7 m and 300.2 m this gives 1200 - 300 = 900, so the nearer
                                // venue sorts first.
                                return (int) store - (int) results[0];

                            } else return 0;
                        }
                    });
                }
            } else if (getSortOrder().mTitleId == 50903) {
                for (GOUtils.BaseType baseType : results) {

                    if (baseType instanceof GODatabaseHashMap) {
                        GODatabaseHashMap venueDb = (GODatabaseHashMap) baseType;
                        char[] initial = new char[0];

                        String name = venueDb.getString("Title");
                        if (!TextUtils.isEmpty(name)) {
                            // The initial is the upper-cased first character of Title. An empty or
                            // null title falls back to '#'.
                            initial = new char[]{GCStringUtils.toUpperCaseSansAccent(name.charAt(0))};
                        } else {
                            initial = new char[]{'#'};
                        }

                        // Special case: if the initial letter returned isn't an alphabetical
                        // character, we use a hash to display in the correct section.
                        final String alphaString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
                        // Any initial outside A–Z maps to '#'. For example, "42 Club" is grouped
                        // under '#'.
                        if (alphaString.indexOf(initial[0]) < 0) {
                            initial[0] = '#';
                        }

                        // Insert the header if first in section
                        int currentIndex = results.indexOf(venueDb);
                        // The first row always gets a header. Otherwise the loop walks back to the
                        // nearest earlier GODatabaseHashMap, skipping other BaseType entries, and
                        // compares initials.
                        boolean insertHeader = true;

                        if (currentIndex == 0) insertHeader = true;
                        else if (currentIndex > 0) {
                            GODatabaseHashMap temp = null;
                            do {
                                currentIndex--;

                                GOUtils.BaseType baseType1 = results.get(currentIndex);
                                if (baseType1 instanceof GODatabaseHashMap) {
                                    temp = (GODatabaseHashMap) baseType1;
                                }

                            } while (currentIndex > 0 && temp == null);

                            char[] previousInitial = new char[]{};

                            if (temp != null) {

                                name = temp.getString("Title");
                                if (!TextUtils.isEmpty(name)) {
                                    previousInitial = new char[]{GCStringUtils.toUpperCaseSansAccent(name.charAt(0))};
                                } else {
                                    previousInitial = new char[]{'#'};
                                }

                                // Special case: if the initial letter returned isn't an alphabetical
                                // character, we use a hash to display in the correct section.
                                if (alphaString.indexOf(previousInitial[0]) < 0) {
                                    previousInitial[0] = '#';
                                }
                            }

                            // A header is added when no earlier venue row exists or when the
                            // initial differs. Two neighbouring venues with the same initial give
                            // a header only to the first.
                            if (temp == null || !new String(previousInitial).equals(new String(initial))) {
                                insertHeader = true;
                            } else insertHeader = false;
                        } else insertHeader = false;

                        if (insertHeader) {
                            venueDb.setHeader(new String(initial));
                        }
                    }
                }
            }
        }

        // Reached in every case, including when results were cleared or left untouched.
        super.onDataReady(results);
    }

    @Override
    public int getDefaultObjectType() {
        // Type 4, the same value the fragment passes as the event type and to its tag formatters.
        return 4;
    }


    @Override
    public int getLoaderId() {
        return LoaderId.LOADER_ID_VENUES_LIST;
    }
}
