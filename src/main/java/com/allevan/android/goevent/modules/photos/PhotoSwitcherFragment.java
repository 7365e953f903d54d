/*
 * Shows an album's photos in a full-screen ViewPager fed by a CursorLoader over the album's photo
 * URI, ordered by sort_order. Each page view is recycled and rebound, and its image loads
 * asynchronously into a target that switches a StatefulView between loading, image and error
 * states. An overlay shows the current photo's title, author and date. The overlay hides itself 5
 * seconds after it appears and toggles on tap. The page to show comes from the arguments or from
 * saved state and is applied once the loader delivers data. Each page change refreshes the overlay
 * and sends a metrics view.
 */
package com.allevan.android.goevent.modules.photos;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.LoaderId;
import com.allevan.android.goevent.goframework.provider.MultimediaContract;
import com.allevan.android.goevent.goframework.widget.adapter.GOCursorAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class PhotoSwitcherFragment extends GOFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String EXTRA_ALBUM_ID = "com.allevan.android.goevent.extra.EXTRA_ALBUM_ID";
    public static final String EXTRA_ALBUM_GOEVENT_ID = "com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID";
    public static final String EXTRA_PHOTO_POSITION = "com.allevan.android.goevent.extra.EXTRA_PHOTO_POSITION";
    public static final String EXTRA_PHOTO_ID = "com.allevan.android.goevent.extra.PHOTO_ID";
    public static final String EXTRA_PHOTO_GOEVENT_ID = "com.allevan.android.goevent.extra.PHOTO_GOEVENT_ID";

    private ViewPager viewPager;

    /**
     * Main-thread handler used only to schedule the overlay's auto-hide.
     */
    private final Handler handler = new Handler();

    private PhotoPagerAdapter adapter;

    private View infoContainer;
    private TextView titleView;
    private TextView subtitleView;
    private TextView subtitle2View;

    /**
     * Page to show once the cursor arrives: the EXTRA_PHOTO_POSITION argument on first creation,
     * or the saved pager index after recreation.
     */
    private int position = 0;

    private ArrayList<WeakReference<ImageView>> imageViews = new ArrayList<>();

    /**
     * Flips the overlay rather than forcing it hidden, so it must only run while the overlay is
     * visible; toggleInfo posts it only when showing.
     */
    private Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            toggleInfo();
        }
    };

    private View.OnClickListener toggleInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Removing the pending hide first stops it from firing after a manual toggle and
            // showing the overlay again.
            handler.removeCallbacks(hideInfoRunnable);
            toggleInfo();
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffset1) {

        }

        @Override
        public void onPageSelected(int position) {
            // Skips the update when the fragment is detached, since the metrics call and date
            // formatting need a context.
            if(getActivity() != null) {
                Cursor cursor = adapter.getCursorAdapter().getCursor();
                // The pager adapter moves the same cursor in instantiateItem, so it is
                // repositioned here before reading. The indexes follow PhotoColumns.projection: 4
                // is title, 6 is author, 5 is the SQLite datetime and 1 is goevent_id.
                cursor.moveToPosition(position);
                titleView.setText(cursor.getString(4));
                subtitleView.setText(cursor.getString(6));
                subtitle2View.setText(
                        GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.EEEdMMMM, GCSQLiteUtils.datetimeFromSQLiteDate(cursor.getString(5)))
                );

                GOMetricsManager.from(getActivity()).sendView(String.format(Locale.US, "/media/album/%s/photo/%s",
                                getArguments().getString(EXTRA_ALBUM_GOEVENT_ID),
                                cursor.getInt(1)));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.photo_pager_view, container, false);

        infoContainer = root.findViewById(R.id.info_container);
        titleView = infoContainer.findViewById(R.id.title);
        subtitleView = infoContainer.findViewById(R.id.subtitle);
        subtitle2View = infoContainer.findViewById(R.id.subtitle2);
        // The overlay starts visible; this schedules the first auto-hide.
        handler.postDelayed(hideInfoRunnable, 5000L);

        viewPager = root.findViewById(R.id.paged_view);
        viewPager.setOnPageChangeListener(pageChangeListener);

        // The saved pager index takes precedence over the argument, so rotation keeps the current
        // photo.
        position = savedInstanceState == null ? getArguments().getInt(EXTRA_PHOTO_POSITION, 0) : savedInstanceState.getInt("com.allevan.android.goevent.bundle.POSITION");

        // Adding the album id to the base loader id gives each album its own loader in the
        // activity's LoaderManager; a missing album id yields the base id minus one.
        getActivity().getLoaderManager().initLoader(getArguments().getInt(EXTRA_ALBUM_ID, -1) + LoaderId.LOADER_ID_PHOTO_SWITCHER, Bundle.EMPTY, this);

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // viewPager is null if the view was never created, and then nothing is saved.
        if (viewPager != null)
            outState.putInt("com.allevan.android.goevent.bundle.POSITION", viewPager.getCurrentItem());
    }

    /**
     * visible is the target state: true when the overlay is currently GONE. The fade is chosen to
     * match, and a new auto-hide is scheduled only when showing.
     */
    private void toggleInfo() {
        if (getActivity() != null) {
            final boolean visible = infoContainer.getVisibility() == View.GONE;
            infoContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), visible ? android.R.anim.fade_in : android.R.anim.fade_out));
            infoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

            if (visible)
                handler.postDelayed(hideInfoRunnable, 5000L);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // sort_order is the document order written by PhotosHandler, so pages appear in feed
        // order.
        return new CursorLoader(
                getActivity(),
                MultimediaContract.Photos.buildPhotosForAlbumUri(getArguments().getInt(EXTRA_ALBUM_ID, -1)),
                PhotoColumns.projection, null, null,
                "sort_order ASC"
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A new adapter is built for every delivered cursor, which resets the recycled view pool.
        adapter = new PhotoPagerAdapter(new PhotoCursorAdapter(cursor));
        viewPager.setAdapter(adapter);
        // If the pager already sits on the target page, such as position 0 right after setAdapter,
        // onPageSelected will not fire, so the overlay and metrics are filled here. For position
        // 3, setCurrentItem(3) below triggers onPageSelected, which does the same work.
        if (viewPager.getCurrentItem() == position && cursor.moveToPosition(position)) {
            titleView.setText(cursor.getString(4));
            subtitleView.setText(cursor.getString(6));
            subtitle2View.setText(
                    GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.EEEdMMMM, GCSQLiteUtils.datetimeFromSQLiteDate(cursor.getString(5)))
            );

            GOMetricsManager.from(getActivity()).sendView(String.format(Locale.US, "/media/album/%s/photo/%s", getArguments().getString(EXTRA_ALBUM_GOEVENT_ID), cursor.getInt(1)));
        } else {
            cursor.moveToPosition(position);
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the page index is reset; the adapter built from the old cursor stays attached.
        viewPager.setCurrentItem(0);
    }

    @Override
    public String getMetricsViewName() {
        // A fixed name, since per-photo views are sent explicitly from onPageSelected and
        // onLoadFinished.
        return "NO_ANALYTICS";
    }

    /**
     * The column order is relied on by the numeric getString and getInt calls throughout this
     * fragment, so reordering it changes what they read.
     */
    private interface PhotoColumns {
        String[] projection = new String[]{
                "_id",
                "goevent_id",       //1
                "thumbnail_url",    //2
                "image_url",        //3
                "title",            //4
                "datetime",         //5
                "author",           //6
        };
    }

    /**
     * Wraps the cursor adapter for paging and pools destroyed page views for reuse in later
     * instantiateItem calls.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        private PhotoCursorAdapter cursorAdapter;

        private ArrayList<View> recycledViews = new ArrayList<>();

        public PhotoPagerAdapter(PhotoCursorAdapter cursorAdapter) {
            this.cursorAdapter = cursorAdapter;
        }

        @Override
        public int getCount() {
            return cursorAdapter.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // newView and bindView read the cursor's current row, so it is moved to the page's row
            // first.
            cursorAdapter.getCursor().moveToPosition(position);
            View view;
            if (recycledViews.isEmpty()) {
                view =  cursorAdapter.newView(getActivity(), cursorAdapter.getCursor(), container);
            } else {
                // A pooled view still shows its old image until bindView below resets it to the
                // loading state.
                view = recycledViews.remove(0);
            }
            cursorAdapter.bindView(view, getActivity(), cursorAdapter.getCursor());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The removed view goes back into the pool instead of being discarded.
            View v = (View) object;
            container.removeView(v);
            recycledViews.add(v);
        }

        public PhotoCursorAdapter getCursorAdapter() {
            return cursorAdapter;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Used only as a view factory and binder by PhotoPagerAdapter, with rows selected by its
     * cursor moves.
     */
    private class PhotoCursorAdapter extends GOCursorAdapter {

        public PhotoCursorAdapter(Cursor cursor) {
            super(PhotoSwitcherFragment.this.getActivity(), cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View root = getActivity().getLayoutInflater().inflate(R.layout.photo_pager_view_item, parent, false);
            final PhotoViewHolder vh = new PhotoViewHolder();
            vh.imageView = root.findViewById(R.id.photo);

            GOTextManager texts = GOTextManager.from(getActivity());
            vh.statefulView = root.findViewById(com.allevan.summertime.R.id.stateful_view);
            vh.statefulView.setLoadingText(texts.getString(110));
            vh.statefulView.setErrorTitle(texts.getString(112));
            vh.statefulView.setErrorSubtitle(texts.getString(50702));

            // The holder is stored in the tag so bindView can reach the image view and
            // StatefulView without another lookup.
            root.setTag(vh);
            return root;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Each bind first shows the loading state and hides the image, then starts a new load
            // for the cursor's current row.
            final PhotoViewHolder vh = (PhotoViewHolder) view.getTag();
            //Loading
            vh.statefulView.setState(StatefulView.STATE_LOADING);
            vh.statefulView.getProgressLabel().getTextView().setTextColor(Color.WHITE);
            vh.imageView.setVisibility(View.INVISIBLE);
            // The options menu is rebuilt on each load-state change: here, on success and on
            // failure.
            FragmentActivity activity = PhotoSwitcherFragment.this.getActivity();
            if(activity != null) {
                activity.invalidateOptionsMenu();
            }


            // A raw SimpleTarget whose onResourceReady casts the resource to Bitmap, so the image
            // manager must deliver a Bitmap for this load.
            SimpleTarget target = new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, @Nullable Transition transition) {
                    showBitmap((Bitmap) resource, transition);
                }

                public void showBitmap(Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    //Image
                    vh.statefulView.setState(StatefulView.STATE_NONE);
                    vh.imageView.setVisibility(View.VISIBLE);
                    vh.imageView.setImageBitmap(bitmap);
                    if (getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                    }
                }

                // Shows the error titles in white and keeps the image hidden.
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    //Error
                    vh.statefulView.setState(StatefulView.STATE_ERROR);
                    vh.statefulView.getEmptyErrorView().getTitleView().setTextColor(Color.WHITE);
                    vh.statefulView.getEmptyErrorView().getSubtitleView().setTextColor(Color.WHITE);
                    vh.imageView.setVisibility(View.INVISIBLE);
                    if (getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                    }
                }
            };
            // Column 3 is image_url, the full-size image rather than the thumbnail.
            GOImageManager.from(PhotoSwitcherFragment.this.getContext()).setImageWithTarget(cursor.getString(3), target);

            // Tapping anywhere on the page toggles the info overlay.
            view.findViewById(R.id.container).setOnClickListener(toggleInfoListener);
        }
    }

    private class PhotoViewHolder {
        public ImageView imageView;
        public StatefulView statefulView;
    }
}
