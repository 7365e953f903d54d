/*
 * Shows an event map: venue markers loaded by an SQLite query, pins the user drops and names, and,
 * when enabled, friends' positions pushed by the friends-finder manager, all on a MapView with
 * optional custom tile layers. onCreateView reads the arguments and builds the sliding footer;
 * onActivityCreated waits for the GoogleMap, and initMap then sets up tiles, the tag formatter,
 * filter buttons and the loader. onLoadFinished rebuilds the marker maps and the bounds, and
 * onCameraChange keeps the camera inside the overlay image. Map clicks, marker clicks, dialogs and
 * the footer all share the selection fields mSelectedMarker and selectedFriendMarker. A search
 * result left in SharedPreferences is applied in onResume, after the search screen that
 * onSearchRequested opens.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.graphics.ColorUtils;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.ImageCache;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOBackground;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.filter.GOFilterList;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerButton;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.manager.map.model.VenueLocation;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.provider.LoaderId;
import com.allevan.android.goevent.goframework.search.venue.SearchableVenue;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.sqlite.SQLiteColumns;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.tag.MapTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueScheduleListFragment;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.modules.googlemap.friends.views.FriendMarker;
import com.allevan.android.goevent.modules.googlemap.friends.views.FriendsFinderPickerFragment;
import com.allevan.android.goevent.modules.googlemap.utils.CustomTileProvider;
import com.allevan.android.goevent.modules.googlemap.utils.MercatorProjection;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own loader, camera, marker-click, map-change, tag-formatter and friends-finder
 * listener. initMap and onDestroy register and unregister it with the managers, and onMapReady
 * sets the map listeners.
 */
public class GoogleMapFragment extends GOFragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener,
        GOMapManager.OnMapChangeListener,
        AbstractScheduleTagFormatter.OnTagFormatterListener,
        FriendsFinderManager.FriendFinderManagerListener{

    /*****************************
     * Attributes                *
     ****************************/

    private static final String logTag = "GoogleMapFragment";

    /**
     * Set in onCreateView from the venue arguments or from the map's background and overlay flags;
     * getMetricsViewName falls back to a fixed name while it is null.
     */
    private String metricsViewName;
    /**
     * Comma-joined venue ids taken from GOMapManager for this map and put straight into the SQL IN
     * clause in onCreateLoader.
     */
    private String venuesIds;
    // Google map attributes.
    private CustomTileProvider overlayTileProvider;
    /**
     * Added only when the map has an overlay but no geolocated background, at zIndex 1, so it
     * draws below the overlay tiles at zIndex 2.
     */
    private CustomTileProvider backgroundTileProvider;
    /**
     * Null until the MapView's async callback delivers it; initMap, the marker logic and the
     * camera logic all assume it is set.
     */
    private GoogleMap googleMap;
    /**
     * Handle of the overlay layer; onMapUpdated uses null to decide between creating the layers
     * and just clearing the tile cache.
     */
    private TileOverlay tileOverlay;

    // Filter
    private LinearLayout filterView;
    /**
     * Each button is created in initMap only when its feature is active, so either may stay null;
     * updateMenuBar and setCurrentTag rely on the matching flag or a null check.
     */
    private GOFilterPickerButton tagFilterButton = null, friendsFilterButton = null;
    /**
     * Built in onTagFormatterInitialized and replaced by the copy the filter picker returns in
     * onActivityResult.
     */
    private GOFilterList filterList;

    /**
     * Set in onAttach and cleared in onDetach; onFriendsListUpdated posts its UI work through it,
     * so it must be attached when friend updates arrive.
     */
    private FragmentActivity activity;

    // Tag formatter.
    private MapTagFormatter tagFormatter;

    // Current tag used to display venues and to filter the loader.
    private GOTagManager.Tag currentTag;

    // All venue markers, before any tag filtering.
    protected HashMap<String, GOMarker> mFullMarkerMap = null;
    // Markers on this map.
    protected HashMap<String, GOMarker> mMarkerMap = new HashMap<>();
    // Personal markers added to this map.
    protected HashMap<String, GOPersonalMarker> mPersonalMarkerMap = new HashMap<>();

    // Infos contained in the bottom footer.
    private FrameLayout footerContainer;
    /**
     * Its view tag holds the GOMarker shown in the footer, which the footer click handler reads to
     * pick detail, schedule or rename.
     */
    private GoogleMapFooterCell footerCell;
    /**
     * Distance and walking-time accessory on the right of the footer; shown only while
     * onMarkerClick can compute a non-empty time from the user's location.
     */
    private LinearLayout rightFooterView;
    /**
     * Shown only when tapping the footer leads somewhere, as decided at the end of onMarkerClick.
     */
    private ImageView footerClickableIcon;
    // Selected marker.
    protected GOMarker mSelectedMarker;
    // Friend markers on this map.
    private HashMap<String, FriendMarker> friendMarkerMap;
    /**
     * Only one of selectedFriendMarker and mSelectedMarker is meant to be selected at a time;
     * onMarkerClick deselects one before selecting the other.
     */
    private FriendMarker selectedFriendMarker;
    /**
     * Kept apart from the marker so that a friend list update can find the same person by upid and
     * select the new marker.
     */
    private Friend selectedFriend;
    /**
     * Latest list from the friends-finder manager or from the friends picker; openFriendsPicker
     * sends it and setFriendsVisible checks its size.
     */
    private List<Friend> friends;

    /**
     * Null when no map id was passed or the id is unknown; in that case the fragment shows only
     * the location in venueInfos, and the map-only branches are skipped.
     */
    private Map map;
    private MapView mapView;
    /**
     * Shows the empty state in place of the MapView when the map has neither overlay nor
     * geolocated background.
     */
    private StatefulView statefulView;
    /**
     * Single-location mode input: when set, the friends finder is not started, the footer is not
     * clickable, and a venue id limits the loaded markers to that venue.
     */
    private GOMarker.VenueInfos venueInfos;
    /**
     * Venue the camera should open on; focusMarker also sets it for a moment so that
     * moveCameraToFit zooms to a searched marker.
     */
    private VenueLocation focusedVenueLocation;

    // Flag to know whether or not the camera is currently being animated
    private Boolean isAnimatingCamera = false;
    /**
     * Collects every venue and personal-marker position from the last load; it stays null when the
     * cursor had no rows, because building an empty LatLngBounds.Builder throws.
     */
    private LatLngBounds.Builder venuesBoundsBuilder;

    /**
     * False until the first onCameraChange. Before that, onLoadFinished leaves the camera alone
     * and the first camera event does the initial fit.
     */
    private Boolean hasCameraMoved = false;

    // Arguments.
    public static final String ARGS_MAP_ID =
            "com.allevan.android.goevent.fragment.ARGS_MAP_ID";
    public static final String ARGS_SELECTED_TAG_ID =
            "com.allevan.android.goevent.fragment.ARGS_SELECTED_TAG_ID";
    /**
     * Both int arrays are read in initMap and passed to MapTagFormatter; the formatter gets the
     * filter arguments only when the filter array is present.
     */
    public static final String ARGS_FILTER_TAG_IDS =
            "com.allevan.android.goevent.fragment.ARGS_FILTER_TAG_IDS";
    public static final String ARGS_EXCLUDED_FROM_LIST_TAG_IDS =
            "com.allevan.android.goevent.fragment.ARGS_EXCLUDED_FROM_LIST_TAG_IDS";
    public static final String ARGS_VENUE_INFOS =
            "com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS";
    public static final String ARGS_FOCUSED_VENUE_ID =
            "com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID";

    /**
     * Tag filtering needs advanced mode and a non-empty tag list; the two flags decide whether the
     * filter buttons go into the menubar or into filterView.
     */
    private boolean hasTagFilter = false;
    private boolean hasFriendFinder = false;
    /**
     * Read from the config key map_is_advanced. Without it, an overlay map hides the base map and
     * no tag filter is offered.
     */
    private Boolean mapIsAdvanced;
    /**
     * Zoom recorded after the first instant fit in moveCameraToFit; later fits and the
     * below-minimum-zoom reset in onCameraChange zoom back to it.
     */
    private Float initialZoom;
    private Boolean friendsVisible = true;
    /**
     * Rebuilt on each friends update from the friends that have a position; setFriendsVisible fits
     * the camera to it.
     */
    private LatLngBounds.Builder friendsBoundsBuilder = null;
    /**
     * Marker of the focused venue found while loading; the first camera change clicks it and
     * selects it.
     */
    private GOMarker focusedMarker;

    /**
     * Codes for the kind of search result stored in preferences; restoreSearchResult picks which
     * marker map to search from them.
     */
    public interface MarkerType {
        int MARKER_VENUE = 0;
        int MARKER_FRIENDS = 1;
        int MARKER_PERSONAL = 2;
    }

    /*****************************
     * Public Methods            *
     ****************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the root view
        final View rootView = inflater.inflate(R.layout.map_layout, container, false);

        // Holds the two filter buttons only when both tag filtering and the friends finder are
        // active.
        filterView = rootView.findViewById(R.id.filter_view);
        statefulView = rootView.findViewById(com.allevan.summertime.R.id.stateful_view);

        // A serializable VenueInfos argument puts the fragment in single-location mode; its venue
        // id, when present, appears in the metrics path.
        venueInfos = (GOMarker.VenueInfos) getArguments().getSerializable(ARGS_VENUE_INFOS);
        if (venueInfos != null) {
            if(venueInfos.getVenueId() != null) {
                metricsViewName = String.format("/map/geoloc/venue/%d", venueInfos.getVenueId());
            } else {
                metricsViewName = "/map/geoloc/custom";
            }
        }

        // -1 means no map; the map is then null and the fragment runs in single-location mode.
        int mapId = getArguments().getInt(ARGS_MAP_ID, -1);
        if (mapId != -1) {
            map = GOMapManager.from(getContext()).getMaps().get(mapId);
            if (map != null) {
                // The focused venue is looked up by ARGS_FOCUSED_VENUE_ID, with -1 when the
                // argument is missing.
                focusedVenueLocation = map.getVenueLocations().get(getArguments().getInt(ARGS_FOCUSED_VENUE_ID, -1));
                // Metrics path by map kind: image-only maps, geolocated maps with an overlay, and
                // plain geolocated maps each get their own prefix plus the map id.
                if (map.hasGeolocatedBackground() == false) {
                    metricsViewName = String.format("/map/image/%d", map.getId());
                } else {
                    if (map.hasOverlay()) {
                        metricsViewName = String.format("/map/geoloc/image/%d", map.getId());
                    } else {
                        metricsViewName = String.format("/map/geoloc/%d", map.getId());
                    }
                }
            } else {
                Log.e(logTag, "Map with id " + mapId + " doesn't exist");
            }
        }

        // Gets the mapView from layout.
        mapView = rootView.findViewById(R.id.mapview);

        // Restores the state from the bundle.
        Bundle bundle = savedInstanceState != null ?
                savedInstanceState.getBundle("mapStateData") : null;
        // MapView lifecycle calls must begin with onCreate; the bundle is the one
        // onSaveInstanceState nests under "mapStateData".
        mapView.onCreate(bundle);

        footerContainer = rootView.findViewById(R.id.map_footer);
        // Returning true consumes the touch while the footer is not clickable, so the tap does not
        // fall through or start a click; when clickable, normal click handling runs.
        footerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return !footerContainer.isClickable();
            }
        });
        footerClickableIcon = rootView.findViewById(R.id.map_footer_is_clickable);
        footerClickableIcon.setImageDrawable(
                new AutoColorDrawable(getContext(), "maps_clickable_icon",
                        "list_cell_text_pressed", "list_cell_text"
                )
        );

        // The footer cell is inserted at index 0, before the children already inflated into the
        // footer container.
        footerCell = new GoogleMapFooterCell(getContext());
        footerContainer.addView(footerCell, 0);

        rightFooterView = (LinearLayout)
                LayoutInflater.from(getContext()).inflate(R.layout.map_right_footer_view, null);
        ((TextView)rightFooterView.findViewById(R.id.map_footer_right_distance_time_text))
                .setTextColor(GOColorManager.from(getContext())
                        .getColorStateList("list_cell_text", "list_cell_text_pressed"));
        ((ImageView)rightFooterView.findViewById(R.id.map_footer_right_footer_view_image))
                .setImageDrawable(new AutoColorDrawable(
                        getContext(), "map_footer_right_distance_icon",
                        "list_cell_text_pressed",
                        "list_cell_text"
                        )
                );
        footerCell.setRightAccessoryView(rightFooterView);
        // Hidden until onMarkerClick has a walking time to show.
        rightFooterView.setVisibility(View.GONE);

        //Make the footer's background semi transparent.
        Drawable footerBg = new ColorDrawable(ColorUtils.setAlphaComponent(
                GOColorManager.from(getContext()).getColor("application_general_background"), 230));
        // Alpha 230 out of 255 leaves the footer about 90% opaque, so the map shows faintly behind
        // it.
        footerContainer.setBackgroundDrawable(footerBg);

        // Does nothing while the footer has no marker tag, as when a friend is shown. Otherwise it
        // branches on the marker's detail type, with personal markers last.
        footerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerCell.getTag() != null) {
                    GOMarker marker = (GOMarker) footerCell.getTag();
                    Bundle arguments;

                    //Detail
                    if (marker.getVenueDetailType() == SQLiteColumns.Venue.DetailType.DETAIL.getType()) {
                        arguments = new Bundle();
                        arguments.putInt(
                                "com.allevan.android.goevent.extra.GOEVENT_ID",
                                marker.getVenueId()
                        );
                        arguments.putInt(
                                "com.allevan.android.goevent.extra.GOEVENT_TYPE",
                                4
                        );
                        arguments.putBoolean(
                                "com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP",
                                true
                        );

                        Intent i = FeatureHelper.createModalFragmentActivity(getContext(),
                                DetailViewConfiguration.getDetailClassForType(4),
                                arguments);
                        startActivity(i);

                    } else if (marker.getVenueDetailType() == SQLiteColumns.Venue.DetailType.SCHEDULE.getType()) {
                        // Arguments.
                        arguments = new Bundle();
                        arguments.putInt(
                                "com.allevan.android.goevent.extra.VENUE_ID",
                                marker.getVenueId()
                        );
                        arguments.putBoolean(
                                "com.allevan.android.goevent.extra.HAS_DATA",
                                true
                        );
                        arguments.putBoolean(
                                "com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP",
                                true
                        );

                        //Start an activity that wraps the fragment.
                        Intent i = FeatureHelper.createModalFragmentActivity(getContext(),
                                VenueScheduleListFragment.class,
                                arguments);
                        startActivity(i);
                    } else if (marker instanceof GOPersonalMarker) {
                        final GOTextManager textManager = GOTextManager.from(getContext());
                        final GOPersonalMarker personalMarker = (GOPersonalMarker) footerCell.getTag();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        final EditText input = createDialogEditText(getActivity(), builder);
                        input.setText(marker.getVenueTitle());

                        builder.setTitle(textManager.getString(102722));
                        builder.setMessage(textManager.getString(102723));

                        builder.setPositiveButton(
                                textManager.getString(100),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The stored copy is removed before the title changes and
                                        // stored again afterwards. The local map entry is replaced
                                        // the same way under the same marker id.
                                        GOMapManager.from(getContext())
                                                .removePersonalMarker(personalMarker, map.getId());
                                        mPersonalMarkerMap.remove(personalMarker.getId());

                                        personalMarker.setVenueTitle(input.getText().toString());
                                        personalMarker.setSelected(getActivity(), true);

                                        mPersonalMarkerMap.put(personalMarker.getId(), personalMarker);
                                        GOMapManager.from(getContext())
                                                    .addPersonalMarker(personalMarker, map.getId());

                                        // Clicking the marker again refreshes the footer title
                                        // with the new name.
                                        onMarkerClick(personalMarker.getMarker());
                                        showFooter();
                                    }
                                });

                        builder.setNegativeButton(
                                textManager.getString(102),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Delete removes the pin from storage, the selection, the
                                        // local map, the footer and finally the map itself.
                                        GOMapManager.from(getContext())
                                                    .removePersonalMarker(personalMarker, map.getId());
                                        personalMarker.setSelected(getContext(), false);
                                        mSelectedMarker = null;
                                        mPersonalMarkerMap.remove(personalMarker.getId());
                                        hideFooter();
                                        personalMarker.remove();
                                    }
                                });

                        builder.setNeutralButton(
                                textManager.getString(101),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {}
                                });

                        final AlertDialog dialog = builder.create();

                        // The dialog must be shown before getButton, because AlertDialog creates
                        // its buttons only when shown; the null check covers the case where it was
                        // not.
                        showDialog(dialog);
                        final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        if (button != null) {
                            // The rename button starts enabled only if the prefilled title is not
                            // empty.
                            button.setEnabled(!TextUtils.isEmpty(input.getText()));
                        }
                        input.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (button != null) {
                                    // Whitespace-only text keeps the button disabled: "  " is not
                                    // empty but trims to empty.
                                    button.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.toString().trim()));
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });
                    }
                }
            }
        });

        // Runs before initMap, while both filter flags are still false, so only the itinerary
        // button can be placed here; initMap calls it again once the flags are known.
        updateMenuBar();
        return rootView;
    }

    /**
     * The external-directions button is added when there is no map, or when venue infos exist on a
     * geolocated map. A filter button becomes the menubar centre view only when exactly one of tag
     * filter and friends finder is active; with both, initMap puts them in filterView.
     */
    private void updateMenuBar() {
        // Display or change button in the menubar.
        if (getActivity() != null && (map == null || (venueInfos != null && map.hasGeolocatedBackground()))) {
            Context context = getContext();
            ImageView externalMapsImage = new ImageView(context);
            externalMapsImage.setImageDrawable(
                    new AutoColorDrawableAutoPressed(
                            context, "ic_action_bar_itinerary", "menubar_global"
                    )
            );
            externalMapsImage.setId(R.id.action_bar_itinerary);
            externalMapsImage.setContentDescription(GOTextManager.from(context)
                        .getString(100602));
            externalMapsImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openExternalMaps();
                }
            });
            getMenuBar().setCustomRightButton(externalMapsImage);
        }
        if (hasTagFilter && !hasFriendFinder) {
            tagFilterButton.setPressedMode(GOFilterPickerButton.PressedMode.TEXT);
            getMenuBar().setCenterView(tagFilterButton);
            // Inherited flag that keeps the default logo out of the centre slot now taken by the
            // filter button.
            displayDefaultLogoInMenubar = false;
        } else if (!hasTagFilter && hasFriendFinder) {
            friendsFilterButton.setPressedMode(GOFilterPickerButton.PressedMode.TEXT);
            getMenuBar().setCenterView(friendsFilterButton);
            displayDefaultLogoInMenubar = false;
        }
    }

    /**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Applies the app background to the host activity before the map appears.
        GOBackground.setBackground(getActivity());

        // Both tile providers are built before the map is ready, because initMap and onMapUpdated
        // add them as layers; the overlay provider is also used in onCameraChange to test which
        // tile lies under the camera.
        this.overlayTileProvider = new CustomTileProvider(getContext(), false, map, 2);
        this.backgroundTileProvider = new CustomTileProvider(getContext(), true, map);
        // Everything that needs the GoogleMap runs inside this callback, since googleMap is null
        // before it fires.
        this.mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap readyMap) {
                googleMap = readyMap;

                // Tapping empty map clears both kinds of selection and hides the footer.
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        hideFooter();
                        if (mSelectedMarker != null) {
                            mSelectedMarker.setSelected(getActivity(), false);
                            mSelectedMarker = null;
                        }

                        if (selectedFriendMarker != null) {
                            selectedFriendMarker.setSelected(false);
                            selectedFriendMarker = null;
                            selectedFriend = null;
                        }
                    }
                });
                // Long press drops a named personal pin, only for a real map, because pins are
                // stored under map.getId().
                googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                    @Override
                    public void onMapLongClick(final LatLng latLng) {
                        if (map != null) {
                            final GOTextManager textManager = GOTextManager.from(getContext());
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                            final EditText input = createDialogEditText(getActivity(), builder);

                            builder.setTitle(textManager.getString(102720));
                            builder.setMessage(textManager.getString(102721));

                            builder.setPositiveButton(
                                    textManager.getString(100),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The new pin's VenueInfos holds the tapped position
                                            // and the typed title, with -1 and nulls in the other
                                            // fields.
                                            GOPersonalMarker personalMarker = GOPersonalMarker.create(
                                                    googleMap,
                                                    new GOMarker.VenueInfos(latLng.latitude,
                                                            latLng.longitude, -1,
                                                            input.getText().toString(),
                                                            null, null, null, null, false
                                                    ),
                                                    map.getId());
                                            // The pin is selected, kept locally, stored, then
                                            // clicked to fill the footer, and the footer is shown.
                                            personalMarker.setSelected(getActivity(), true);
                                            mPersonalMarkerMap.put(personalMarker.getId(), personalMarker);
                                            GOMapManager.from(getContext())
                                                        .addPersonalMarker(personalMarker, map.getId());
                                            onMarkerClick(personalMarker.getMarker());
                                            showFooter();
                                        }
                                    });

                            builder.setNegativeButton(
                                    textManager.getString(101),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {}
                                    });

                            final AlertDialog dialog = builder.create();

                            showDialog(dialog);
                            final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            if (button != null) {
                                // Starts disabled because the field is empty; the watcher enables
                                // it once there is non-blank text.
                                button.setEnabled(false);
                            }
                            input.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    if (button != null) {
                                        button.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.toString().trim()));
                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });
                        }
                    }
                });
                // Registered before initMap so that the first camera event, which triggers the
                // initial fit, is not missed.
                googleMap.setOnCameraChangeListener(GoogleMapFragment.this);

                // initMap runs before the permission check, so markers and layers do not wait for
                // the permission answer.
                initMap();

                // Location is asked for only on geolocated or single-location maps. Each of the
                // three outcomes sets the my-location layer first and then adds the search button,
                // whose position depends on that layer.
                if(map == null || map.hasGeolocatedBackground()) {
                    PermissionHelper.with(getActivity())
                            .checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                                    new PermissionHelper.RequestPermissionListener () {
                                        @Override
                                        public void onRequestPermissionsGranted(
                                                int requestCodeAsked,
                                                String[] permissionsAccepted,
                                                int[] grantResults) {
                                            //Manage my_location layer only if proper permissions have been granted
                                            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                                            googleMap.setMyLocationEnabled(true);

                                            addSearchButton();
                                        }

                                        @Override
                                        public void onRequestPermissionsRefused(
                                                int requestCodeAsked,
                                                String[] permissionsRefused,
                                                int[] grantResults) {
                                            //Don't manage my_location layer
                                            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                                            googleMap.setMyLocationEnabled(false);

                                            addSearchButton();
                                        }

                                        @Override
                                        public void moreExplanationsNeeded(
                                                String permissionToExplain,
                                                int requestCode) {
                                            //Don't manage my_location layer
                                            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                                            googleMap.setMyLocationEnabled(false);

                                            addSearchButton();
                                        }
                                    }
                            );
                } else {
                    // Image-only maps skip the location layer and place the search button at once.
                    addSearchButton();
                }
            }
        });
    }

    /**
	 * Initializes the map. If we're dealing with the general conference map, we display it with
     * tags, if not, we just show the specified map in parameters.
	 */
	public void initMap() {
        // Removes the zoom controls
        googleMap.getUiSettings().setZoomControlsEnabled(false);

        // Add click listener to the marker (see bellow)
        googleMap.setOnMarkerClickListener(this);

        // Draw a custom map above or below the normal one
        if (map != null) {
            // The friends finder runs only on a full map, not in single-location mode;
            // friendMarkerMap exists only in this case, and later friend code relies on that.
            if (map.isFriendFinderActivated() && venueInfos == null) {
                this.hasFriendFinder = true;
                FriendsFinderManager.from(getContext()).addListener(this);
                // Re-applies the stored sharing setting to the manager.
                FriendsFinderManager.from(getContext()).setPositionSharing(
                        FriendsFinderManager.from(getContext()).isFriendSharingActivated());
                friendMarkerMap = new HashMap<>();
            }
            mapIsAdvanced = GOConfigManager.from(getContext()).getBoolean("map_is_advanced");

            // Geolocated maps show the normal base map and compass; image maps start with no base
            // map.
            if (map.hasGeolocatedBackground()) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                googleMap.getUiSettings().setCompassEnabled(true);
            } else {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                googleMap.getUiSettings().setCompassEnabled(false);
            }

            // Registers for map updates handled by onMapUpdated; onDestroy removes it.
            GOMapManager.from(getContext()).addOnMapChangeListener(this);
            venuesIds = GOMapManager.from(getContext()).getVenuesIds(map);

            // To exclude tag we block or explained, we need to check what filtering we requested using
            // an argument
            int[] filterTagIds = getArguments().getIntArray(ARGS_FILTER_TAG_IDS);
            int [] excludedFromListTagIds = getArguments().getIntArray(ARGS_EXCLUDED_FROM_LIST_TAG_IDS);
            // With ARGS_FILTER_TAG_IDS present, the formatter is limited to those tags and told
            // which to exclude from the list.
            if (filterTagIds != null) {
                tagFormatter = new MapTagFormatter(getContext(), this,
                        filterTagIds, excludedFromListTagIds, venuesIds, mapIsAdvanced);
            } else {
                tagFormatter = new MapTagFormatter(getContext(), this, venuesIds, mapIsAdvanced);
            }

            // Tag filtering is offered only in advanced mode with at least one tag.
            hasTagFilter = mapIsAdvanced && tagFormatter.getTagList().size() != 0;

            if (map.hasOverlay()) {
                // Without the advanced mode, only the overlay is shown (no base map).
                if (!mapIsAdvanced) {
                    // In simple mode an overlay map shows only its own tiles, even when
                    // geolocated.
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                }
                // The overlay sits at zIndex 2 so the background tiles at zIndex 1 and the base
                // map stay below it.
                this.tileOverlay = googleMap.addTileOverlay(
                        new TileOverlayOptions().tileProvider(overlayTileProvider).zIndex(2));

                // Without a geolocated background, the background tiles are drawn below the overlay
                if (!map.hasGeolocatedBackground()) {
                    googleMap.addTileOverlay(new TileOverlayOptions()
                            .tileProvider(backgroundTileProvider)
                            .zIndex(1)
                    );
                }
            }

            // The empty view is prepared here, but updateEmptyState shows it only when the map has
            // neither overlay nor geolocated background.
            statefulView.setState(StatefulView.STATE_EMPTY);
            statefulView.setEmptyTitle(GOTextManager.from(getContext()).getString(50715));
            statefulView.setImageResources("design_general_empty");
            updateEmptyState(!map.hasOverlay() && (!map.hasGeolocatedBackground()));

        } else {
            Log.e(logTag,
                    "Map with id " +
                            getArguments().getInt(ARGS_MAP_ID) +
                            " doesn't exist");
        }

        // Single-location mode: the camera jumps straight to zoom 19 on the point and one selected
        // marker is created.
        if (venueInfos != null && map == null) {
            mapView.setVisibility(View.VISIBLE);
            CameraPosition position = new CameraPosition.Builder()
                    .target(new LatLng(
                            venueInfos.getLatitude(),
                            venueInfos.getLongitude()))
                            .zoom(19)
                            .build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));

            final GOMarker venueMarker = GOMarker.create(googleMap, venueInfos);
            mMarkerMap.put(venueMarker.getId(), venueMarker);
            venueMarker.setSelected(getContext(), true);
            mSelectedMarker = venueMarker;

            // The footer is filled only after the map has loaded, since onMarkerClick and
            // showFooter need a laid-out map.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    onMarkerClick(venueMarker.getMarker());
                }
            });
        }
        // Load previously selected tag.
        if (map != null) {
            // With a tag id from the arguments, the formatter gets that tag; otherwise the venue
            // loader is restarted here. This map branch always has a formatter, created above.
            int selectedTagId = getArguments().getInt(ARGS_SELECTED_TAG_ID, -1);
            if (selectedTagId != -1) {
                tagFormatter.setCurrentTag(
                        GOTagManager.from(getContext()).getTag(
                                4,
                                selectedTagId));
            } else {
                getLoaderManager().restartLoader(LoaderId.LOADER_ID_MAPS_V2, null, this);
            }
        }

        // When both buttons sit in filterView rather than the menubar, their text uses the
        // bar-container colour.
        String buttonColorKey = "menubar_global";
        if (hasTagFilter && hasFriendFinder) {
            buttonColorKey = "barcontainer_text";
        }

        if (hasTagFilter) {
            // See if we have a currentTag
            String filterElementText = tagFormatter.getCurrentTag() == null ?
                    GOTextManager.from(getContext()).getString(51301) : tagFormatter.getCurrentTag().getText();

            tagFilterButton = new GOFilterPickerButton(getContext(), buttonColorKey,
                    "barcontainer_background",
                    "barcontainer_background_pressed");
            tagFilterButton.setText(filterElementText);
            tagFilterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFilterPicker(filterList);
                }
            });
        }

        if (hasFriendFinder) {
            friendsFilterButton = new GOFilterPickerButton(getContext(), buttonColorKey,
                    "barcontainer_background",
                    "barcontainer_background_pressed");

            friendsFilterButton.setText(GOTextManager.from(getContext()).getString(
                    106501));
            friendsFilterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFriendsPicker();
                }
            });
        }

        if (hasTagFilter && hasFriendFinder) {
            // Half a dp between the two buttons: at density 3.0 this is 1.5, cast to 1 pixel.
            // Their layout params must already be LinearLayout params.
            int padding = (int) (0.5f * getResources().getDisplayMetrics().density); // dp to px
            ((LinearLayout.LayoutParams) tagFilterButton.getLayoutParams())
                    .rightMargin = padding;
            ((LinearLayout.LayoutParams) friendsFilterButton.getLayoutParams())
                    .leftMargin = padding;
            filterView.addView(tagFilterButton);
            filterView.addView(friendsFilterButton);
            filterView.setVisibility(View.VISIBLE);
        } else {
            // With at most one filter, updateMenuBar places it in the menubar and the filter bar
            // is hidden.
            updateMenuBar();
            filterView.setVisibility(View.GONE);
        }
	}

    /**
     * Wraps a focusable EditText in a full-width TextInputLayout with side padding from resources,
     * and makes it the dialog's view. It returns the EditText so that callers can read and watch
     * the text.
     */
    private EditText createDialogEditText(Context context, AlertDialog.Builder builder) {
        final EditText input = new EditText(context);
        input.setFocusable(true);
        TextInputLayout inputLayout = new TextInputLayout(context);
        inputLayout.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );
        int padding = getResources().getDimensionPixelOffset(R.dimen.maps_edittext_dialog_padding);
        inputLayout.setPadding(padding, 0, padding, 0);
        inputLayout.addView(input);
        builder.setView(inputLayout);
        return input;
    }

    /**
     * Adds the search button as a square overlay in the MapView's top-right corner. When the
     * my-location layer is on, it sits under the my-location button: with size 48 and margin 12
     * the top margin is 48 + 24 = 72 instead of 12.
     */
    private void addSearchButton() {
        ImageView mButton = new ImageView(getContext());
        int buttonSize = getResources().getDimensionPixelSize(R.dimen.maps_search_button_size);
        Drawable d = GOImageManager.from(getContext()).getImageDrawable("maps_search_icon");
        // SRC_ATOP tints only the icon's opaque pixels with the grey colour.
        d.setColorFilter(
                GOColorManager
                        .from(getContext())
                        .getColor("master_dark_grey_2"), PorterDuff.Mode.SRC_ATOP);
        mButton.setImageDrawable(d);
        mButton.setScaleType(ImageView.ScaleType.CENTER);
        GCViewUtils.setBackground(mButton, getResources().getDrawable(R.drawable.mapbutton_background));
        mButton.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchRequested();
            }
        });

        RelativeLayout.LayoutParams placementParams =
                new RelativeLayout.LayoutParams(mButton.getLayoutParams());
        placementParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        int margin = getResources().getDimensionPixelSize(R.dimen.maps_search_button_margin);
        placementParams.setMargins(0,
                googleMap.isMyLocationEnabled() ? buttonSize + 2 * margin : margin,
                margin, 0);
        relativeLayout.addView(mButton, placementParams);
        mapView.addView(relativeLayout);
    }

    /**
     * Must run after show(), since the window flags only apply to a shown dialog. Clearing the two
     * focus flags lets the EditText take input, and the soft-input mode keeps the keyboard up.
     */
    private void showDialog(AlertDialog d) {
        d.show();
        d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView must get each lifecycle call matching the fragment's.
        mapView.onResume();
        // A search that ended while this fragment was paused left its result in preferences; it is
        // applied on each resume.
        restoreSearchResult();
    }

    /**
     * Resets the stored search id and type, so a result is applied only once, and drops any
     * pending searchedMarker.
     */
    private void clearSearchResultPrefs() {
        SharedPreferences prefs = getContext().getSharedPreferences("goevent", 0);
        prefs.edit().putString(GOUtils.getMapSearchResultIdKey(), null).commit();
        prefs.edit().putInt(GOUtils.getMapSearchResultTypeKey(), -1).commit();
        searchedMarker = null;
    }

    /**
     * Selects the marker, clears the stored search, then points focusedVenueLocation at the
     * marker's position for the duration of moveCameraToFit, so the camera zooms there at
     * initialZoom. Needs a non-null map.
     */
    private void focusMarker(Marker marker) {
        onMarkerClick(marker);
        clearSearchResultPrefs();
        focusedVenueLocation = new VenueLocation(map.getId(), 0, marker.getPosition().latitude, marker.getPosition().longitude);
        moveCameraToFit();
        focusedVenueLocation = null;
    }

    /**
     * A venue found in the full set but hidden by the current tag; it is kept until the unfiltered
     * reload finishes, and onLoadFinished then focuses it.
     */
    private GOMarker searchedMarker;
    /**
     * The stored id is matched case-insensitively against each marker's searchable id. Friend
     * results look in the friend markers, and personal results in the personal markers. Any other
     * type searches the loaded venue markers and may fall back to the full venue set.
     */
    private void restoreSearchResult() {
        SharedPreferences prefs = getContext().getSharedPreferences("goevent", 0);
        String id = prefs.getString(GOUtils.getMapSearchResultIdKey(), null);
        int type  = prefs.getInt(GOUtils.getMapSearchResultTypeKey(), -1);
        if (id != null) {
            if (type == MarkerType.MARKER_FRIENDS && friendMarkerMap != null) {
                for (FriendMarker marker : friendMarkerMap.values()) {
                    if (marker.getSearchableId().equalsIgnoreCase(id)) {
                        // Friend markers are made visible first, in case the user hid them.
                        setFriendsVisible(true);
                        focusMarker(marker.getMarker());
                    }
                }
            } else {
                if(mSelectedMarker != null){
                    mSelectedMarker.setSelected(getContext(), false);
                }

                ArrayList<GOMarker> markers = new ArrayList<>(
                        type == MarkerType.MARKER_PERSONAL ? mPersonalMarkerMap.values() : mMarkerMap.values()
                );

                // Cleared so that the check below can tell whether the loop found a match, since
                // focusMarker selects the marker through onMarkerClick.
                mSelectedMarker = null;
                for (GOMarker marker : markers) {
                    if (marker.getSearchableId().equalsIgnoreCase(id)) {
                        focusMarker(marker.getMarker());
                    }
                }

                if (type == MarkerType.MARKER_VENUE && mSelectedMarker == null) {
                    // When the full set equals the current set, no tag hides anything, so an
                    // unmatched id is not retried.
                    if (mFullMarkerMap != null && !mFullMarkerMap.equals(mMarkerMap)) {
                        for (GOMarker marker : mFullMarkerMap.values()) {
                            if (marker.getSearchableId().equalsIgnoreCase(id)) {
                                searchedMarker = marker;
                                // With no formatter, setCurrentTag will not restart the loader, so
                                // it is restarted here directly.
                                if (tagFormatter == null) {
                                    getLoaderManager().restartLoader(LoaderId.LOADER_ID_MAPS_V2, null, this);
                                }
                                // Clearing the tag reloads every venue; onLoadFinished then
                                // focuses searchedMarker.
                                setCurrentTag((GOTagManager.Tag) null);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending search result so that it is not applied to the next map opened.
        clearSearchResultPrefs();
        if (googleMap != null) {
            googleMap.clear();
        }
        mPersonalMarkerMap.clear();
        mMarkerMap.clear();
        if (mFullMarkerMap != null) {
            mFullMarkerMap.clear();

        }
        if (mSelectedMarker != null) {
            mSelectedMarker = null;
        }

        // Also flushes the shared image cache and unregisters from both managers. The friends
        // listener is removed even if it was never added.
        ImageCache.getInstance().flush();
        GOMapManager.from(getContext()).removeOnMapChangeListener(this);
        mapView.onDestroy();
        // Gives the host its plain menubar back, without the buttons this fragment added.
        if (getActivity() instanceof MenuBarOwner) {
            ((MenuBarOwner)getActivity()).resetMenuBar();
        }
        FriendsFinderManager.from(getContext()).removeListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the bundle map state the outState,
        // you will recover it with the savedInstanceState in the onCreate method later.
        Bundle mapState = new Bundle();
        // The map's own state is nested under "mapStateData", the key onCreateView reads back.
        mapView.onSaveInstanceState(mapState);
        outState.putBundle("mapStateData", mapState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /*****************************
     * GOFragment methods        *
     ****************************/

    @Override
    public String getMetricsViewName() {
        // A fixed name is reported when no metrics path could be built.
        return metricsViewName != null ? metricsViewName : "NO_ANALYTICS";
    }

    /*****************************
     * GoogleMap Listeners       *
     ****************************/
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The walking time from the user's current location is shown only when the location layer
        // is on and has a fix; an empty result hides it again.
        if (googleMap.isMyLocationEnabled() && googleMap.getMyLocation() != null) {
            TextView distanceText = rightFooterView
                    .findViewById(R.id.map_footer_right_distance_time_text);
            rightFooterView.setVisibility(View.VISIBLE);
            String distance = GOLocationManager.
                    from(getContext()).
                    timeForUserToWalk(googleMap.getMyLocation(),
                            marker.getPosition(), getActivity());

            if (distance.length() != 0) {
                distanceText.setText(distance);
            } else {
                rightFooterView.setVisibility(View.GONE);
            }
        } else {
            rightFooterView.setVisibility(View.GONE);
        }

        // Neither a venue nor a personal marker: it can only be a friend marker.
        if (mMarkerMap.get(marker.getId()) == null &&
                mPersonalMarkerMap.get(marker.getId()) == null) {
            if (friendMarkerMap != null && friendMarkerMap.get(marker.getId()) != null) {
                FriendMarker selFriendMarker = friendMarkerMap.get(marker.getId());

                // Clears whichever selection exists before selecting the friend.
                if (selectedFriendMarker != null) {
                    selectedFriendMarker.setSelected(false);
                    selectedFriend = null;
                } else if (mSelectedMarker != null) {
                    mSelectedMarker.setSelected(getContext(), false);
                    mSelectedMarker = null;
                }
                selectedFriendMarker = selFriendMarker;
                selectedFriend = selectedFriendMarker.getFriend();
                selFriendMarker.setSelected(true);

                // The friend footer shows name, time since the last position update and picture;
                // it has no rating and cannot be tapped.
                footerCell.setImageMode(GoogleMapFooterCell.ImageMode.Tag);
                showFooter();
                footerClickableIcon.setVisibility(View.GONE);
                footerCell.setTitle(selFriendMarker.getFriend().getName());

                footerCell.setSubtitle(GCDateUtils.friendFinderLastLocationIntervalFromNow((getContext()),
                        selFriendMarker.getFriend().getLastLocationUpdateDate()));
                GOImageManager.from(activity).setImage(
                        selFriendMarker.getFriend().getPicture(), footerCell.getImageView());

                footerCell.getRatingView().setVisibility(View.GONE);
                footerContainer.setClickable(false);
            } else {
                return false;
            }
        }
        else {
            // A venue marker is looked up first, then a personal one. Only venue markers can show
            // a rating, and only when rating is enabled and the venue is rateable.
            GOMarker selMarker =  mMarkerMap.get(marker.getId());
            boolean ratingEnabled = GOConfigManager.from(getContext()).getBoolean("object_rating_enabled");
            if(selMarker == null) {
                selMarker = mPersonalMarkerMap.get(marker.getId());
                footerCell.getRatingView().setVisibility(View.GONE);
            } else if(ratingEnabled && selMarker.getIsRateable()) {
                footerCell.setRating(4, selMarker.getVenueId());
            } else {
                footerCell.getRatingView().setVisibility(View.GONE);
            }

            // The previous venue marker is deselected, or else a selected friend is cleared.
            if (mSelectedMarker != null) {
                mSelectedMarker.setSelected(getContext(), false);
            } else if (selectedFriendMarker != null) {
                selectedFriendMarker.setSelected(false);
                selectedFriendMarker = null;
                selectedFriend = null;
            }

            mSelectedMarker = selMarker;
            mSelectedMarker.setSelected(getContext(), true);

            showFooter();
            footerCell.setTitle(selMarker.getVenueTitle());
            footerCell.setSubtitle(selMarker.getVenueSubtitle());
            // The footer click handler reads this tag.
            footerCell.setTag(selMarker);
            footerCell.setImageMode(GoogleMapFooterCell.ImageMode.Photo);
            // Footer image: the venue photo if it has a suffix, else the tag's pin drawable, else
            // a default venue image.
            if (!TextUtils.isEmpty(selMarker.getVenuePhotoSuffix())) {
                GOImageManager.from(getContext()).setThumbnailImage(
                        footerCell.getImageView(),
                        4,
                        selMarker.getVenueId(),
                        selMarker.getVenuePhotoSuffix());
            } else {
                // Try with tag color if no photo
                Drawable pinImage = selMarker.getTagFooterDrawable(getContext());
                if (pinImage != null) {
                    footerCell.setImageMode(GoogleMapFooterCell.ImageMode.Tag);
                    footerCell.getImageView().setImageDrawable(pinImage);
                } else {
                    footerCell.getImageView().setImageDrawable(
                            GOImageManager.from(getContext()).
                                    getImageDrawable("maps_footer_venue_default_image"));
                }
            }

            // The chevron shows, and the footer becomes clickable, only for venues whose detail
            // type is not NONE outside single-location mode. Personal markers are also clickable,
            // for the rename dialog; the touch listener in onCreateView reads this state.
            footerClickableIcon.setVisibility(
                    (selMarker.getVenueDetailType() != SQLiteColumns.Venue.DetailType.NONE.getType()
                     && venueInfos == null) ? View.VISIBLE : View.GONE);
            footerContainer.setClickable((selMarker.getVenueDetailType() != SQLiteColumns.Venue.DetailType.NONE.getType() &&
                                         venueInfos == null) || selMarker instanceof GOPersonalMarker);
        }

        // Returning true consumes the click, so the map does not apply its default marker
        // behaviour.
        return true;
	}

    /*****************************
     * ListTag Listeners         *
     ****************************/
	@Override
	public void onTagFormatterInitialized(ListTagFormatter sender) {
        // Inserts an extra entry with id -2 at index 1, just after the first tag: [A, B] becomes
        // [A, extra, B]. Nothing is inserted into an empty or null list, and filterList is then
        // not built.
        List<GOTagManager.Tag> tagList = sender.getTagList();
        if (tagList != null && tagList.size() > 0) {
            tagList.add(1, new GOTagManager.Tag(
                            -2,
                            "",
                            GOTextManager.from(getContext()).getString(51305),
                            null,
                            true,
                            true
                    )
            );
            filterList = new GOFilterList(
                    sender.getMainSelectorText(getContext()),
                    GOTextManager.from(getContext()).getString(51302),
                    tagList);

            // The picker opens with the formatter's current tag already marked.
            if (sender.getCurrentTag() != null) {
                filterList.setCurrentItem(sender.getCurrentTag());
            }
        }
	}

    /*****************************
     * Loader Listeners          *
     ****************************/
    @Override
    public Loader<Cursor> onCreateLoader(int id, android.os.Bundle args) {
        // The chosen tag is handed back to the formatter before each query, so restarts keep the
        // filter.
        if (currentTag != null) {
            tagFormatter.setCurrentTag(currentTag);
        }

        // The query returns one row per venue of this map. DetailViewType is 0 when a photo,
        // description or either link exists; otherwise 1 when can_associate_shows is 1, else -1.
        // %3$s takes the third argument, venuesIds, and the two leading zeros are unused.
        // ##TAG_FILTER## has no % sign, so String.format leaves it as it is, and the loader also
        // receives tagFormatter. Locale.US keeps the formatting independent of the device locale.
        return new GOSQLiteCursorLoader(
                getContext(),
                String.format(
                        Locale.US,
                        "SELECT " +
                                "Venues._id              AS Id, " +
                                "Venues.title            AS Title, " +
                                "Venues.subtitle         AS Subtitle, " +
                                "Venues.description      AS Description, " +
                                "Venues.sort_order       AS SortOrder, " +
                                "Venues.photo_suffix     AS PhotoSuffix, " +
                                "Venues.gps_latitude     AS Latitude, " +
                                "Venues.gps_longitude    AS Longitude, " +
                                "0            AS VenueDistance, " +
                                "Venues.tags AS Tags, " +
                                "Venues.can_associate_shows AS Landmark, " +
                                "Venues.pin_image AS PinImage, " +
                                "Venues.pin_color AS PinColor, " +
                                "Venues.is_rateable AS Rateable, " +
                                "CASE WHEN Venues.photo_suffix IS NOT NULL " +
                                "OR Venues.description IS NOT NULL " +
                                "OR Venues.link1 IS NOT NULL " +
                                "OR Venues.link2 IS NOT NULL " +
                                "THEN " +
                                "0 " +
                                "ELSE " +
                                "CASE WHEN Venues.can_associate_shows = 1 THEN " +
                                "1 " +
                                "ELSE " +
                                "-1 " +
                                "END " +
                                "END AS DetailViewType " +
                                "FROM Venues " +
                                "WHERE Venues._id IN (%3$s) " +
                                "##TAG_FILTER##",
                        0,
                        0,
                        venuesIds
                ),
                tagFormatter,
                true,
                null,
                null);
    }

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each load fully replaces the venue and personal markers on the map; personal pins are
        // recreated below from the map manager's stored list, and the selection is reset.
        for (GOMarker marker : mMarkerMap.values()) {
            marker.remove();
        }
        for (GOPersonalMarker marker : mPersonalMarkerMap.values()) {
            marker.remove();
        }
        mPersonalMarkerMap.clear();
        mMarkerMap.clear();
        mSelectedMarker = null;
        selectedFriendMarker = null;

        venuesBoundsBuilder = null;
        // Create markers for each venue of the database
        if (cursor != null) {
            // The bounds builder exists only when rows came back, because building empty bounds
            // would throw in moveCameraToFit.
            if (cursor.getCount() > 0) {
                // We initialize the LatLngBound builder, it will contain all the locations
                venuesBoundsBuilder = new LatLngBounds.Builder();
            }

            while (cursor.moveToNext()) {
                int venueId = GCCursor.getInt(cursor, "Id");
                // Check if we have to draw a signle marker or not
                if (venueInfos == null || venueInfos.getVenueId() == null) {
                    addVenueMarker(venueId, cursor);
                } else if (venueId == venueInfos.getVenueId()) {
                    addVenueMarker(venueId, cursor);
                    break;
                }
            }
            cursor.close();
        }

        if (map != null) {
            for (GOPersonalMarker marker : map.getPersonalMarkers()) {
                GOPersonalMarker personalMarker = GOPersonalMarker.create(
                        googleMap,
                        new GOMarker.VenueInfos(marker.getLatitude(),
                                marker.getLongitude(), -1,
                                marker.getVenueTitle(), null, null,
                                null, null, false
                        ),
                        map.getId());
                mPersonalMarkerMap.put(personalMarker.getId(), personalMarker);
                personalMarker.setSelected(getContext(), false);

                // Personal pins extend the bounds only when venue rows created the builder.
                if(venuesBoundsBuilder != null){
                    venuesBoundsBuilder.include(new LatLng(personalMarker.getLatitude(), personalMarker.getLongitude()));
                }
            }
        }


        // Refits only after the first camera event, which does the first fit itself.
        if (hasCameraMoved) {
            moveCameraToFit();
        }

        // With a single venue, its marker is selected at once; this needs the row for that venue
        // to have been loaded.
        if(venueInfos != null && venueInfos.getVenueId() != null) {
            footerContainer.setVisibility(View.VISIBLE);
            onMarkerClick(mMarkerMap.values().iterator().next().getMarker());
        } else {
            hideFooter();
        }

        // If the map was hidden as empty, the state is checked again with the current map flags.
        if (mapView.getVisibility() == View.GONE) {
            updateEmptyState(!map.hasOverlay() && (!map.hasGeolocatedBackground()));
        }

        // Copied only on the first load, so later filtered loads leave it alone; its markers are
        // no longer on the map but still carry venue data for search.
        if (mFullMarkerMap == null) {
            mFullMarkerMap = new HashMap<String, GOMarker>();
            mFullMarkerMap.putAll(mMarkerMap);
        }

        // The searched marker is replaced by its equal (by GOMarker.equals) from this load, so
        // focusMarker acts on a live marker. focusMarker also clears searchedMarker through
        // clearSearchResultPrefs, so this runs once.
        if (searchedMarker != null) {
            for (GOMarker marker : mMarkerMap.values()) {
                if (marker.equals(searchedMarker)) {
                    searchedMarker = marker;
                }
            }
            focusMarker(searchedMarker.getMarker());
        }
	}

    /**
     * Builds one venue marker from the current cursor row. Its position comes from the map's
     * VenueLocation overrides, not from the Latitude and Longitude columns, so the venue id must
     * exist in the map's venue locations and map must be non-null.
     */
    private void addVenueMarker(int venueId, Cursor cursor) {

        VenueLocation venueLocation = map.getVenueLocations().get(venueId);

        LatLng latLng = new LatLng(
                venueLocation.getLatitudeOverride(),
                venueLocation.getLongitudeOverride());

        // The builder is non-null here, because onLoadFinished creates it whenever the cursor has
        // rows.
        venuesBoundsBuilder.include(latLng);

        GOMarker gooMarker = GOMarker.create(googleMap, latLng);
        gooMarker.setVenueId(venueId);
        // Gets the venue's infos from the cursor
        gooMarker.setVenueTitle(GCCursor.getString(cursor, "Title"));
        String subtitle = GCCursor.getString(cursor, "Subtitle");
        String description = GCCursor.getString(cursor, "Description");
        // The subtitle falls back to the description with HTML tags removed; with both empty, no
        // subtitle is set.
        if (subtitle != null && !subtitle.isEmpty()) {
            gooMarker.setVenueSubtitle(subtitle);
        } else if (description != null && !description.isEmpty()) {
            // Removes the description html tags and keeps only the description text.
            gooMarker.setVenueSubtitle(Html.fromHtml(description).toString());
        }
        gooMarker.setVenuePhotoSuffix(GCCursor.getString(cursor, "PhotoSuffix"));
        gooMarker.setVenueDetailType(GCCursor.getInt(cursor, "DetailViewType"));
        gooMarker.setLandmark(GCCursor.getInt(cursor, "Landmark") == 1 ? true : false);
        // The tag comes from the formatter, using the current row.
        gooMarker.setTag((GOTagManager.VenueTag) tagFormatter.getTagCurrentItem(getContext(), cursor));
        gooMarker.setVenuePinImage(GCCursor.getString(cursor, "PinImage"));
        gooMarker.setVenuePinColor(GCCursor.getString(cursor, "PinColor"));
        gooMarker.setIsRateable(GCCursor.getBoolean(cursor, "Rateable"));
        // Draws the marker if it is visible on the map.
        gooMarker.setVisible(true);

        mMarkerMap.put(gooMarker.getId(), gooMarker);

        // Remembers the marker of the venue the fragment was asked to focus.
        if (focusedVenueLocation != null && focusedVenueLocation.getVenueId() == venueId) {
            focusedMarker = gooMarker;
        }

        // A NULL sort order leaves the marker's default.
        if (!GCCursor.isNull(cursor, "SortOrder")) {
            gooMarker.setVenueSortOrder(GCCursor.getInt(cursor, "SortOrder"));
        }

        gooMarker.setSelected(getContext(), false);

    }

    @Override
    public void onMapUpdated() {
        // Re-reads the map from the manager, since its overlay or background may have changed.
        map = GOMapManager.from(getContext()).getMaps().get(
                getArguments().getInt(ARGS_MAP_ID)
        );
        // The layer changes are posted to the main looper, because GoogleMap calls must run on the
        // UI thread.
        new Handler(getContext().getMainLooper())
            .post(new Runnable() {
                @Override
                public void run() {
                    // If no tileOverlay, we need to create one.
                    // Else we just need to clear the tile cache.
                    if (tileOverlay == null) {
                        // We need to check if maps has overlay in case it has been removed
                        if (map.hasOverlay()) {
                            if (!map.hasGeolocatedBackground()) {
                                googleMap.addTileOverlay(new TileOverlayOptions()
                                        .tileProvider(backgroundTileProvider)
                                        .zIndex(1));
                            }
                            tileOverlay = googleMap.addTileOverlay(
                                    new TileOverlayOptions()
                                            .tileProvider(overlayTileProvider)
                                            .zIndex(2));
                        }

                    } else {
                        // The existing overlay only needs its cached tiles dropped, so that the
                        // provider is asked for fresh ones.
                        tileOverlay.clearTileCache();
                    }
                    updateEmptyState(!map.hasOverlay() &&
                            (!map.hasGeolocatedBackground()));
                }
            });
    }

    /**
     * Opens turn-by-turn navigation to the destination, or a web directions page when no app
     * handles the navigation URI, and sends a metrics event. A toast is shown when there is no
     * current location or no activity is found.
     */
    private void openExternalMaps() {
        Location myLocation = googleMap.isMyLocationEnabled()?googleMap.getMyLocation():null;

        boolean errorDisplayed = true;

        if (myLocation != null) {

            double endLatitude;
            double endLongitude;

            // The destination is the single location without a map; on a map it is whichever
            // marker the HashMap yields first, so mMarkerMap must not be empty.
            if(map == null){
                endLatitude = venueInfos.getLatitude();
                endLongitude = venueInfos.getLongitude();
            } else {
                Marker endMarker = mMarkerMap.values().iterator().next().getMarker();

                endLatitude = endMarker.getPosition().latitude;
                endLongitude = endMarker.getPosition().longitude;
            }


            // Url geo intent.
            String geoIntentUrl = String.format(
                    Locale.US,
                    "http://maps.google.com/maps?f=d&source=s_d&saddr=%f,%f&daddr=%f,%f&hl=%s&" +
                    "mra=ltm&ttype=dep&noexp=0&noal=0&sort=def&ie=UTF8",
                    myLocation.getLatitude(),
                    myLocation.getLongitude(),
                    endLatitude,
                    endLongitude,
                    GOLocaleManager.from(getContext()).getLanguage()
            );

            // Appended with the directions.
            String geoIntentUrlNav = String.format(
                    Locale.US,
                    "google.navigation:q=%f,%f&mode=d",
                    endLatitude,
                    endLongitude
            );

            // Start activity.
            try {
                Intent intent = new Intent(
                        android.content.Intent.ACTION_VIEW,
                        Uri.parse(geoIntentUrlNav)
                );
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    startActivity(new Intent(
                            android.content.Intent.ACTION_VIEW,
                            Uri.parse(geoIntentUrl)
                    ));
                }
                GOMetricsManager.from(getContext()).sendEvent(
                        "external_maps", "open", null, null);
                errorDisplayed = false;
            } catch (ActivityNotFoundException e) {}
        }

        if (errorDisplayed) {
            GCToastUtils.showShortToast(
                    getContext(),
                    GOTextManager.from(getContext()).getString(
                            102716),
                    "ERROR_DEFAULT"
            );
        }
    }

    // Clears the animation flag once a camera animation finishes or is cancelled.
    GoogleMap.CancelableCallback cameraCallback = new GoogleMap.CancelableCallback(){
        // Clears isAnimatingCamera, so that onCameraChange clamps again after an animation ends or
        // is cancelled.
        @Override
        public void onFinish() {
            isAnimatingCamera = false;
        }

        @Override
        public void onCancel() {
            isAnimatingCamera = false;
        }
    };

    @Override
    public void onCameraChange(CameraPosition position) {
        // Single-location mode keeps the camera free.
        if (map == null) {
            return;
        }

        // If this is the first time the camera moved, we move it back to the bounds of the overlay
        // We will be able to move "freely" the camera when the user was to.
        if (hasCameraMoved == false) {
            // Flag that the camera has moved so the methods bellow doesn't do weird stuffs.
            // Do it before moving the camera so this method is not called twice.
            hasCameraMoved = true;
            // The flag is set before the fit because the fit's own camera moves call this listener
            // again. The focused venue marker, if any, is then clicked and selected.
            moveCameraToFit();
            if(focusedMarker != null) {
                onMarkerClick(focusedMarker.getMarker());
                focusedMarker.setSelected(getContext(), true);
            }
            return;
        }

        // To avoid animating the camera multiple times (which triggers this listener for every
        // frame), we set a flag to know whether or not the camera is currently being animated.
        if(this.map.hasOverlay() && !isAnimatingCamera) {
            // Zooming past the overlay's maximum eases back to it over 1000 ms.
            if (position.zoom > map.getOverlayMaxZoomLevel()) {
                googleMap.animateCamera(
                        CameraUpdateFactory.zoomTo(map.getOverlayMaxZoomLevel()),
                        1000, cameraCallback);
            } else if (!map.hasGeolocatedBackground() && map.hasOverlay()){
                // Looks up the overlay tile under the center of the camera to know whether
                // the center falls within the picture.
                MercatorProjection projection = new MercatorProjection();
                MercatorProjection.GeoPoint geoPoint = projection
                    .fromLatLngToTilePos(position.target, (int) position.zoom);
                Tile tileUnder = this.overlayTileProvider
                    .getTile((int) geoPoint.x, (int) geoPoint.y, (int) position.zoom);

                CameraPosition cameraPosition = null;
                boolean reset = false;

                // In case we landed below the overlay min zoom level,
                // we go back to the initial zoom.
                if (position.zoom < map.getOverlayMinZoomLevel()) {
                    reset = true;
                    cameraPosition = new CameraPosition.Builder()
                            .target(position.target)
                            .zoom(initialZoom)
                            .build();
                }
                // If the center of the camera is outside the picture, we center the view on the
                // center of the map.
                if (tileUnder == this.overlayTileProvider.ZERO_TILE) {
                    // Outside the picture, the camera goes back to the map centre, keeping the
                    // current zoom or, after a min-zoom reset, using initialZoom.
                    isAnimatingCamera = true;
                    if (!reset) {
                        cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(map.getCenterLatitude(),
                                map.getCenterLongitude())
                            )
                            .zoom(position.zoom)
                            .build();
                    } else {
                        cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(map.getCenterLatitude(),
                                map.getCenterLongitude())
                            )
                            .zoom(initialZoom)
                            .build();
                    }
                }

                // No animation runs when the centre is on the picture and the zoom is within
                // range.
                if (cameraPosition != null) {
                    googleMap.animateCamera(
                            CameraUpdateFactory.newCameraPosition(cameraPosition), cameraCallback);
                }
            }
        }
    }

    /**
     * Ensures that the camera is fitted around the map.
     */
    private void moveCameraToFit() {
        // The first call moves the camera at once to bounds around the focused venue, using
        // map.getOverlayMaxZoomLevel() as the distance, or around the map centre with its centre
        // radius. It then records the resulting zoom as initialZoom. Every call then animates to
        // the focused point at that zoom, to all venue bounds with 100 px padding, or to the map
        // centre when both centre coordinates are non-zero. The padding-only newLatLngBounds needs
        // a laid-out map.
        isAnimatingCamera = true;
        if (initialZoom == null) {
            if(focusedVenueLocation != null) {
                googleMap.moveCamera(
                        CameraUpdateFactory.newLatLngBounds(
                                computeBoundsAround(
                                        new LatLng(focusedVenueLocation.getLatitudeOverride(),
                                                focusedVenueLocation.getLongitudeOverride()),
                                        map.getOverlayMaxZoomLevel()),
                                0));
            } else {
                googleMap.moveCamera(
                        CameraUpdateFactory.newLatLngBounds(
                                computeBoundsAround(
                                        new LatLng(map.getCenterLatitude(),
                                                map.getCenterLongitude()),
                                        map.getCenterRadius()),
                                0));
            }
            initialZoom = googleMap.getCameraPosition().zoom;
        }

        if (focusedVenueLocation != null) {
            googleMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                            new LatLng(focusedVenueLocation.getLatitudeOverride(),
                                    focusedVenueLocation.getLongitudeOverride()),
                            initialZoom),
                    cameraCallback);
        } else if (venuesBoundsBuilder != null) {
            googleMap.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(venuesBoundsBuilder.build(), 100),
                    cameraCallback
            );
        } else if (map.getCenterLatitude() != 0.0 && map.getCenterLongitude() != 0.0) {
            googleMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                            new LatLng(map.getCenterLatitude(), map.getCenterLongitude()),
                            initialZoom
                    ),
                    cameraCallback);
        }
    }

    /**
     * Computes a set of latlng bounds around a point on the surface of the Earth.
     */
    private LatLngBounds computeBoundsAround(LatLng position, double distance) {
        // Extends a box through the points at the given distance due north, east, south and west
        // of the position; the four compass bearings make it contain all four.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Include the point to the north.
        builder.include(GoogleMapUtils.computeOffset(position, distance, 0));
        // Include the point to the east.
        builder.include(GoogleMapUtils.computeOffset(position, distance, 90));
        // Include the point to the south.
        builder.include(GoogleMapUtils.computeOffset(position, distance, 180));
        // Include the point to the west.
        builder.include(GoogleMapUtils.computeOffset(position, distance, 270));

        return builder.build();
    }

    @Override
    public void onFacebookUserFriendPermissionChanged(FriendsFinderManager.FacebookFriendsFinderStatus status) {

    }

    @Override
    public void onFriendsListUpdated(final List<Friend> friends) {
        // Sends the friend count to metrics, then does the marker work on the UI thread; activity
        // must be attached.
        GOMetricsManager.from(getContext()).sendEvent("feature_friends_finder", "update_friends_markers", String.valueOf(friends.size()), null);
        this.friends = friends;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // We initialize the LatLngBound builder, it will contain all the locations.
                friendsBoundsBuilder = new LatLngBounds.Builder();

                // Friends with a position update the marker that matches their upid, or get a new
                // marker; a selected friend is re-selected under the new marker id.
                for (Friend friend : GoogleMapFragment.this.friends) {
                    if (friend.getPosition() != null) {
                        friendsBoundsBuilder.include(friend.getPosition());

                        Boolean markerDisplayed = false;
                        for (FriendMarker marker : friendMarkerMap.values()) {
                            if (marker.getFriend().getUpid().equals(friend.getUpid())) {
                                marker.updateFriendInfos(friend);
                                markerDisplayed = true;
                                break;
                            }
                        }
                        if (!markerDisplayed) {
                            FriendMarker friendMarker = FriendMarker.create(activity, googleMap, friend);
                            friendMarkerMap.put(friendMarker.getId(), friendMarker);
                        }

                        if (selectedFriend != null &&
                                friend.getUpid().equals(selectedFriend.getUpid())) {
                            selectedFriend.setMarkerId(friend.getMarkerId());
                            onFriendSelected(selectedFriend);
                        }
                    }
                }

                // Removing not returned friends from list.
                Iterator<FriendMarker> friendMarkerIterator = friendMarkerMap.values().iterator();
                // Removes markers whose friend was not returned or has no position, hiding the
                // footer if that friend was selected. Every remaining marker, including new ones,
                // follows friendsVisible.
                while (friendMarkerIterator.hasNext()) {
                    FriendMarker friendMarker = friendMarkerIterator.next();
                    Boolean markerFound = false;
                    for (Friend friend : GoogleMapFragment.this.friends) {
                        if (friend.getPosition() != null &&
                                friendMarker.getFriend().getUpid().equals(friend.getUpid())) {
                            markerFound = true;
                            break;
                        }
                    }
                    if (!markerFound) {
                        friendMarker.getMarker().remove();
                        friendMarkerIterator.remove();
                        if (selectedFriendMarker != null &&
                                friendMarker.getId() == selectedFriendMarker.getId()) {
                            hideFooter();
                        }
                    } else {
                        friendMarker.getMarker().setVisible(friendsVisible);
                    }
                }

                // Reports the full list size, counting friends without a position.
                FriendsFinderManager.from(getActivity()).updateMaxFriendOnMap(
                        GoogleMapFragment.this.friends.size());
            }
        });

    }

    @Override
    public void onFriendsListUpdateError(int error) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLocationProviderChanged() {

    }

    /*****************************
     * Private Methods           *
     ****************************/
    private void updateEmptyState(boolean empty) {
        // Any state change hides the footer. The filter bar is shown again only when it holds both
        // filters.
        hideFooter();
        if (empty) {
            statefulView.setVisibility(View.VISIBLE);
            filterView.setVisibility(View.GONE);
            mapView.setVisibility(View.GONE);
        } else {
            statefulView.setVisibility(View.GONE);
            if (hasTagFilter && hasFriendFinder) {
                filterView.setVisibility(View.VISIBLE);
            }
            mapView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for runOnUiThread and image loading in friend callbacks.
        this.activity = (FragmentActivity)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    private void showFooter() {
        // Runs only from INVISIBLE. Over 300 ms the footer slides up from below the view while the
        // map's bottom padding grows to the footer height. With a 1000 px view and a 200 px
        // footer, y goes from 1000 to 800 and the padding from 0 to 200.
        if (footerContainer.getVisibility() == View.INVISIBLE) {
            ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(footerContainer, "y", getView().
                    getHeight() - footerContainer.getHeight()).setDuration(300);

            footerContainer.setY(getView().getHeight());
            footerContainer.setVisibility(View.VISIBLE);

            final ValueAnimator mapEdgeAnimator = ValueAnimator.ofInt(0, footerContainer.getHeight());
            mapEdgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    googleMap.setPadding(0,0,0,
                            Integer.parseInt(animation.getAnimatedValue().toString()));
                }
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300).play(moveAnimator).with(mapEdgeAnimator);
            animatorSet.start();

        }
    }

    private void hideFooter() {
        // The reverse of showFooter. The footer ends INVISIBLE rather than GONE, which keeps it
        // laid out with a known height and is the state showFooter checks for.
        if (footerContainer.getVisibility() == View.VISIBLE) {
            ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(footerContainer, "y", getView().
                    getHeight() + footerContainer.getHeight());
            moveAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    footerContainer.setVisibility(View.INVISIBLE);
                }
            });

            final ValueAnimator mapEdgeAnimator = ValueAnimator.ofInt(footerContainer.getHeight(), 0);

            mapEdgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    googleMap.setPadding(0,0,0,
                            Integer.parseInt(animation.getAnimatedValue().toString()));
                }
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300).play(moveAnimator).with(mapEdgeAnimator);
            animatorSet.start();

        }
    }

    /**
     * Stores the tag for onCreateLoader, restarts the venue loader when a formatter exists, and
     * shows the tag's text, or the list title for null, on the tag button.
     */
    private void setCurrentTag(GOTagManager.Tag currentTag) {
        this.currentTag = currentTag;
        if (tagFormatter != null) {
            tagFormatter.setCurrentTag(this.currentTag);
            getLoaderManager().restartLoader(LoaderId.LOADER_ID_MAPS_V2, null, this);
        }
        if(tagFilterButton != null){
            tagFilterButton.setText(currentTag != null ? currentTag.getText() : filterList.getTitle());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The filter picker returns an updated list; its current item becomes the tag.
        if (requestCode == GOFilterPickerFragment.REQUEST_CODE_FILTER_SELECTOR
                && data != null) {
            this.filterList = (GOFilterList) data.getSerializableExtra("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST");
            setCurrentTag((GOTagManager.Tag)this.filterList.getCurrentItem());
        } else if (requestCode == FriendsFinderPickerFragment.REQUEST_CODE_FRIENDS_FILTER_SELECTOR
                && data != null) {
            // The friends picker returns visibility, the chosen friend, the friend list and
            // whether sharing changed; these are applied in that order.
            setFriendsVisible(data.getBooleanExtra("args_should_to_hide_friends", false));
            selectedFriend = (Friend) data.getSerializableExtra("args_selected_friend");
            friends = (List<Friend>)data.getSerializableExtra("args_friends_list");
            onFriendSelected(selectedFriend);
            onSharePositionChanged(data.getBooleanExtra("args_pos_share_changed", false));
        }
    }

    /**
     * Clears the friend selection and the footer, then sets every friend marker's visibility. When
     * showing, it fits the camera to the friends, unless the list is empty or holds one friend
     * with no name.
     */
    public void setFriendsVisible(Boolean visible) {
        friendsVisible = visible;
        if (selectedFriendMarker != null) {
            selectedFriendMarker.setSelected(false);
            selectedFriend = null;
        }
        hideFooter();
        if (friendMarkerMap != null) {
            for (FriendMarker friendMarker : friendMarkerMap.values()) {
                friendMarker.getMarker().setVisible(visible);
            }
        }
        if (visible && friendsBoundsBuilder != null && friends != null && friends.size() != 0
                && (friends.size() != 1 || friends.get(0).getName() != null)) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(friendsBoundsBuilder.build(), 100));
        }

    }

    public void onFriendSelected(final Friend friend) {
        // Moves the camera to the friend's marker, showing it even when friends are hidden. It
        // clicks the marker once the map has loaded, checking again that the marker still exists.
        // setOnMapLoadedCallback keeps only the latest callback.
        if(friend != null && googleMap != null){
            googleMap.animateCamera(
                    CameraUpdateFactory.newLatLng(
                            friendMarkerMap.get(friend.getMarkerId()).getMarker()
                                    .getPosition()));
            if (!friendsVisible) {
                friendMarkerMap.get(friend.getMarkerId()).getMarker().setVisible(true);
            }
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    if (friendMarkerMap.get(friend.getMarkerId()) != null) {
                        onMarkerClick(
                                friendMarkerMap.get(friend.getMarkerId()).getMarker());
                    }
                }
            });
        }
    }

    public void onSharePositionChanged(Boolean isShared) {
        // Turning sharing off removes every friend marker; turning it on is only reported to
        // metrics.
        if (isShared == false) {
            if (friendMarkerMap != null) {
                for (FriendMarker friendMarker : friendMarkerMap.values()) {
                    friendMarker.getMarker().remove();
                }
                friendMarkerMap.clear();
            }
        } else {
            GOMetricsManager.from(getContext()).sendEvent("feature_friends_finder",
                    "activate_sharing", "popup", null);
        }
        hideFooter();
    }

    /**
     * Opens the tag picker modally with the list; the no-colour flag is the inverse of
     * getDisplayItemColor. The result comes back to onActivityResult under
     * REQUEST_CODE_FILTER_SELECTOR.
     */
    private void openFilterPicker(GOFilterList filterList) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST", filterList);
        arguments.putBoolean("com.allevan.android.goevent.goframework.args.ARGS_NO_COLOR_VIEW", !filterList.getDisplayItemColor());

        Intent i = FeatureHelper.createModalFragmentActivity(
                getContext(),
                GOFilterPickerFragment.class,
                arguments);
        i.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
        startActivityForResult(i, GOFilterPickerFragment.REQUEST_CODE_FILTER_SELECTOR);
    }

    /**
     * Sends the friends list and the current visibility; onActivityResult reads the args_ keys of
     * the reply.
     */
    private void openFriendsPicker() {

        Bundle arguments = new Bundle();
        arguments.putSerializable("args_friends_list", (Serializable)friends);
        arguments.putBoolean("args_friends_visible", friendsVisible);

        Intent i = FeatureHelper.createModalFragmentActivity(
                getContext(),
                FriendsFinderPickerFragment.class,
                arguments);
        i.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
        startActivityForResult(i, FriendsFinderPickerFragment.REQUEST_CODE_FRIENDS_FILTER_SELECTOR);
    }

    @Override
    public boolean onSearchRequested() {
        // The full venue set is searched, not only the filtered one, so venues hidden by a tag can
        // be found; restoreSearchResult then clears the tag. Friend and personal markers are
        // added, plus the map id when there is a map.
        Bundle appData = new Bundle();
        appData.putInt("com.allevan.android.goevent.extra.SEARCH_TYPE", 1284);
        ArrayList<SearchableVenue> venues = new ArrayList<>();
        if (mFullMarkerMap != null) {
            for (GOMarker marker : mFullMarkerMap.values()) {
                venues.add(new SearchableVenue(marker));
            }
        }
        if (friendMarkerMap != null) {
            for (FriendMarker marker : friendMarkerMap.values()) {
                venues.add(new SearchableVenue(marker));
            }
        }
        if (mPersonalMarkerMap != null) {
            for (GOPersonalMarker marker : mPersonalMarkerMap.values()) {
                venues.add(new SearchableVenue(marker));
            }
        }
        if (map != null) {
            appData.putInt("com.allevan.android.goevent.extra.MAP_ID", map.getId());
        }
        appData.putSerializable("com.allevan.android.goevent.extra.MAP_VENUES", venues);
        getActivity().startSearch(null, false, appData, false);
        return true;
    }
}
