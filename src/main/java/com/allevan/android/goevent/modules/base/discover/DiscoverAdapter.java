/*
 * Binds a list of Model rows to a RecyclerView: day headers, a festival header, content cells and
 * ad banners. Each model's type number is used as the view type, which typeToLayout and
 * prepareViewHolder turn into a layout and a styled holder, and onBindViewHolder then fills that
 * holder from the model. Content cells can carry a play button. The button's click handler, the
 * binding code and the audio manager's status all read and update playingCellIndex, which records
 * the row whose audio was started. Taps are passed to the host through CellClickListener and
 * PlayButtonClickListener, and ad views are reported to metrics after a short delay.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.modules.base.audio.AudioUtils;
import com.allevan.android.goevent.modules.base.discover.holders.DiscoverAdHolder;
import com.allevan.android.goevent.modules.base.discover.holders.DiscoverCellHolder;
import com.allevan.android.goevent.modules.base.discover.holders.DiscoverDailyHeaderHolder;
import com.allevan.android.goevent.modules.base.discover.holders.DiscoverFestivalHeaderHolder;
import com.allevan.android.goevent.modules.base.discover.models.AdModel;
import com.allevan.android.goevent.modules.base.discover.models.CellModel;
import com.allevan.android.goevent.modules.base.discover.models.DailyHeaderModel;
import com.allevan.android.goevent.modules.base.discover.models.FestivalHeaderModel;
import com.allevan.android.goevent.modules.base.discover.models.Model;

import java.util.ArrayList;
import java.util.Locale;

public class DiscoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds: getModelType of each Model returns one of these values. They also serve as view
     * types and as the top bits of the item id.
     */
    public static final int DAILY_HEADER_TYPE = 0;
    public static final int CELL_TYPE = 1;
    public static final int FESTIVAL_HEADER_TYPE = 2;
    public static final int AD_TYPE = 8;
    /**
     * Rows in display order. The position tags set on views by the click handlers are indexes into
     * this list.
     */
    protected ArrayList<Model> models;
    private PlayButtonClickListener playButtonListener;
    private CellClickListener cellListener;
    private Context context;
    /**
     * Position in models of the row whose audio was last started here, or which was bound while
     * playing. It stores a position, not a model.
     */
    private Integer playingCellIndex; // default is null
    /**
     * Event phase. During shows subtitles and on-air status on cells, while any other value,
     * including null, shows colour tags.
     */
    private Constants.GOSchedulePeriod currentPeriod;
    /**
     * Posts the delayed ad-view reports. Only one report is pending at a time.
     */
    private Handler handler;

    public DiscoverAdapter(Context context) {
        this.context = context;
        // Stable ids come from Model.internalId, told apart by the model's kind (see getItemId).
        this.setHasStableIds(true);
        this.models = new ArrayList<Model>();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        // A Handler built this way attaches to the constructing thread's looper, so the delayed
        // reports run on that thread.
        handler = new Handler();
    }

    public void setCellModels(ArrayList<Model> models) {
        // Only swaps the list reference. No change notification is sent here, so the RecyclerView
        // redraws only after it is notified.
        this.models = models;
    }

    /**
     * Rows created or bound before this call see a null period, which is treated like any period
     * other than During.
     */
    public void setCurrentPeriod(Constants.GOSchedulePeriod period) {
        this.currentPeriod = period;
    }

    public void setPlayButtonListener(PlayButtonClickListener listener) {
        this.playButtonListener = listener;
    }

    public void setCellListener(CellClickListener listener) {
        this.cellListener = listener;
    }

    public void unsetPlayingCell() {
        // Only forgets the index. No row is redrawn, and the row keeps its button state.
        this.playingCellIndex = null;
    }

    public void setPlayingCellPlayerButtonState(int state) {
        // Does nothing when no row is being tracked.
        if (playingCellIndex != null) setCellPlayerButtonState(playingCellIndex, state);
    }

    /**
     * Returns null when no row is tracked. Otherwise it casts the tracked row to a CellModel and
     * builds the syncing intent from its audio type and URL.
     */
    @Nullable
    public Intent getIntentForPlayingCell() {
        if (playingCellIndex == null) return null;
        final CellModel model = (CellModel) models.get(playingCellIndex);
        return AudioUtils.getSyncingIntent(this.context, model.audioType, model.audioUrl);
    }

    /**
     * If this cell's audio is the track currently handled by the audio manager, copy the
     * player status into the cell.
     */
    private void syncPlayingCellStatus(CellModel cellModel) {
        final GOAudioManager audioManager = GOAudioManager.from(this.context);
        GOAudioTrackItem currentTrack = audioManager.getCurrentTrack();
        if (currentTrack != null && currentTrack.getExtraURL().equals(cellModel.audioUrl)) {
            cellModel.playerButtonStatus = audioManager.getPlayerStatus();
        }
    }

    /**
     * Rows that are not content cells are ignored. notifyItemChanged rebinds the row, and binding
     * runs syncPlayingCellStatus, so the state set here is replaced by the audio manager's status
     * when this row's URL is the manager's current track.
     */
    private void setCellPlayerButtonState(final int positionInDataSet, final int newState) {
        final Model m = models.get(positionInDataSet);
        if (m != null && m instanceof CellModel) {
            ((CellModel) m).playerButtonStatus = newState;
            this.notifyItemChanged(positionInDataSet);
        }
    }

    /**
     * Both header kinds share one layout. An unknown type throws here, so onCreateViewHolder never
     * reaches the null return of prepareViewHolder.
     */
    protected int typeToLayout(int type) {
        switch (type) {
            case DAILY_HEADER_TYPE:
                return R.layout.discover_header;
            case CELL_TYPE:
                return R.layout.discover_cell;
            case FESTIVAL_HEADER_TYPE:
                return R.layout.discover_header;
            case AD_TYPE:
                return R.layout.banner_ad;
            default:
                throw new RuntimeException("unsupported type");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // With attachToRoot false, the RecyclerView adds the view itself while the parent still
        // supplies the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(typeToLayout(type), parent, false);
        return prepareViewHolder(v, type);
    }

    /**
     * If you add new type of cell in your list, remember to override this method and handle them
     * by reading the type of their cells. Then call super with all the views from the same type.
     */
    protected RecyclerView.ViewHolder prepareViewHolder(View v, int type) {
        switch (type) {
            case DAILY_HEADER_TYPE: {
                DiscoverDailyHeaderHolder holder = new DiscoverDailyHeaderHolder(v);
                // Styling that does not depend on the row is applied here, once per holder, rather
                // than on every bind.
                holder.getText().setTextColor(GOColorManager.from(context).getColor("discover_sectionHeader_text"));
                holder.getText().setBackgroundColor(GOColorManager.from(context).getColor("discover_sectionHeader_background"));
                return holder;
            }
            case FESTIVAL_HEADER_TYPE: {
                DiscoverFestivalHeaderHolder holder = new DiscoverFestivalHeaderHolder(v);
                holder.getForeground().setForeground(GOColorManager.from(context).getStateListColorDrawable("transparent", "autocolor_pressed"));
                return holder;
            }
            case CELL_TYPE: {
                DiscoverCellHolder holder = new DiscoverCellHolder(v);
                holder.getForeground().setForeground(GOColorManager.from(context).getStateListColorDrawable("transparent", "autocolor_pressed"));
                holder.getPlayerButton().setContentDescription(GOTextManager.from(context).getString(101700));
                // The same option also picks the image loader in onBindViewHolder, so overlay and
                // image stay matched.
                if (GOConfigManager.from(context).getBoolean("discover_use_wide_images")) {
                    holder.getOverlay().setImageBitmap(GOImageManager.from(context).getDesignBitmap("detail_header_overlay"));
                } else {
                    holder.getOverlay().setImageBitmap(GOImageManager.from(context).getDesignBitmap("discover_featuredinfo_background"));
                }
                holder.getTitle().setTextColor(GOColorManager.from(context).getColor("overlay_text"));
                holder.getSubtitle().setTextColor(GOColorManager.from(context).getColor("overlay_text"));
                // Binding sets the subtitle's visibility again in both branches, so this only
                // covers the time before the first bind.
                if (currentPeriod != Constants.GOSchedulePeriod.During) {
                    holder.getSubtitle().setVisibility(View.GONE);
                }
                return holder;
            }
            case AD_TYPE: {
                DiscoverAdHolder holder = new DiscoverAdHolder(v);
                holder.getForeground().setForeground(GOColorManager.from(context).getStateListColorDrawable("transparent", "autocolor_pressed"));
                return holder;
            }
        }
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        // The model's type picks the branch. It matches the holder's kind because getItemViewType
        // returns the same value.
        Model model = models.get(position);
        switch (model.getModelType()) {
            case DAILY_HEADER_TYPE: {
                DailyHeaderModel dailyHeaderModel = (DailyHeaderModel) model;
                DiscoverDailyHeaderHolder inflatedHolder = (DiscoverDailyHeaderHolder) h;
                inflatedHolder.getText().setText(dailyHeaderModel.text);
                break;
            }
            case FESTIVAL_HEADER_TYPE: {
                final FestivalHeaderModel festivalHeaderModel = (FestivalHeaderModel) model;
                DiscoverFestivalHeaderHolder inflatedHolder = (DiscoverFestivalHeaderHolder) h;
                // When discover_header_visible is off, the image and the click listener are left
                // as they are.
                if (GOConfigManager.from(this.context).getBoolean("discover_header_visible")) {
                    inflatedHolder.getImage().setImageDrawable(GOImageManager.from(context).getDesignDrawable(festivalHeaderModel.imageName));
                    final String headerLink = getHeaderLink();
                    // A null or empty link sets no new click listener on the header.
                    if (headerLink != null && headerLink.length() > 0) {
                        inflatedHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final Context ctx = v.getContext();
                                try {
                                    // The internal-link helper is tried first, and when it returns
                                    // no intent the link opens as a plain URL. Any failure, such
                                    // as no activity to handle the intent, is logged instead of
                                    // thrown.
                                    Intent i = GOInternalUrlHelper.getIntent(ctx, headerLink);
                                    if (i != null) {
                                        ctx.startActivity(i);
                                    } else {
                                        ctx.startActivity(GOIntentHelper.getUrlIntent(ctx, headerLink));
                                    }
                                    GOMetricsManager.from(v.getContext()).sendEvent("header_discover", "clic", headerLink, null);
                                } catch (Exception e) {
                                    Log.e(DiscoverAdapter.class.getSimpleName(), "Error opening header link", e);
                                }
                            }
                        });
                    }
                }
            }
            break;
            case CELL_TYPE: {
                final CellModel cellModel = (CellModel) model;
                DiscoverCellHolder inflatedHolder = (DiscoverCellHolder) h;

                // Setting images
                if (GOConfigManager.from(this.context).getBoolean("discover_use_wide_images")) {
                    GOImageManager.from(this.context).setDetailViewImage(inflatedHolder.getImage(), cellModel.type, cellModel.id, cellModel.photoSuffix);
                } else {
                    GOImageManager.from(this.context).setDiscoverImage(inflatedHolder.getImage(), cellModel.type, cellModel.id, cellModel.photoSuffix);
                }

                // Setting texts
                inflatedHolder.getTitle().setText(cellModel.title);

                // Setting texts and tags
                if (currentPeriod == Constants.GOSchedulePeriod.During) {
                    // During the event the tag is hidden, and the subtitle is shown only when it
                    // is not empty.
                    inflatedHolder.getTag().setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(cellModel.subtitle)) {
                        inflatedHolder.getSubtitle().setText(cellModel.subtitle);
                        inflatedHolder.getSubtitle().setVisibility(View.VISIBLE);
                    } else {
                        inflatedHolder.getSubtitle().setVisibility(View.GONE);
                    }

                    // While during the event, adding overlays status
                    if (cellModel.onAir == Constants.GOSchedulePeriod.During.getValue()) {
                        inflatedHolder.getOnAirOverlay().setVisibility(View.VISIBLE);
                        inflatedHolder.getOnAirOverlay().setImageDrawable(GOImageManager.from(this.context).getDesignDrawable("discover_featureditem_onairtag"));
                    } else {
                        inflatedHolder.getOnAirOverlay().setVisibility(View.GONE);
                    }

                    // Adding a filter to the image if it has not started yet
                    if (cellModel.onAir == Constants.GOSchedulePeriod.Before.getValue())
                        inflatedHolder.getImage().setColorFilter(0x88000000, PorterDuff.Mode.SRC_ATOP);
                    else
                        inflatedHolder.getImage().setColorFilter(null);
                } else {
                    inflatedHolder.getSubtitle().setVisibility(View.GONE);
                    inflatedHolder.getOnAirOverlay().setVisibility(View.GONE);
                    // The filter is cleared here and in the During branch, so a recycled view
                    // never keeps the darkening of a row bound earlier.
                    inflatedHolder.getImage().setColorFilter(null);
                    // A tagColor of 0 means no tag. INVISIBLE still keeps the tag's space in the
                    // layout, unlike GONE.
                    if (cellModel.tagColor != 0) {
                        inflatedHolder.getTag().setVisibility(View.VISIBLE);
                        inflatedHolder.getTag().setBackgroundColor(cellModel.tagColor);
                    } else {
                        inflatedHolder.getTag().setVisibility(View.INVISIBLE);
                    }
                }

                // Setting the view clicked callback
                inflatedHolder.itemView.setTag(position);
                // The position is read back from the view's tag when the tap happens and looked up
                // in models then, so a recycled view reports its latest row.
                inflatedHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cellListener != null) {
                            final Model m = models.get((Integer) v.getTag());
                            if (m != null && m instanceof CellModel) {
                                cellListener.onCLick((CellModel) m);
                            }
                        }
                    }
                });

                // Managing the player button
                if (cellModel.audioUrl != null && cellModel.audioType != null) {
                    // Only rows that have both an audio URL and an audio type get a visible
                    // button, tagged with the row's position.
                    inflatedHolder.getPlayerButton().setVisibility(View.VISIBLE);
                    inflatedHolder.getPlayerButton().setTag(position);
                    inflatedHolder.getPlayerButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Integer positionClicked = (Integer) v.getTag();
                            // Trace: with nothing tracked, tapping row 3 sets it to loading (2),
                            // tracks 3 and calls onStartNew. Tapping row 3 again sets it to
                            // stopped (0) and calls onToggleCurrent, and 3 stays tracked. Then
                            // tapping row 5 stops row 3, sets row 5 to loading, tracks 5 and calls
                            // onStartNew.
                            if (playingCellIndex != null) {
                                if (playingCellIndex.equals(positionClicked)) {
                                    setCellPlayerButtonState(playingCellIndex, 0);
                                    if (playButtonListener != null)
                                        playButtonListener.onToggleCurrent();
                                } else {
                                    setCellPlayerButtonState(playingCellIndex, 0);
                                    setCellPlayerButtonState(positionClicked, 2);
                                    playingCellIndex = positionClicked;
                                    if (playButtonListener != null)
                                        playButtonListener.onStartNew((CellModel) models.get(playingCellIndex));
                                }
                            } else {
                                setCellPlayerButtonState(positionClicked, 2);
                                playingCellIndex = positionClicked;
                                if (playButtonListener != null)
                                    playButtonListener.onStartNew((CellModel) models.get(playingCellIndex));
                            }
                        }
                    });
                    // Runs before the switch, so the button shows the audio manager's status
                    // whenever the manager's current track has this row's URL.
                    syncPlayingCellStatus(cellModel);
                    // 1: playing, 2: loading, anything else: stopped
                    switch (cellModel.playerButtonStatus) {
                        case 1:
                            inflatedHolder.getPlayerButton().setPlaying(GOAudioManager.from(this.context).isHandlingPause());
                            // A row bound as playing becomes the tracked row, so a tap on another
                            // row stops it first.
                            playingCellIndex = position;
                            break;
                        case 2:
                            inflatedHolder.getPlayerButton().setLoading();
                            break;
                        default:
                            inflatedHolder.getPlayerButton().setStopped();
                            break;
                    }
                } else {
                    // Cant play this artist or cell
                    inflatedHolder.getPlayerButton().setVisibility(View.GONE);
                }
                break;
            }
            case AD_TYPE: {
                final AdModel adModel = (AdModel) model;
                final DiscoverAdHolder inflatedHolder = (DiscoverAdHolder) h;
                // The banner image is set on every bind because holders are reused between ad
                // rows.
                inflatedHolder.getBannerSpace().setImageDrawable(adModel.getAdBanner(this.context));

                final String adLink = adModel.getAdLink();
                final int adId = adModel.getAdId();
                if (!TextUtils.isEmpty(adLink)) {
                    inflatedHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Context ctx = v.getContext();
                            try {
                                Intent i = GOInternalUrlHelper.getIntent(ctx, adLink);
                                if (i != null) {
                                    ctx.startActivity(i);
                                } else {
                                    ctx.startActivity(GOIntentHelper.getUrlIntent(ctx, adLink));
                                }
                                GOMetricsManager.from(v.getContext()).sendEvent("feature_ad", "clic", String.valueOf(adId), null);
                            } catch (Exception e) {
                                Log.e(DiscoverAdapter.class.getSimpleName(), "Error opening ad link", e);
                            }
                        }
                    });
                } else {
                    // Clearing the listener keeps a recycled view from opening the link of an ad
                    // bound earlier.
                    inflatedHolder.itemView.setOnClickListener(null);
                }

                // Sending the ad view after a short delay
                handler.removeCallbacksAndMessages(null);
                // Earlier pending reports were cancelled just above, so when several ads are bound
                // within 600 ms only the last one is reported. An ad with id 12 is sent as view
                // "/ad/12", and Locale.US keeps the formatting fixed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GOMetricsManager.from(context).sendView(String.format(Locale.US, "/ad/%s", String.valueOf(adId)));
                    }
                }, 600);

                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public int getItemViewType(int p) {
        // Returns the model's own type, so models must report only the four types that
        // typeToLayout knows.
        return models.get(p).getModelType();
    }

    @Override
    public long getItemId(int position) {
        // Events, artists and ads are numbered apart (event 1, artist 1 and ad 1 are all 1), so the
        // row's type and the cell's object type go above the id.
        final Model m = models.get(position);
        // Rows that are not content cells use 0 as their object type.
        final int objectType = m instanceof CellModel ? ((CellModel) m).type : 0;
        // Bits 40 and up hold the row type, bits 32 to 39 the object type, and bits 0 to 31 the
        // low 32 bits of internalId, so the object type must stay within 0 to 255. Example: a
        // content cell (1) with object type 2 and internalId 5 gives 1099511627776 + 8589934592 +
        // 5 = 1108101562373.
        return ((long) m.getModelType() << 40) | ((long) objectType << 32) | (m.internalId & 0xffffffffL);
    }

    private String getHeaderLink() {
        // Read from the config on each bind of the festival header, not cached.
        return GOConfigManager.from(context).getString("discover_header_link");
    }

    /**
     * Linking whith the calling Activity / Fragment the local user inputs.
     */
    public interface CellClickListener {
        /**
         * Called with the model of the tapped row, and only for content cells.
         */
        void onCLick(CellModel cellModel);
    }

    public interface PlayButtonClickListener {
        /**
         * Tap on the row already tracked as playing. That row has just been set to stopped.
         */
        void onToggleCurrent();

        /**
         * Tap on a different row, or on any row when none is tracked. The given cell has just been
         * set to loading and is now the tracked row.
         */
        void onStartNew(CellModel cellModel);
    }
}
