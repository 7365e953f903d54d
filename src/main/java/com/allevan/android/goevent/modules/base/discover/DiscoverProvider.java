package com.allevan.android.goevent.modules.base.discover;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.format.CursorCombinedFormatter;
import com.allevan.android.goevent.goframework.format.CursorFormatter;
import com.allevan.android.goevent.goframework.format.CursorSimpleDateFormatter;
import com.allevan.android.goevent.goframework.format.CursorSimpleStringFormatter;
import com.allevan.android.goevent.goframework.manager.GOAdManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.provider.LoaderId;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.tag.basic.ListCellBasicTagFormatter;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;
import com.allevan.android.goevent.modules.ads.Ad;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;
import com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz.QobuzUtils;
import com.allevan.android.goevent.modules.base.discover.models.AdModel;
import com.allevan.android.goevent.modules.base.discover.models.CellModel;
import com.allevan.android.goevent.modules.base.discover.models.DailyHeaderModel;
import com.allevan.android.goevent.modules.base.discover.models.FestivalHeaderModel;
import com.allevan.android.goevent.modules.base.discover.models.Model;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Discover Data Provider.
 *
 * The purpose of this class is to provide an abstraction layer on top of the Discover data
 *
 * The provider manages its own Loader, and report the processed data through its listener.
 */
public class DiscoverProvider implements LoaderManager.LoaderCallbacks<Cursor>, Runnable {

    // region Interfaces

    /**
     * Discover listener.
     */
    public interface DiscoverProviderListener {
        void discoverCellsLoaded(ArrayList<Model> data, @Nullable Integer headerIndex);
        void discoverCellsLoadError();
    }

    // endregion Interfaces

    // region Constants

    private static String[] linkColumns = {
            "Link1",
            "Link2",
            "Link3",
            "Link4",
            "Link5",
            "Link6"
    };

    private static GOLinkRecognizer linkRecognizer = new GOLinkRecognizer();

    // endregion Constants

    // region Members

    protected FragmentActivity activity;
    protected Context context;

    private DiscoverProviderListener listener;

    private Constants.GOSchedulePeriod cachedState;
    private Boolean hasEndedShows;
    private Integer headerIndex = null;
    private Ad adBanner;

    // endregion Members

    // region Lifecycle

    /**
     * Default Constructor.
     *
     * @param activity Activity to use for its context, and loader manager.
     */
    public DiscoverProvider(FragmentActivity activity) {
        this.activity = activity;
        this.context = activity.getBaseContext();
        this.adBanner = GOAdManager.from(this.context).getAdBanner();
    }

    // endregion Lifecycle

    // region Public Methods

    /**
     * Set the Listener. The listener will be notified when data is processed and ready to be displayed.
     *
     * @param listener The listener
     */
    public void setDiscoverListener(DiscoverProviderListener listener) {
        this.listener = listener;
    }

    /**
     * Unset the Listener. The listener will no longer be notified.
     */
    public void unsetDiscoverListener() {
        this.listener = null;
    }

    /**
     * Returns the current ApplicationState. This method caches the result as long as run() is not fired.
     *
     * @return The current application state.
     */
    public Constants.GOSchedulePeriod getState() {
        // The state is computed once and reused until run() clears it. This keeps the request, the
        // sort order and the per-row checks consistent within a single load.
        if (cachedState == null) {
            cachedState = GOConfigManager.from(this.activity).getGoliveAwareCurrentPeriod();

            // The ended-shows query runs against the database, so its result is kept alongside the
            // cached state. run() clears both together.
            if (hasEndedShows == null)
                hasEndedShows = hasEndedShows();

            // During is downgraded to After once every show has ended. It is downgraded to Before
            // when the config disables during mode, so both cases use the off-air request.
            if (cachedState == Constants.GOSchedulePeriod.During && hasEndedShows)
                cachedState = Constants.GOSchedulePeriod.After;
            else if (cachedState == Constants.GOSchedulePeriod.During && !GOConfigManager.from(this.context).getBoolean("discover_during_mode")) {
                cachedState = Constants.GOSchedulePeriod.Before;
            }
        }
        return cachedState;
    }

    //endregion Public Methods

    // region Protected Methods

    /**
     * Prepare the cursor loader for the discover data.
     *
     * @param context The context to use.
     *
     * @return The created and prepared cursor loader.
     */
    private GOSQLiteCursorLoader createLoader(Context context) {
        return new GOSQLiteCursorLoader(context, getCurrentRequest(), getCurrentSortOrder(), null);
    }

    /**
     * Fetch the current appropriate request (on air, off air or none).
     *
     * @return The relevant SQL request.
     */
    private String getCurrentRequest() {
        switch (getState()) {
            case After:
            case Before:
                return getOffRequest();
            case During:
                return getOnRequest();
            default:
                return null;
        }
    }

    /**
     * Fetch the current appropriate requested order (on air, off air or none).
     *
     * @return The requested order.
     */
    private String getCurrentSortOrder() {
        switch (getState()) {
            case After:
            case Before:
                return getOffSortOrder();
            case During:
                return null;
            default:
                return null;
        }
    }

    /**
     * Fetch the Off-Air SQL Request.
     *
     * @return The request.
     */
    protected String getOffRequest() {
        return String.format(
                Locale.US,
                "" +
                        "SELECT ObjectType, ObjectId, Id, Title, Subtitle, PhotoSuffix, Link1, Link2, Link3, Link4, Link5, Link6, SortOrder, Tags, TagType " +
                        "FROM ( " +
                        "SELECT 0                   AS ObjectType, " +
                        "Events._id          AS ObjectId, " +
                        "Events._id          AS Id, " +
                        "Events.title        AS Title, " +
                        "Events.subtitle     AS Subtitle, " +
                        "Events.photo_suffix AS PhotoSuffix, " +
                        "Events.link1        AS Link1, " +
                        "Events.link2        AS Link2, " +
                        "Events.link3        AS Link3, " +
                        "Events.link4        AS Link4, " +
                        "Events.link5        AS Link5, " +
                        "Events.link6        AS Link6, " +
                        "Events.sort_order   AS SortOrder, " +
                        "Events.tags         AS Tags, " +
                        "0                   AS TagType " +
                        "FROM Events " +
                        "WHERE Events.discoverable = 1 " +
                        "UNION ALL " +
                        "SELECT 2                    AS ObjectType, " +
                        "Artists._id          AS ObjectId, " +
                        "Artists._id          AS Id, " +
                        "Artists.title        AS Title, " +
                        "Artists.subtitle     AS Subtitle, " +
                        "Artists.photo_suffix AS PhotoSuffix, " +
                        "Artists.link1        AS Link1, " +
                        "Artists.link2        AS Link2, " +
                        "Artists.link3        AS Link3, " +
                        "Artists.link4        AS Link4, " +
                        "Artists.link5        AS Link5, " +
                        "Artists.link6        AS Link6, " +
                        "Artists.sort_order   AS SortOrder, " +
                        "Artists.tags         AS Tags, " +
                        "2                    AS TagType " +
                        "FROM Artists " +
                        "WHERE Artists.discoverable = 1 " +
                        ") %1$s " + // WHERE
                        "ORDER BY ##SORT_ORDER##",
                "");
    }

    /**
     * Fetch the On-Air SQL Request.
     *
     * @return The request.
     */
    protected String getOnRequest() {
        return String.format(Locale.US,
                "" +
                        "SELECT ShowsExtended._id           AS Id, " +
                        "ShowsExtended.object_type   AS ObjectType, " +
                        "ShowsExtended.object_id     AS ObjectId, " +
                        "ShowsExtended.object_title        AS Title, " +
                        "ShowsExtended.object_subtitle     AS Subtitle, " +
                        "ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
                        "ShowsExtended.object_link1        AS Link1, " +
                        "ShowsExtended.object_link2        AS Link2, " +
                        "ShowsExtended.object_link3        AS Link3, " +
                        "ShowsExtended.object_link4        AS Link4, " +
                        "ShowsExtended.object_link5        AS Link5, " +
                        "ShowsExtended.object_link6        AS Link6, " +
                        "ShowsExtended.ref_date     AS DateStart, " +
                        "ShowsExtended.time_start   AS TimeStart, " +
                        "Venues.title        AS VenueTitle, " +
                        "ShowsExtended.tags         AS Tags, " +
                        "1                          AS TagType, " +
                        "( CASE " +
                        "WHEN '%4$s' < DATETIME(ShowsExtended.date_start, ShowsExtended.time_start) " +
                        "THEN %3$d " + // Artist on air later
                        "WHEN ShowsExtended.date_end IS NOT NULL AND ShowsExtended.time_end IS NOT NULL AND '%4$s' > DATETIME(ShowsExtended.date_end, ShowsExtended.time_end) " +
                        "THEN %1$d " + // Artist on air - CASE 2 - Artist has stopped its show for the day
                        "WHEN ShowsExtended.time_end IS NULL AND '%4$s' > DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes') " +
                        "THEN %1$d " + // Artist on air - CASE 1 - Time_end not set, but show time + 75 min is passed.
                        "ELSE %2$d " + // Artist on air now
                        "END )                   AS OnAir " +
                        "FROM ShowsExtended, Venues " +
                        "WHERE ShowsExtended.date_start IS NOT NULL " +
                        "AND ShowsExtended.time_start IS NOT NULL " +
                        "AND Venues._id = ShowsExtended.venue_id " +
                        "AND ShowsExtended.object_discoverable = 1 " +
                        "ORDER BY OnAir, ShowsExtended.date_start, ShowsExtended.time_start, ShowsExtended.object_title COLLATE LOCALIZED ASC",
                Constants.GOSchedulePeriod.Before.getValue(),
                Constants.GOSchedulePeriod.During.getValue(),
                Constants.GOSchedulePeriod.After.getValue(),
                GCSQLiteUtils.sqliteDatetimeString(new Date())
        );
    }

    /**
     * Fetch the current sort mode for the Off-Air data.
     *
     * @return The sort mode.
     */
    private Constants.DiscoverSortMode getSortMode() {
        int sort_mode = GOConfigManager.from(context).getInt("discover_sortorder");
        // An out-of-range config value falls back to Random instead of throwing. A negative value
        // would still index out of bounds.
        return Constants.DiscoverSortMode.values().length > sort_mode ? Constants.DiscoverSortMode.values()[sort_mode] : Constants.DiscoverSortMode.Random;
    }

    /**
     * Fetch the sort order of the Off-Air request depending on the chosen sort mode.
     *
     * @return The sort order SQL string.
     */
    protected String getOffSortOrder() {
        switch (getSortMode()) {
            case Alphabetical:
                return "Title COLLATE LOCALIZED ASC";

            case Random:
                return "RANDOM()";

            case HeadlinersThenRandom:
                // The first term sorts rows that have a SortOrder first. Those rows are then
                // ordered by SortOrder, and everything else by the tie-breaker.
                return "SortOrder IS NULL ASC, SortOrder ASC, RANDOM()";

            case HeadlinersThenAlphabetical:
                return "SortOrder IS NULL ASC, SortOrder ASC, Title COLLATE LOCALIZED ASC";

            default:
                return null;
        }
    }

    /**
     * This merges the calendar day of the first date with the time of day of the second, using the
     * default time zone. For example, 14 Jul combined with 21:30:00 gives 14 Jul 21:30:00.
     */
    protected Date combineDates(Date date, Date time) {

        GregorianCalendar dateGreg = new GregorianCalendar();
        GregorianCalendar timeGreg = new GregorianCalendar();
        dateGreg.setTime(date);
        timeGreg.setTime(time);
        GregorianCalendar result = new GregorianCalendar(
                dateGreg.get(GregorianCalendar.YEAR),
                dateGreg.get(GregorianCalendar.MONTH),
                dateGreg.get(GregorianCalendar.DAY_OF_MONTH),
                timeGreg.get(GregorianCalendar.HOUR_OF_DAY),
                timeGreg.get(GregorianCalendar.MINUTE),
                timeGreg.get(GregorianCalendar.SECOND)
        );
        return result.getTime();
    }

    /**
     * Cursor row to Model Converter.
     *
     * This will convert an existing row from a cursor to its associated CellModel
     *
     * @param cursor The cursor representing the data to convert.
     *
     * @return The Model.
     */
    @Nullable
    protected CellModel cursorAsCellModel(Cursor cursor) {

        CellModel cellModel = new CellModel();

        CursorFormatter cursorTitleFormatter = new CursorSimpleStringFormatter("Title");
        CursorFormatter cursorSubtitleFormatter = new CursorCombinedFormatter(
                new CursorSimpleDateFormatter("TimeStart", GCDateUtils.DateFormat.HHmm, 1),
                "VenueTitle"
        );

        // Set Model Components
        cellModel.id = GCCursor.getInt(cursor, "ObjectId");
        cellModel.internalId = GCCursor.getInt(cursor, "Id");
        cellModel.type = GCCursor.getInt(cursor, "ObjectType");
        cellModel.photoSuffix = GCCursor.getString(cursor, "PhotoSuffix");
        cellModel.title = cursorTitleFormatter.set(context, new StringBuilder(), cursor).toString();

        if (getState() == Constants.GOSchedulePeriod.During) {
            cellModel.subtitle = cursorSubtitleFormatter.set(context, new StringBuilder(), cursor).toString();
            cellModel.onAir = GCCursor.getInt(cursor, "OnAir");

            cellModel.startDate = GCCursor.getDate(cursor, "DateStart");
            // startDateTime is only set in During mode, so the time-based check in
            // shouldInsertSpecialHeader applies only there.
            cellModel.startDateTime = combineDates(cellModel.startDate, GCCursor.getTime(cursor, "TimeStart"));
        }
        else {
            // Outside During mode, every cell is marked After, so the on-air branch of the
            // special-header check never matches.
            cellModel.onAir = Constants.GOSchedulePeriod.After.getValue();
            cellModel.tagColor = new ListCellBasicTagFormatter().getTagColorForCurrentItem(this.context, cursor);
        }

        // Build the Audio Url
        for (String url : this.validUrlFromCursor(cursor)) {
            GOAudioConstants.AudioType type = this.typeForUrl(url);
            if (type == null) { continue; }
            cellModel.audioUrl = url;
            cellModel.audioType = type;
            break;
        }
        cellModel.playerButtonStatus = 0;

        return cellModel;
    }

    /**
     * Parse a cursor to find all the valid and playable streams, based on the GOLinkRecognizer.
     *
     * @param cursor The cursor to parse.
     *
     * @return The list of found urls (not null).
     */
    protected ArrayList<String> validUrlFromCursor(Cursor cursor) {
        ArrayList<String> urls = new ArrayList<String>(DiscoverProvider.linkColumns.length);

        for (String columnName : DiscoverProvider.linkColumns) {
            // This assumes every link column is present in the cursor. Both requests alias all six
            // columns.
            String cursorUrl = cursor.getString(cursor.getColumnIndex(columnName));

            if (TextUtils.isEmpty(cursorUrl))
                continue;

            // Only the part after the first "|" is kept, so "prefix|url" yields "url" and any text
            // after a second "|" is dropped.
            String[] split = cursorUrl.split("\\|");

            String realUrl;
            if (split.length > 1) // Links may be stored as "prefix|url"
                realUrl = split[1];
            else
                realUrl = split[0];

            urls.add(realUrl);
        }

        return urls;
    }

    /**
     * Fetch the Audio Type for a specific URL. The GOLinkRecognizer will test the url to check if it matches a streaming service.
     *
     * @param url The URL to check
     *
     * @return The audio type, or null if not playable (or unknown type)
     */
    @Nullable
    protected GOAudioConstants.AudioType typeForUrl(String url) {
        GOLinkRecognizer.LinkType type = DiscoverProvider.linkRecognizer.getFastAudioLinkType(url);

        switch (type) {
            case APPLEMUSIC:
                return GOAudioConstants.AudioType.AudioTypeAppleMusic;
            case DEEZER:
                if (DeezerUtils.isRadioUrl(url)) {
                    return GOAudioConstants.AudioType.AudioTypeDeezerLive;
                } else if (DeezerUtils.isRadioArtistUrl(url)) {
                    return GOAudioConstants.AudioType.AudioTypeDeezerArtistLive;
                } else { // playlist, album or track
                    return GOAudioConstants.AudioType.AudioTypeDeezerPlaylist;
                }
            case SOUNDCLOUD:
                return GOAudioConstants.AudioType.AudioTypeSoundcloud;
            case SPOTIFY:
                // An unrecognised Spotify link deliberately falls through to the Qobuz check. It
                // returns null unless a Qobuz pattern matches.
                if (GOSpotify.isArtistUrl(url) || GOSpotify.isAlbumUrl(url) || GOSpotify.isTrackUrl(url) || GOSpotify.isPlaylistUrl(url)) {
                    return GOAudioConstants.AudioType.AudioTypeSpotify;
                }
                // Unrecognized Spotify links fall through to the Qobuz check
            case QOBUZ:
                if (QobuzUtils.isTrackUrl(url) || QobuzUtils.isAlbumUrl(url) || QobuzUtils.isPlaylistUrl(url)) {
                    return GOAudioConstants.AudioType.AudioTypeQobuz;
                } else {
                    return null;
                }
            default:
                return null;
        }
    }

    /**
     * Check if we should generate a new Dated Header following the CellModel given as a parameter.
     *
     * @param model     The new CellModel being considered.
     * @param lastModel The previous CellModel already processed.
     *
     * @return True if a dated header is required. False otherwise.
     */
    protected boolean shouldInsertDuringHeader(CellModel model, @Nullable CellModel lastModel) {
        // Anything different than During doesn't get dates anyway
        return ((getState() == Constants.GOSchedulePeriod.During)
            && ((lastModel != null && !lastModel.startDate.equals(model.startDate)) || lastModel == null));
    }

    /**
     * Check if we should generate a new Special Header following the CellModel given as a parameter.
     *
     * @param model     The new CellModel being considered.
     * @param lastModel The previous CellModel already processed.
     *
     * @return True if a special header is required. False otherwise.
     */
    protected boolean shouldInsertSpecialHeader(CellModel model, @Nullable CellModel lastModel) {
        Constants.GOSchedulePeriod state = getState();
        Date date = new Date();

        // At most one special header is added per load, because it requires headerIndex to be
        // null. It goes before the first cell that is on air now. Outside During mode it goes
        // before the first row. In During mode it can also go before the first show starting after
        // now.
        return (headerIndex == null && (
                model.onAir == Constants.GOSchedulePeriod.During.getValue() ||
                        (state != Constants.GOSchedulePeriod.During && lastModel == null) ||
                        (
                                model.startDateTime != null
                                        && (
                                        (state == Constants.GOSchedulePeriod.During && model.startDateTime.after(date))
                                                || model.startDateTime.equals(date)
                                )
                        )
        ));

    }

    /**
     * Generate a new special header.
     *
     * @param identifier The identifier to give that special header
     *
     * @return The special header Model.
     */
    protected FestivalHeaderModel generateSpecialHeader(int identifier) {
        FestivalHeaderModel headerModel = new FestivalHeaderModel();
        // Before and During share one header image, and After uses another. The language code
        // fills the %s in the name.
        headerModel.imageName = this.getLocalizedImageName((getState() == Constants.GOSchedulePeriod.During || getState() == Constants.GOSchedulePeriod.Before) ? "discover_header_beforeduring_%s" : "discover_header_after_%s");
        headerModel.internalId = identifier;
        return headerModel;
    }

    /**
     * Generate a new dated header.
     *
     * @param identifier The identifier to give that dated header
     * @param date       The date to use
     *
     * @return The dated header Model.
     */
    protected DailyHeaderModel generateDuringHeader(int identifier, Date date) {
        DailyHeaderModel headerModel = new DailyHeaderModel();
        headerModel.internalId = identifier;
        headerModel.text = GCDateUtils.formatDate(this.context, GCDateUtils.DateFormat.EEEdMMMM, date);
        return headerModel;
    }

    protected AdModel generateAdBanner(Ad ad) {
        AdModel adModel = new AdModel();
        adModel.ad = ad;
        return adModel;
    }

    /**
     * Fetch the Name of the image, with the current language code inserted into the given format.
     *
     * @return The localized image name.
     */
    protected String getLocalizedImageName(String format) {
        return String.format(Locale.US, format, GOLocaleManager.from(this.context).getLanguageStringCode());
    }

    //endregion Protected Methods

    // region LoaderCallbacks

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (this.activity != null) {
            GOSQLiteCursorLoader loader = this.createLoader(this.activity.getBaseContext());
            // Auto-close on reset is off because onLoadFinished closes the cursor itself once it
            // has built the model list.
            loader.setAutocloseOnReset(false);
            return loader;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null && !data.isClosed()) {
            ArrayList<Model> discoverSubscription = new ArrayList<>();
            CellModel lastModel = null;
            Integer adIndex = null;

            // This starts at 1 so the first dated header gets the identifier MAX_VALUE - 1 - 1.
            // That keeps it clear of MAX_VALUE - 1, which every special header uses.
            int additionalHeadersCount = 1;
            // This is reset on every load. Once shouldInsertSpecialHeader sees it set, no second
            // special header is added within the same pass.
            headerIndex = null;

            try {
                while (data.moveToNext()) {
                    CellModel currentCellModel = this.cursorAsCellModel(data);

                    if (currentCellModel == null) {
                        continue;
                    }

                    if (this.shouldInsertSpecialHeader(currentCellModel, lastModel)) {
                        discoverSubscription.add(this.generateSpecialHeader(Integer.MAX_VALUE - 1));
                        headerIndex = discoverSubscription.size() - 1;

                        // With wide images each row holds one cell; otherwise each row holds two,
                        // so the offset doubles. For example, a row index of 3 gives an offset of
                        // 3 or 6.
                        int adOffset = (Ad.AD_DISCOVER_ROW_INDEX * (GOConfigManager.from(this.context).getBoolean("discover_use_wide_images") ? 1 : 2));
                        // The ad index counts from the header's own position plus one. A header at
                        // 0 with an offset of 6 puts the ad at index 7.
                        adIndex = headerIndex + adOffset + 1;

                        // Counting the special header here too shifts later dated-header
                        // identifiers down, so no two headers share an identifier.
                        additionalHeadersCount++;
                    }
                    if (this.shouldInsertDuringHeader(currentCellModel, lastModel)) {
                        discoverSubscription.add(this.generateDuringHeader(Integer.MAX_VALUE - 1 - additionalHeadersCount, currentCellModel.startDate));
                        additionalHeadersCount++;
                    }
                    discoverSubscription.add(currentCellModel);
                    lastModel = currentCellModel;
                }
            } finally {
                // The ad goes one ad-row offset below the special header. If that position is at
                // or past the last item, the banner is appended at the end instead.
                if (adIndex != null && this.adBanner != null) {
                    if (adIndex >= discoverSubscription.size() - 1)
                        discoverSubscription.add(this.generateAdBanner(this.adBanner));
                    else {
                        int prevIndex = adIndex - 1;

                        // When the item just above the target is a cell, the banner goes at
                        // adIndex. Otherwise, for example when a dated header sits there, it goes
                        // one slot earlier so it stays above that header.
                        if (prevIndex < discoverSubscription.size() && discoverSubscription.get(prevIndex) instanceof CellModel) // the cell before is part of the subscription
                            discoverSubscription.add(adIndex, this.generateAdBanner(this.adBanner));
                        else
                            discoverSubscription.add(prevIndex, this.generateAdBanner(this.adBanner));
                    }

                }

                data.close();
            }

            // An empty result still shows the festival header when the config asks for it, and the
            // listener receives index 0 for it.
            if (discoverSubscription.size() == 0 && GOConfigManager.from(this.context).getBoolean("discover_header_visible")) {
                headerIndex = 0;
                discoverSubscription.add(this.generateSpecialHeader(Integer.MAX_VALUE - 1));
            }

            if (listener != null) {
                listener.discoverCellsLoaded(discoverSubscription, headerIndex);
            }
        } else {
            if (listener != null)
                listener.discoverCellsLoadError();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void run() {
        // Reset the cached state so it is recomputed, then reload the data.
        this.cachedState = null;
        hasEndedShows = null;
        // The same loader id is reused on every call, so each run replaces the previous load
        // rather than adding a second one.
        this.activity.getSupportLoaderManager().restartLoader(LoaderId.LOADER_ID_DISCOVER, null, DiscoverProvider.this);
    }

    // endregion LoaderCallbacks

    /**
     * Check whether every show has already ended.
     *
     * @return True if the latest show end is in the past. False otherwise.
     */
    private boolean hasEndedShows() {
        Date now = new Date();
        String minTimeQuerem = "SELECT MAX(CASE WHEN Shows.time_end IS NULL THEN DATETIME(Shows.date_start, Shows.time_start, '+75 minutes') ELSE DATETIME(Shows.date_end, Shows.time_end) END) AS MaxDate " +
                "FROM Shows";

        Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(this.context).getDatabase(), minTimeQuerem);
        // If the query fails to produce a cursor, the shows are treated as not ended.
        if (cursor == null) {
            return false;
        } else {
            boolean ok = false;
            if (cursor.moveToNext()) {
                String max = cursor.getString(0);
                // Shows without an end time count as ending 75 minutes after they start, matching
                // the On-Air request. An empty table gives a null maximum, which means the shows
                // have not ended.
                if ((!TextUtils.isEmpty(max)) && (GCSQLiteUtils.datetimeFromSQLiteDate(max).getTime() < now.getTime())) {
                    ok = true;
                }
            }
            cursor.close();
            return ok;
        }
    }
}
