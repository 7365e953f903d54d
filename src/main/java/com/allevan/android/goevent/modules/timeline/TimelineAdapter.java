/*
 * Lays out a RecyclerView timeline where venues are stacked vertically and time runs horizontally.
 * setData splits the rows into runs of equal VenueId and merges shows into time intervals by start
 * order, before handing the rows to the superclass. prepareLayout reads those groups and intervals
 * to build one layout attribute per view, and fills the position-keyed maps that onBindViewHolder
 * reads. A date becomes an x offset as the widths of earlier intervals plus a truncation gap each,
 * plus the time since its own interval start. The superclass, the date tab scroll helpers and the
 * whats-on marker all work from that offset.
 */
package com.allevan.android.goevent.modules.timeline;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.format.HashMapWashingDateFormatter;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.modules.timeline.holder.TimelineBreakSeparatorHolder;
import com.allevan.android.goevent.modules.timeline.holder.TimelineHourHolder;
import com.allevan.android.goevent.modules.timeline.holder.TimelineHourSeparator;
import com.allevan.android.goevent.modules.timeline.holder.TimelineShowHolder;
import com.allevan.android.goevent.modules.timeline.holder.TimelineVenueHolder;
import com.allevan.android.goevent.modules.timeline.holder.TimelineWhatsOnHolder;
import com.allevan.android.goevent.modules.timeline.model.CalendarInterval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Each T is a database row read by key, mainly VenueId, ShowDateTimeStart, ShowDateTimeEnd, Title
 * and RefDate. View type codes are 0 hour header, 1 venue title, 2 show, 3 hour separator, 4 break
 * separator and 5 whats-on marker.
 */
public class TimelineAdapter<T extends GODatabaseHashMap> extends AdapterLayoutProvider<ArrayList<T>> {

    /**
     * An interface to allow the TimelineAdapter to receive click events
     */
    public interface TimelineClickListener {
        /**
         * Invoked only through updateTimelineViewDateDisplay.
         */
        void timelineFinishedFirstLoad();

        /**
         * Receives the show row stored for the clicked position; venue and hour views get no click
         * handler here.
         */
        void onItemClickListener(GODatabaseHashMap clickedItem);
    }

    // used for table layout
    private float cellHeight;
    /**
     * Height of the band holding a venue's title, above that venue's first show row.
     */
    private float venueTitleHeight;
    private float hourHeaderHeight;
    private float hourSeparatorWidth;
    /**
     * Pixels per five minutes of time; an hour is twelve of these and the shortest show three, so
     * with 10 px an hour spans 120 px and a show at least 30 px.
     */
    private float fiveMinuteWidth;
    /**
     * Set by prepareLayout to the total width of all hours and truncation gaps; zero until it
     * runs.
     */
    private int contentWidth = 0;
    /**
     * Set by prepareLayout to the lowest show bottom.
     */
    private int contentHeight = 0;
    private final float hourWidth;
    /**
     * Horizontal gap between two intervals; prepareLayout and offsetForInterval both add it, so
     * shows stay aligned with their hour headers.
     */
    private final float truncationWidth;
    /**
     * Width of the break view, which is centred inside the truncation gap.
     */
    private final float truncationViewWidth;
    private final float minShowWidth;
    /**
     * Top of the whats-on view, chosen so its header drawable straddles the bottom edge of the
     * hour header.
     */
    private final int whatsOnTop;
    private final int whatsOnWidth;
    /**
     * Gap in whole hours; a show starting this many hours or more after the current interval's end
     * starts a new interval.
     */
    private final long gapThreshold = 5;
    /**
     * Seconds; horizontalOffsetForWhatsOn recomputes only when more than this many whole seconds
     * have passed.
     */
    public static final long WHATS_ON_REFRESH_INTERVAL = 4;
    /**
     * Indices into the last dateInfos list that matched a show day, in ascending order; null until
     * refreshOffSetsForDates runs after each setData.
     */
    private List<Integer> dateIndices;
    /**
     * One scroll offset per dateInfos entry, including the ones with no matching show.
     */
    private ArrayList<Float> dateOffsets;

    private TimelineClickListener clickListener;
    private Context context;

    /**
     * Cached x of the whats-on view; -1000 places it off screen.
     */
    private float whatsOnOffset = -1000f;
    /**
     * Starts at the epoch so that the first call of horizontalOffsetForWhatsOn recomputes the
     * offset.
     */
    private Date whatsOnUpdateTime = new Date(0);
    /**
     * Layout key of the whats-on attribute, or -1 when there are no intervals; setData resets it.
     */
    public int whatsOnPosition = -1; //hold the position in list to dinamicly change it's position

    //holds the current Intervals to be displayed on Timeline
    private ArrayList<CalendarInterval> intervals;
    //List with the Shows grouped by venue. Each List of Shows is this list belong to a different venue
    private ArrayList<ArrayList<GODatabaseHashMap>> venueGroups;

    //position->hour title links
    private SparseArray<String> hourTitles;

    //postion->GODatabaseHashMap links
    private SparseArray<GODatabaseHashMap> showItems;
    /**
     * Layout key of a venue title mapped to the first row of that venue's group, whose VenueTitle
     * is shown.
     */
    private SparseArray<GODatabaseHashMap> venueItems;
    /**
     * Venue index mapped to the show rects already placed in it, so placeWithoutOverlap can find
     * free rows.
     */
    private SparseArray<ArrayList<Rect>> venueRects;

    //venue index->Number of Rows
    private SparseArray<Number> venueRowCounts;

    /**
     * Layout keys ordered from lowest to highest elevation; empty means not yet computed, and
     * setData empties it.
     */
    private ArrayList<Integer> elevationOrderCache;
    // view types from the highest to the lowest elevation: whats on, hour, break separator, show, hour separator, venue
    private static ArrayList<Integer> viewTypeOrder = new ArrayList<>(Arrays.asList(
            5,
            0,
            4,
            2,
            3,
            1
    ));

    /**
     * Copy of the rows sorted by start time, kept for matchingShowDay; null before the first
     * non-empty setData.
     */
    private ArrayList<T> sortedItems;
    /**
     * Formatter that builds each show's date text from these row keys in onBindViewHolder.
     */
    private HashMapWashingDateFormatter dateFormatter;

    /**
     * All sizes come from dimension resources in pixels, so the context must have resources when
     * the adapter is built.
     */
    public TimelineAdapter(Context context, TimelineClickListener clickListener) {
        super();

        intervals = new ArrayList<>();
        venueGroups = new ArrayList<>();
        hourTitles = new SparseArray<>();
        showItems = new SparseArray<>();
        venueItems = new SparseArray<>();
        venueRowCounts = new SparseArray<>();
        venueRects = new SparseArray<>();

        cellHeight = context.getResources().getDimensionPixelSize(R.dimen.timeline_cell_height);
        venueTitleHeight = context.getResources().getDimensionPixelSize(R.dimen.timeline_venue_title_height);
        hourHeaderHeight = context.getResources().getDimensionPixelSize(R.dimen.timeline_hour_header_height);
        hourSeparatorWidth = context.getResources().getDimensionPixelSize(R.dimen.timeline_hour_separator_width);
        fiveMinuteWidth = context.getResources().getDimensionPixelSize(R.dimen.timeline_dp_for_5_min_ratio);
        // Derived from the five-minute ratio so hour headers and show widths use one scale.
        hourWidth = 12 * fiveMinuteWidth;
        truncationWidth = context.getResources().getDimensionPixelSize(R.dimen.timeline_truncation_width);
        truncationViewWidth = context.getResources().getDimensionPixelSize(R.dimen.timeline_truncation_view_width);
        minShowWidth = 3 * fiveMinuteWidth;
        // Paired with getItemId returning the position, each layout key doubles as the item id.
        setHasStableIds(true);

        // The header drawable only sets the whats-on geometry; with no drawable the view starts at
        // the header bottom and has zero width.
        Drawable drawable = GOImageManager.from(context).getImageDrawable("timeline_whatson_header");

        if (drawable != null) {
            // Example: header 40 px and drawable 20 px high gives a top of 30, half the drawable
            // above the header edge.
            whatsOnTop = (int) (hourHeaderHeight - drawable.getIntrinsicHeight()/2f);
            whatsOnWidth = drawable.getMinimumWidth();
        } else {
            whatsOnTop = (int) (hourHeaderHeight);
            whatsOnWidth = 0;
        }

        // Filled lazily by getElevationOrder.
        elevationOrderCache = new ArrayList<Integer>();

        this.clickListener = clickListener;
        this.context = context;

        // The formatter reads these keys from each show row.
        this.dateFormatter = new HashMapWashingDateFormatter(new String[]{
                "ShowDateStart",
                "ShowTimeStart",
                "ShowDateStart",
                "ShowTimeEnd",
                "ShowDateStart"
        });
    }

    /**
     * Inflates the layout matching the type codes that prepareLayout puts into its attributes.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;

        RecyclerView.ViewHolder holderView = null;
        if (viewType == 2) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.timeline_show, parent, false);
            holderView = new TimelineShowHolder(v);
        } else if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.timeline_venue, parent, false);
            holderView = new TimelineVenueHolder(v);
        } else if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.timeline_hour, parent, false);
            holderView = new TimelineHourHolder(v);
        } else if (viewType == 3) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.timeline_hour_separator, parent, false);
            holderView = new TimelineHourSeparator(v);
        } else if (viewType == 5) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.timeline_whats_on, parent, false);
            holderView = new TimelineWhatsOnHolder(v);
        } else if (viewType == 4) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.timeline_break_separator, parent, false);
            holderView = new TimelineBreakSeparatorHolder(v);
        }

        return holderView;
    }

    /**
     * Looks up content by position in the maps prepareLayout filled, so binding must follow a
     * layout pass for the same data.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder itemHolder, final int position) {
        final int type = getItemViewType(position);
        if (type == 0) {
            TimelineHourHolder hourHolder = (TimelineHourHolder)itemHolder;
            // Truncation headers are type 0 but get no title entry, so they bind the empty
            // default.
            hourHolder.getHourTitle().setText(hourTitles.get(position, ""));

        } else if (type == 1) {
            // Set for every type 1 key in prepareLayout, from the group's first row.
            GODatabaseHashMap itemvenue = venueItems.get(position);
            TimelineVenueHolder venueHolder = (TimelineVenueHolder)itemHolder;
            venueHolder.getVenueTitle().setText(itemvenue.getString("VenueTitle"));

        } else if (type == 2) {
            GODatabaseHashMap itemshow = showItems.get(position);
            TimelineShowHolder showHolder = (TimelineShowHolder)itemHolder;

            // Load the image if the show is large enough
            ImageView imageView = showHolder.getImageView();
            int objectType = itemshow.getInt("ObjectType");
            int objectId = itemshow.getInt("ObjectId");
            // Uses the laid-out frame rather than the view's measured size, so the decision holds
            // before the view is measured.
            int frameWidth = getLayoutAttributes().get(position).getRect().width();
            int frameHeight = getLayoutAttributes().get(position).getRect().height();

            // The thumbnail appears only on wide frames: with a 60 px cell a show needs at least
            // 180 px, about half an hour at 10 px per five minutes.
            if (frameWidth >= frameHeight * 3) {
                GOImageManager.from(context).setThumbnailImage(imageView, objectType, objectId,
                        itemshow.getString("PhotoSuffix"));
                imageView.setVisibility(View.VISIBLE);

            } else {
                imageView.setVisibility(View.GONE);
            }

            showHolder.getTitleView().setText(itemshow.getString("Title"));
            TextView subtitleView = showHolder.getSubtitleView();

            // A show without an end time shows only the text before the first " - " of the
            // formatted range.
            if (itemshow.getString("ShowHasTimeEnd").equals("0")) {
                //if the show has no end time, then display only show's start date

                StringBuilder startDateOnlyStringBuilder = new StringBuilder();
                String displayedDate = dateFormatter.append(context, startDateOnlyStringBuilder, itemshow).toString();
                String startData = displayedDate.split(" - ")[0];
                subtitleView.setText(startData);
            } else {

                StringBuilder detailedStringBuilder = new StringBuilder();
                String displayedDate = dateFormatter.append(context, detailedStringBuilder, itemshow).toString();
                subtitleView.setText(displayedDate);
            }

            // Outside the artist-event mode the favourite is looked up as type 1 with the show
            // row's Id.
            int favoriteObjectType = 1;
            int favoriteObjectId;

            // Favorites ID depend on the favorite mode
            if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.ArtistEvent) {
                // In artist-event mode the row's own object type and id identify the favourite.
                favoriteObjectType = objectType;
                favoriteObjectId = objectId;
            } else {
                favoriteObjectId = itemshow.getInt("Id");
            }

            showHolder.setFavoriteState(
                GOFavoriteManager.from(context)
                        .isFavoriteBaseObject(favoriteObjectType, favoriteObjectId)
            );
            showHolder.setTagColor(itemshow.getTagColor());
            // The background style depends on whether the show has an end time.
            showHolder.setBackground(itemshow.getString("ShowHasTimeEnd").equals("0"));
            // The listener is set on every bind, replacing the one from the holder's previous
            // position.
            showHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is looked up again at click time by the position captured at bind.
                    if(clickListener != null){
                        GODatabaseHashMap clickableItem = showItems.get(position);
                        clickListener.onItemClickListener(clickableItem);
                    }
                }
            });
        }
    }

    /**
     * groupByVenue and buildIntervals must run before super.setData, since prepareLayout reads
     * venueGroups and intervals; the elevation cache is dropped afterwards so the next request
     * reflects the new attributes.
     */
    public void setData(ArrayList<T> items) {
        whatsOnPosition = -1;
        // Clearing the matched indices makes getDateIndexForOffset return 0 until
        // refreshOffSetsForDates runs for the new data.
        dateIndices = null;
        groupByVenue(items);
        buildIntervals(items);
        super.setData(items);

        elevationOrderCache.clear();
    }

    @Override
    public int getItemCount() {
        // Item positions are the layout keys, which run from 0 with no gaps, so the attribute
        // count is the item count.
        return getLayoutAttributes() != null ? getLayoutAttributes().size() : 0;
    }

    /**
     * Assigns contiguous keys from 0: each venue's title then its shows, then hour headers with
     * separators, truncation headers and break views per interval, then the whats-on view last.
     * Venues are laid out in order because each venue's top depends on the row counts of the
     * venues above.
     */
    @Override
    public SparseArray<LayoutAttribute> prepareLayout() {
        SparseArray<LayoutAttribute> attrs = new SparseArray<>();

        // These maps are rebuilt from scratch on each pass, so stale positions cannot survive a
        // data change.
        hourTitles.clear();
        showItems.clear();
        venueItems.clear();
        venueRowCounts.clear();
        venueRects.clear();

        // Venue titles span the display width and separators reach the display height, independent
        // of content size.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        //stores the lowest bottom of all shows
        int maxHeight = 0;
        int currentIndex = 0; //continuous identifyer indexing for List adapter to avoid using a Hashmap
        int venueIndex = 0; //counter to iterate the rows

        for (ArrayList<GODatabaseHashMap> listOfItemsInVenue : venueGroups) {

            //Adding a default empty row that will be drawn when there're no items for that venue & set the venue RowCount for this one to 1
            venueRowCounts.put(venueIndex, 1);
            // Show rects are placed against this list, so only shows of the same venue push each
            // other down.
            venueRects.put(venueIndex, new ArrayList<Rect>());

            // Depends on the row counts already set for every earlier venue.
            int rowTop = (int) venueOffset(venueIndex);
            // A venue with no shows keeps one row, its title band.
            int lastRow = (int) (rowTop + venueTitleHeight); //if there's no event in this Venue, stamp the Venue as TOP | BOTTOM in the same coordinates

            // Venue titles are not placed by time; they start at x 0 and span the display width.
            android.graphics.Rect venueRect = new android.graphics.Rect(0, rowTop, displayWidth, lastRow);
            //adding the venue's title
            attrs.put(currentIndex, new AdapterLayoutProvider.LayoutAttribute(1, venueRect, false, true));
            // Groups are created only when an item is added, so index 0 exists.
            venueItems.put(currentIndex, listOfItemsInVenue.get(0));
            currentIndex++;

            for (int i = 0; i < listOfItemsInVenue.size(); i++) {

                GODatabaseHashMap item = listOfItemsInVenue.get(i);

                int left, top, right, bottom;

                // A missing end makes durationWidth return 0, so the show gets the minimum width.
                Date itemStartDate = item.getDatetime("ShowDateTimeStart");
                Date itemEndDate = item.getDatetime("ShowDateTimeEnd");

                // Only x is fixed here; y is settled by placeWithoutOverlap.
                left = (int) offsetForDate(itemStartDate);
                top = 0;
                // Example: a 10-minute show at 10 px per five minutes is 20 px wide, raised to the
                // 30 px minimum.
                right = (int) (left + Math.max(minShowWidth, durationWidth(itemStartDate, itemEndDate)));
                bottom = 0;

                Rect itemRect = new Rect(left, top, right, bottom);
                //calculate item's top & bottom position according it's venue. The top is located just below the venue title
                itemRect.top = (int) placeWithoutOverlap(itemRect, venueIndex);
                itemRect.bottom = (int) (itemRect.top + cellHeight);

                // Update container height
                maxHeight = Math.max(maxHeight, itemRect.bottom);
                attrs.put(currentIndex, new AdapterLayoutProvider.LayoutAttribute(2, itemRect));
                showItems.put(currentIndex, item);
                // Added after placement so that later shows in this venue avoid this one.
                venueRects.get(venueIndex).add(itemRect);

                currentIndex++;
            }

            venueIndex++;
        }

        //set the Container Height according to item's Max Height
        this.contentHeight = maxHeight;

        // Running x of the next header; separators do not advance it, so headers follow each other
        // every hourWidth.
        float offset = 0;
        GCDateUtils.DateFormat hourFormat = GCDateUtils.DateFormat.HHmm;
        // Intervals are in start order, matching the order offsetForInterval sums.
        for (int i = 0; i < intervals.size(); i++) {

            CalendarInterval interval = intervals.get(i);
            long numHours = interval.numberOfHours();
            for (int j = 0; j < numHours; j++) {
                // Each hour header is one hourWidth wide, the same scale used for show widths.
                Rect rect = new Rect((int) offset, 0, (int) (offset + hourWidth), (int) (hourHeaderHeight));
                LayoutAttribute hourAttr = new LayoutAttribute(
                        0,
                        rect,
                        true,
                        false);

                attrs.put(currentIndex, hourAttr);
                // Titles are the interval start plus j hours, in the HHmm format.
                Date date = interval.dateByAddingHours(j);
                String title = GCDateUtils.formatDate(context, hourFormat, date);
                hourTitles.put(currentIndex, title);
                currentIndex++;
                offset += hourAttr.getRect().width();

                // A full-height separator between hours of the same interval, none after the last
                // hour.
                if (j != numHours - 1) {
                    Rect sepRect = new Rect((int) offset , 0, (int) (offset +
                            hourSeparatorWidth), displayHeight);
                    LayoutAttribute sepAttr = new LayoutAttribute(
                            3,
                            sepRect,
                            true,
                            false);
                    attrs.put(currentIndex, sepAttr);
                    currentIndex++;
                } else if (i != intervals.size() - 1) {
                    Rect truncationRect = new Rect((int) offset , 0, (int) (offset +
                            truncationWidth), (int) hourHeaderHeight);
                    LayoutAttribute truncationHourAttr = new LayoutAttribute(
                            0,
                            truncationRect,
                            true,
                            false);
                    attrs.put(currentIndex, truncationHourAttr);
                    currentIndex++;

                    // Centres the break view in the gap: with a 40 px gap and a 10 px view, left
                    // is offset plus 15.
                    int left = (int) ((truncationWidth - truncationViewWidth) / 2 + offset);
                    int top = 0;
                    int right = (int) (left + truncationViewWidth);
                    // Reaches at least the display bottom, or the lowest show if that is lower.
                    int bottom = Math.max(maxHeight, displayHeight);
                    Rect viewRect = new Rect(left, top, right, bottom);
                    LayoutAttribute viewAttr = new LayoutAttribute(
                            4,
                            viewRect,
                            true,
                            true);
                    attrs.put(currentIndex, viewAttr);
                    currentIndex++;

                    // Advances by the same truncationWidth that offsetForInterval adds per earlier
                    // interval.
                    offset += truncationHourAttr.getRect().width();
                }
            }
        }

        // Content width is the end of the last hour header.
        this.contentWidth = (int) offset;

        // With no intervals there is no whats-on view and whatsOnPosition stays -1.
        if (intervals.size() > 0) {
            Rect rect = new Rect((int) horizontalOffsetForWhatsOn(), whatsOnTop,
                    (int) horizontalOffsetForWhatsOn() + whatsOnWidth, displayHeight);

            LayoutAttribute whatsOnAttr = new LayoutAttribute(
                    5,
                    rect,
                    true,
                    false);

            attrs.put(currentIndex, whatsOnAttr);
            // Recorded so updateWhatsOnLayoutAttributes can move this attribute without a full
            // layout pass.
            whatsOnPosition = currentIndex;
        }

        return attrs;
    }

    /**
     * moves the WhatsOn item to the current horizontal offset, keeping its width.
     */
    public void updateWhatsOnLayoutAttributes() {
        // Does nothing when no whats-on attribute exists; the cached offset is used unless the
        // refresh interval has passed.
        if(whatsOnPosition != -1){
            // The existing rect is changed in place and then wrapped in a fresh attribute under
            // the same key.
            AdapterLayoutProvider.LayoutAttribute itemAttr = getLayoutAttributes().get(whatsOnPosition);
            Rect rect = itemAttr.getRect();
            rect.left = (int) horizontalOffsetForWhatsOn();
            rect.right = rect.left + whatsOnWidth;
            LayoutAttribute updatedAttr = new LayoutAttribute(5, rect, true, false);

            getLayoutAttributes().put(whatsOnPosition, updatedAttr);
        }
    }

    /**
     * Zero until the first prepareLayout.
     */
    public int getContentWidth() {
        return contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    /**
     * Positions map one to one to layout keys.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the positions of the items, except the venue titles, with the
     * leftmost item having the lowest Z coordinate and the rightmost with the highest
     * example: {0, 1, 3, 2} indicates that item 2 has a higher Z than item 3.
     */
    public ArrayList<Integer> getElevationOrder() {
        //cache elevation order, avoiding performance impact due to a sort on each view redraw
        if (elevationOrderCache.size() == 0) {

            //copy the hashmap to a list
            SparseArray<LayoutAttribute> attrs = getLayoutAttributes();
            // Holds every attribute except venue titles.
            ArrayList<LayoutAttribute> tempAttrs = new ArrayList<LayoutAttribute>();

            for (int i = 0; i < attrs.size(); i++) {
                // Reads by key, which works because keys run from 0 without gaps.
                LayoutAttribute attr = attrs.get(i); //hashMap.values use int as index
                // Venue titles are last in viewTypeOrder and are left out.
                if (viewTypeOrder.indexOf(attr.getType()) != viewTypeOrder.size() - 1) {
                    tempAttrs.add(attr);
                }
            }

            // The MAX_VALUE terms cancel, leaving index2 minus index1, so types with a larger
            // order index, which sit lower, sort first; the sort is stable, so items of one type
            // keep key order.
            Collections.sort(tempAttrs, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByViewType((LayoutAttribute) o1, (LayoutAttribute) o2);
                }

                public int compareByViewType(LayoutAttribute attr1, LayoutAttribute attr2) {
                    return (Integer.MAX_VALUE - viewTypeOrder.indexOf(attr1.getType())) -
                            (Integer.MAX_VALUE - viewTypeOrder.indexOf(attr2.getType()));
                }
            });

            for (LayoutAttribute attr : tempAttrs) {
                // indexOfValue finds the same attribute object; its index equals its key because
                // the keys are contiguous.
                elevationOrderCache.add(attrs.indexOfValue(attr));
            }
        }

        return elevationOrderCache;
    }

    /**
     * Returns the Z coordinate of the item at a given position
     *
     * @param pos Position of the item
     * @return Z coordinate of the view
     */
    public float getElevation(int pos) {
        // Whats-on gets 0, then hour -1, break -2, show -3, separator -4 and venue -5.
        return -1 * viewTypeOrder.indexOf(getItemViewType(pos));
    }

    /**
     * Makes one group per run of consecutive rows with the same VenueId, so a venue whose rows are
     * not adjacent yields several groups; empty input yields none.
     */
    private void groupByVenue(ArrayList<T> items) {
        ArrayList<GODatabaseHashMap> tempVenueList;
        venueGroups.clear();

        for (int i = 0; i < items.size(); i++) {
            GODatabaseHashMap currentItem = items.get(i);
            GODatabaseHashMap previousItem = (i != 0) ? items.get(i - 1) : null;
            // Compares with the previous row in the given order, not the sorted copy.
            if (i == 0 || previousItem.getInt("VenueId") != currentItem.getInt("VenueId")) {
                venueGroups.add(new ArrayList<GODatabaseHashMap>());
            }
            venueGroups.get(venueGroups.size() - 1).add(currentItem);
        }
    }

    /**
     * Example: with 10 px per five minutes, a date 45 minutes into the second interval sits at
     * that interval's offset plus 90 px.
     */
    private float offsetForDate(Date date) {
        float offset = 0;
        CalendarInterval interval = intervalForDate(date);
        if (interval != null) {
            offset = offsetForInterval(interval);
            // A date before its chosen interval's start is clamped to that start.
            offset += Math.max(durationWidth(interval.getIntervalStartDate(), date), 0);
        }
        return offset;
    }

    /**
     * Example: with 120 px hours and a 40 px gap, intervals of 2 and 3 hours put the third at
     * 240+40+360+40 = 680 px; an interval not found sums all of them.
     */
    private float offsetForInterval(CalendarInterval interval) {
        float offset = 0;

        for(int i = 0; i < intervals.size(); i++) {
            CalendarInterval curr = intervals.get(i);
            if (curr.equals(interval)) {
                break;
            }
            Date intervalStart = curr.getIntervalStartDate();
            Date intervalEnd = curr.getIntervalEndDate();
            offset += durationWidth(intervalStart, intervalEnd) + truncationWidth;
        }
        return offset;
    }

    /**
     * Minutes are truncated before dividing: 95 minutes and 40 s give 19 steps, 190 px at 10 px
     * each; a null date gives 0 and an end before the start gives a negative width.
     */
    private float durationWidth(Date start, Date end) {
        float width = 0;
        if (start != null && end != null) {
            long diff = end.getTime() - start.getTime();
            float fiveMinuteIntervals = TimeUnit.MILLISECONDS.toMinutes(diff) / 5f;
            width = fiveMinuteIntervals * fiveMinuteWidth;
        }
        return width;
    }

    /**
     * Picks the first interval containing the date, otherwise the first starting after it, so a
     * date in a gap maps to the next interval.
     */
    private CalendarInterval intervalForDate(Date date) {
        for(int i = 0; i < intervals.size(); i++) {
            CalendarInterval interval = intervals.get(i);
            if (interval.containsDate(date)) {
                return interval;
            }
        }

        for(int i = 0; i < intervals.size(); i++) {
            CalendarInterval interval = intervals.get(i);
            long intervalStart = interval.getIntervalStartDate().getTime();
            long dateMillis = date.getTime();
            if (intervalStart > dateMillis) {
                return interval;
            }
        }

        // A date after every interval falls back to the first one; with no intervals the result is
        // null and offsetForDate gives 0.
        return intervals.isEmpty() ? null : intervals.get(0);
    }

    /**
     * place the item not in conflict with one of it's venue.
     * Adjusting his "top" and "bottom" at the desired position
     *
     * @param rect   LayoutAttributed Rect that need be placed
     * @param venueId position of the venue that the item belongs to
     * @return position of the item
     */
    private float placeWithoutOverlap(Rect rect, int venueId) {
        // Tries rows from just below the venue title downward, one cellHeight at a time, until the
        // rect overlaps none placed in this venue. venueId is the venue's index in venueGroups,
        // and rowCount counts the rows tried.
        boolean invalid = false;
        int rowCount = 1;

        rect.top = (int) (venueOffset(venueId) + venueTitleHeight);
        rect.bottom = (int) (rect.top + cellHeight);

        do {
            invalid = false;

            for (int i = 0; i < venueRects.get(venueId).size(); i++) {
                // Rect.intersects is strict, so a show starting exactly where another ends shares
                // its row.
                if (Rect.intersects(rect, venueRects.get(venueId).get(i))) {
                    invalid = true;
                    break;
                }
            }
            if (invalid) {
                rect.top += cellHeight;
                rect.bottom = (int) (rect.top + cellHeight);
                rowCount++;
            }

        } while (invalid);

        // The venue's row count only grows, and later venues use it through venueOffset.
        if (rowCount > venueRowCounts.get(venueId).intValue()) {
            venueRowCounts.put(venueId, rowCount); //update RowCounts for this venue
        }

        return rect.top;
    }


    /**
     * Example: header 40, title 30, cell 60 and a first venue with 2 rows put the second venue at
     * 40+30+120 = 190. Every earlier venue must have a row count.
     */
    private float venueOffset(int venueId) {
        float offset = hourHeaderHeight;

        for (int i = 0; i < venueId; i++) {
            offset += venueTitleHeight + cellHeight * venueRowCounts.get(i).intValue();
        }

        return offset;
    }

    /**
     * Forwards to the listener when one is set.
     */
    public void updateTimelineViewDateDisplay() {
        if (clickListener != null) {
            clickListener.timelineFinishedFirstLoad();
        }
    }

    /**
     * For each date with a matching show, the offset puts that show's hour start at mid-parent,
     * clamped at 0. Example: a start at 900 px in a 600 px parent gives 600.
     */
    public void refreshOffSetsForDates(List<DateInfo> dateInfos, int parentWidth) {
        ArrayList<Float> offsets = new ArrayList<>();
        this.dateIndices = new ArrayList<>();
        float minimum = 0f;
        for (int i = 0; i < dateInfos.size(); i++) {
            float result;
            DateInfo info = dateInfos.get(i);
            Date date = info.date;

            // get the matching day to the date being checked
            Date maybeDate = matchingShowDay(date);
            // No matching show: the previous offset is repeated, or 0 for the first, so offsets
            // stay one per date.
            if (maybeDate != null) {
                result = offsetForDate(maybeDate);
                //value should never be less than 0
                offsets.add(Math.max(minimum, result - parentWidth / 2));
                // Records which dates got a real offset, for getDateIndexForOffset.
                dateIndices.add(i);
            } else {
                //need offset to advance to assist programmaticScroll to get to the highlighted header. bit hacky
                if(offsets.size() > 0) {
                    float prev = offsets.get(offsets.size()-1);
                    offsets.add(prev);
                } else {
                    offsets.add(0f);
                }
            }
        }

        dateOffsets = offsets;
    }

    //Receives a purely strictly date(not time of the day) and gets the first
    //item in timeline with the same date.
    private Date matchingShowDay(Date maybeDate) {
        // Scans in start order, so the earliest show whose RefDate is on that day wins.
        if (sortedItems != null) {
            for (T sortedItem : sortedItems) {
                Date modifiedDate = sortedItem.getDate("RefDate");
                if (modifiedDate != null) {
                    if (GCDateUtils.isSameDay(modifiedDate, maybeDate)) {
                        Date originalDate = sortedItem.getDatetime("ShowDateTimeStart");
                        // Truncated so the scroll target lines up with an hour header.
                        return truncateToHour(originalDate);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns 0 when offsets were never computed or the index is out of range.
     */
    public int getOffsetForDateIndex(int tabIndex) {
       if(dateOffsets != null && dateOffsets.size() > tabIndex){
           return (int)dateOffsets.get(tabIndex).floatValue();
       }
       return 0;
    }

    /**
     * return the index of a tab that correspond to a given offset
     */
    public int getDateIndexForOffset(int offsetTofind){
        if(dateOffsets != null && dateOffsets.size() > 0 && dateIndices != null){
            int stopIndex = 0;
            int tabIndex = 0;
            for( tabIndex  = 0 ; tabIndex < dateIndices.size(); tabIndex ++){
                stopIndex = dateIndices.get(tabIndex);
                if(  dateOffsets.get(stopIndex) > offsetTofind  ){
                    //if the first day is already above, return it
                    if(tabIndex == 0)
                        return dateIndices.get(tabIndex);
                    else{
                        return dateIndices.get(tabIndex - 1);
                    }
                }
            }

            //return the last day (the last date can never get on the returning index)
            return stopIndex;
        }

        return 0;
    }

    /**
     * get the ordered list of intervals to display on timeline
     */
    private void buildIntervals(ArrayList<T> items) {
        // Cleared first so empty input leaves no intervals.
        intervals.clear();

        if (items == null || items.size() == 0) {
            return;
        }

        // Sorts a copy so the caller's order, which groupByVenue relies on, is untouched.
        List<T> sortedItems = new ArrayList<>(items);
        // Rows with a null start compare as equal to any other row.
        Collections.sort(sortedItems, new Comparator<GODatabaseHashMap>() {
            @Override
            public int compare(GODatabaseHashMap lhs, GODatabaseHashMap rhs) {
                return compareByShowStart(lhs, rhs);
            }

            public int compareByShowStart(GODatabaseHashMap i1, GODatabaseHashMap i2) {
                Date lhsStart = i1.getDatetime("ShowDateTimeStart");
                Date rhsStart = i2.getDatetime("ShowDateTimeStart");
                //se existem datas, comparar, caso contrario retornar igual
                if (lhsStart != null && rhsStart != null) {
                    return lhsStart.compareTo(rhsStart);
                } else {
                    return 0;
                }
            }
        });

        // Kept for matchingShowDay.
        this.sortedItems = (ArrayList<T>) sortedItems;
        intervals.clear();
        boolean lastItemProcessed = false;
        int itemIndex = 0;
        // Each pass starts an interval at itemIndex and extends its end while following shows
        // start less than gapThreshold hours after it; the show that breaks the run becomes the
        // next pass's start.
        while (!lastItemProcessed) {
            Date intervalStart = sortedItems.get(itemIndex).getDatetime("ShowDateTimeStart");
            Date itemIntervalEnd = sortedItems.get(itemIndex).getDatetime("ShowDateTimeEnd");
            boolean innerLoop = true;
            while (innerLoop) {
                int i = itemIndex + 1;
                while (i < sortedItems.size()) {

                    Date nextItemStart = sortedItems.get(i).getDatetime("ShowDateTimeStart");
                    Date nextItemEndDate = sortedItems.get(i).getDatetime("ShowDateTimeEnd");
                    // Overlapping shows give a negative gap, which is below the threshold and
                    // merges.
                    long intervalIncrement = nextItemStart.getTime() - itemIntervalEnd.getTime();

                    long hours = TimeUnit.MILLISECONDS.toHours(intervalIncrement);
                    // Kept equal to i, so after a break the next pass starts at the show that
                    // opened the gap.
                    itemIndex++;
                    if (hours < gapThreshold) {
                        // A show that ends earlier is absorbed without changing the end, and the
                        // scan continues.
                        if(nextItemEndDate.getTime() > itemIntervalEnd.getTime()) {
                            itemIntervalEnd = nextItemEndDate;
                            break;
                        }
                    } else {
                        innerLoop = false;
                        break;
                    }
                    ++i;
                }
                // Reaching the end of the list closes the last interval and stops the outer loop,
                // including when the final show forms an interval alone.
                if (i >= sortedItems.size()) {
                    lastItemProcessed = true;
                    innerLoop = false;
                }
            }

            // Example: shows 18:00-19:00 and 20:30-22:15, then one the next day at 10:00-11:00,
            // give intervals 18:00-23:00 and 10:00-11:00.
            Date truncatedStartDate = truncateToHour(intervalStart);
            Date roundedUpEndDate = roundUpToHour(itemIntervalEnd);
            intervals.add(new CalendarInterval(truncatedStartDate, roundedUpEndDate));
        }
    }


    /**
     * Verify if there's a Show being executed now (instant moment we're calling the function)
     */
    public Boolean isWhatsOnInsideAShownInterval() {
        // True only when the current moment lies in one of the intervals built by the last
        // setData.
        boolean showIsRunningNow = false;
        Date today = new Date();   //instant moment

        for (CalendarInterval interval : intervals) {
            if (interval.containsDate(today)) {
                showIsRunningNow = true;
                break;
            }
        }
        return showIsRunningNow;
    }

    /**
     * return the horizontal offset for the WhatsOn icon
     * it's only updated once every WHATS_ON_REFRESH_INTERVAL seconds
     *
     * @return horizontal offset of the WhatsOn icon
     */
    public float horizontalOffsetForWhatsOn() {
        // Recomputes once more than WHATS_ON_REFRESH_INTERVAL seconds have passed, otherwise
        // returns the cached value.
        long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds((new Date()).getTime() - whatsOnUpdateTime.getTime());

        if (diffInSeconds > WHATS_ON_REFRESH_INTERVAL) {
            Date today = new Date();   //updated moment
            if (isWhatsOnInsideAShownInterval()) {
                // Centres the marker on the current time's x, using the same mapping as shows.
                whatsOnOffset = offsetForDate(today) - whatsOnWidth/2;  // since it's not item controlled by LayoutAttr it has to be manually calculated
            } else {
                // Outside every interval the marker is parked off screen.
                whatsOnOffset = -1000; //out of view (just a enough to not be displayed no matter the WhatsOn Drawables Size)
            }
            this.whatsOnUpdateTime = today;
        }
        return whatsOnOffset;
    }

    /**
     * Drops minutes, seconds and milliseconds in the default time zone: 20:47:13 becomes 20:00.
     */
    private Date truncateToHour(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        Date newDate = calendar.getTime();
        setToNow(calendar);
        return newDate;
    }

    private Date roundUpToHour(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int millis = calendar.get(Calendar.MILLISECOND);
        int seconds = calendar.get(Calendar.SECOND);
        int minutes = calendar.get(Calendar.MINUTE);
        // HOUR is the 12-hour field; the default lenient calendar carries hour 12 into the next
        // half day, so 23:15 rounds to 00:00 the next day.
        int hour = calendar.get(Calendar.HOUR);

        // Exact hours are kept: 22:00 stays 22:00, while 22:00:01 becomes 23:00.
        if (millis != 0 || seconds != 0 || minutes != 0) {
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR, hour + 1);
        }

        Date newDate = calendar.getTime();
        setToNow(calendar);
        return newDate;
    }

    /**
     * Only resets the local calendar; callers have already taken their Date, so results are
     * unaffected.
     */
    private void setToNow(Calendar calendar) {
        calendar.setTime(new Date());
    }
}
