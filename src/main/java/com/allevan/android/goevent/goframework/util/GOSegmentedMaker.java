package com.allevan.android.goevent.goframework.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.widget.segmented.GCSegmentedView;
import com.allevan.android.goevent.goframework.GOFragment;

/**
 * Makes a "segmented" screen: several fragments that share one bar of segments (titles) at their
 * top, the selected one shown below it.
 *
 * The segments travel in the fragment arguments: each segment's fragment gets the titles, the
 * classes, the per-segment arguments and its own index, and GOFragment.inflate injects the bar
 * into its view. Tapping another segment replaces the fragment, in the same container, by the
 * fragment of that segment.
 */
public class GOSegmentedMaker {

    /**
     * Inside argsForSegment, these keys are written after a segment's own arguments, so they win
     * if the names clash.
     */
    private static final String ARGS_SEGMENT_TITLES = "com.allevan.android.goevent.segmented.ARGS_SEGMENT_TITLES";
    private static final String ARGS_SEGMENT_CLASSES = "com.allevan.android.goevent.segmented.ARGS_SEGMENT_CLASSES";
    private static final String ARGS_SEGMENT_ARGS = "com.allevan.android.goevent.segmented.ARGS_SEGMENT_ARGS";
    private static final String ARGS_SEGMENT_INDEX = "com.allevan.android.goevent.segmented.ARGS_SEGMENT_INDEX";

    private GOSegmentedMaker() {
    }

    /**
     * The intent of the first segment's fragment, which shows the bar of all the segments.
     *
     * @param titles          the segment titles
     * @param fragmentClasses the fragment class of each segment, in the order of the titles
     * @param segmentArgs     the arguments of each segment's fragment, in the same order; null, or
     *                        a null entry, for none
     */
    @SuppressWarnings("unchecked")
    public static FeatureHelper.FragmentIntent createSegmentedFragment(String[] titles, Class[] fragmentClasses, Bundle[] segmentArgs) {
        // Stores names rather than classes so the bundle holds only strings, and showSegment loads
        // them back with Class.forName. There must be at least as many classes as titles, since
        // any title's index is used to pick a class.
        String[] classNames = new String[fragmentClasses.length];
        for (int i = 0; i < fragmentClasses.length; i++) {
            classNames[i] = fragmentClasses[i].getName();
        }

        Bundle args = new Bundle();
        args.putStringArray(ARGS_SEGMENT_TITLES, titles);
        args.putStringArray(ARGS_SEGMENT_CLASSES, classNames);
        if (segmentArgs != null) {
            args.putParcelableArray(ARGS_SEGMENT_ARGS, segmentArgs);
        }

        // The first segment opens first, so fragmentClasses can't be empty.
        return new FeatureHelper.FragmentIntent(fragmentClasses[0], argsForSegment(args, 0));
    }

    /**
     * True when these are the arguments of a segment's fragment.
     */
    public static boolean isSegmentedFragment(Bundle args) {
        // Titles and classes are both required; the index and the per-segment arguments are
        // optional.
        return args != null && args.containsKey(ARGS_SEGMENT_TITLES) && args.containsKey(ARGS_SEGMENT_CLASSES);
    }

    /**
     * The bar of segments for the fragment with these arguments, its own segment selected; a tap
     * on another segment shows that segment's fragment in place of this one.
     */
    public static GCSegmentedView createSegmentedView(final FragmentActivity activity, final Bundle args) {
        final String[] titles = args.getStringArray(ARGS_SEGMENT_TITLES);
        // A missing index means the first segment.
        final int selectedIndex = args.getInt(ARGS_SEGMENT_INDEX, 0);

        final GCSegmentedView segmentedView = new GCSegmentedView(activity);
        segmentedView.setOnItemSelectedListener(new GCSegmentedView.OnSegmentSelectedListener() {
            @Override
            public void createSegments(GCSegmentedView view) {
                for (int i = 0; i < titles.length; i++) {
                    // A null title shows as an empty segment.
                    String title = (titles[i] != null) ? titles[i] : "";
                    // The segment id is its index, and onSegmentSelected relies on that.
                    view.addItem(title, i, title).setSelected(i == selectedIndex);
                }
            }

            @Override
            public void onSegmentSelected(View view, int id) {
                // A tap on the shown segment does nothing, and ids outside the titles are ignored.
                if (id != selectedIndex && id >= 0 && id < titles.length) {
                    showSegment(activity, segmentedView, args, id);
                }
            }
        });
        return segmentedView;
    }

    @SuppressWarnings("unchecked")
    private static void showSegment(FragmentActivity activity, GCSegmentedView segmentedView, Bundle args, int index) {
        // The bar sits in the fragment's root view, whose parent is the fragment's container.
        ViewParent fragmentRoot = segmentedView.getParent();
        ViewParent container = (fragmentRoot != null) ? fragmentRoot.getParent() : null;
        // If the bar is not attached yet, or the container has no id, the screen is left as it is,
        // because findFragmentById needs that id.
        if (!(container instanceof ViewGroup) || ((ViewGroup) container).getId() == View.NO_ID) {
            return;
        }
        int containerId = ((ViewGroup) container).getId();

        Fragment current = activity.getSupportFragmentManager().findFragmentById(containerId);
        // Only a GOFragment can replace itself with the next segment.
        if (!(current instanceof GOFragment)) {
            return;
        }

        try {
            Class<? extends GOFragment> fragmentClass = (Class<? extends GOFragment>) Class.forName(args.getStringArray(ARGS_SEGMENT_CLASSES)[index]);
            ((GOFragment) current).replaceFragment(fragmentClass, argsForSegment(args, index), containerId);
        } catch (ClassNotFoundException e) {
            // Names come from classes of the app, so this only happens after a rename.
        }
    }

    /**
     * The arguments of one segment's fragment: its own arguments, if any, plus the segments.
     */
    private static Bundle argsForSegment(Bundle segmentedArgs, int index) {
        // A fresh bundle for each segment, so one segment's own arguments never carry into
        // another.
        Bundle args = new Bundle();
        android.os.Parcelable[] segmentArgs = segmentedArgs.getParcelableArray(ARGS_SEGMENT_ARGS);
        // segmentArgs may be shorter than the titles; a missing entry means no arguments.
        if (segmentArgs != null && index < segmentArgs.length && segmentArgs[index] != null) {
            args.putAll((Bundle) segmentArgs[index]);
        }
        args.putStringArray(ARGS_SEGMENT_TITLES, segmentedArgs.getStringArray(ARGS_SEGMENT_TITLES));
        args.putStringArray(ARGS_SEGMENT_CLASSES, segmentedArgs.getStringArray(ARGS_SEGMENT_CLASSES));
        if (segmentArgs != null) {
            // All segments' arguments are passed on, so the next switch can still read them.
            args.putParcelableArray(ARGS_SEGMENT_ARGS, segmentArgs);
        }
        // Written last, so the segment's own arguments can't override the index.
        args.putInt(ARGS_SEGMENT_INDEX, index);
        return args;
    }
}
