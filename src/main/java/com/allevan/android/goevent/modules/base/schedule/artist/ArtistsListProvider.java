/*
 * Supplies the query for the artist list together with its loader id and its default object type,
 * 2, for the ad-aware data provider that the artist list fragment creates.
 */
package com.allevan.android.goevent.modules.base.schedule.artist;

import android.support.v4.app.FragmentActivity;

import com.allevan.android.goevent.goframework.provider.AdDataProvider;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.provider.LoaderId;

public class ArtistsListProvider extends AdDataProvider {

    public ArtistsListProvider(FragmentActivity activity, DataProvider.DataProviderListener listener) {
        super(activity, listener);
    }

    @Override
    public String getRequest() {
        // The ##TAG_FILTER## and ##SORT_ORDER## tokens stay literal here, so the text is not valid
        // SQL until they are replaced. The constant "2 AS ObjectType" tags every row with the same
        // type that getDefaultObjectType returns.
        final String request = "SELECT "
                + "Artists._id AS Id, "
                + "Artists.title AS Title, "
                + "Artists.subtitle AS Subtitle, "
                + "2 AS ObjectType, "
                + "Artists.photo_suffix AS PhotoSuffix, "
                + "Artists.sort_order AS SortOrder, "
                + "Artists.tags AS Tags "
                + "FROM Artists "
                + "##TAG_FILTER## "
                + "ORDER BY ##SORT_ORDER##";
        return request;
    }

    @Override
    public int getLoaderId() {
        return LoaderId.LOADER_ID_ARTISTS_LIST;
    }

    @Override
    public int getDefaultObjectType() {
        return 2;
    }

}
