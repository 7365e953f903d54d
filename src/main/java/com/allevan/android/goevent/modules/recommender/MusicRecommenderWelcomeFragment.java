/*
 * Runs the music recommender's welcome screen, where the user picks Facebook, favorites or both as
 * sources of artist names and then moves on to the analysis fragment. The recommend button works
 * in two stages by swapping listeners. selectSourcesListener shows the source bubble and switches
 * the button to goListener, and a tap on the background hides the bubble and restores the first
 * stage. While the bubble is up, checkChangeListener keeps the button enabled only when at least
 * one source is checked. With Facebook checked, the go step registers this fragment as a Facebook
 * user listener and waits for its callbacks before analysis starts; otherwise the analysis starts
 * at once with both checkbox states as arguments.
 */
package com.allevan.android.goevent.modules.recommender;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MusicRecommenderWelcomeFragment extends GOFragment implements GOFacebook.FacebookUserListener {

    /**
     * Used by onUserConnected to post the listener removal, so it runs after the current callback
     * has returned.
     */
    private Handler handler = new Handler();

    private View bubbleView;
    private CheckBox facebookCheckBox;
    private CheckBox favoritesCheckBox;
    private Button recommendButton;

    /**
     * This is where we first choose between Facebook, Favorites or both to build a list of artists names
     */
    private View.OnClickListener selectSourcesListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            recommendButton.setOnClickListener(goListener);
            // Unlike the first stage, the go stage needs a source, e.g. no favorites and Facebook
            // unchecked leaves the button disabled.
            recommendButton.setEnabled(favoritesCheckBox.isChecked() || facebookCheckBox.isChecked());
            recommendButton.setText(GOTextManager.from(getContext()).getString(104402));
            bubbleView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.grow_fade_in_center);
            bubbleView.startAnimation(animation);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bubbleView.getLayoutParams();
            // Puts the bubble's bottom edge on the button's top, e.g. button top 900 px and bubble
            // height 300 px give a top margin of 600.
            params.topMargin = recommendButton.getTop() - bubbleView.getHeight();
            // Centers the bubble across the button's width, e.g. a 600 px button and a 400 px
            // bubble give a left margin of 100.
            params.leftMargin = (recommendButton.getWidth() - bubbleView.getWidth()) / 2;
            bubbleView.setLayoutParams(params);

            GOMetricsManager.from(getContext()).sendEvent("feature_musicrecommender", "select_sources_button", null, null);
        }
    };

    /**
     * When the displayed bubble is clicked, we make it disappear
     */
    private View.OnClickListener hideBubbleListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            // Background taps do nothing unless the bubble is showing.
            if(bubbleView.getVisibility() == View.VISIBLE){
                recommendButton.setText(GOTextManager.from(getContext()).getString(104406));
                recommendButton.setOnClickListener(selectSourcesListener);
                // Choosing sources needs no checked box, so the first-stage button is always
                // enabled.
                recommendButton.setEnabled(true);
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_fade_out_center);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hidden only after the shrink animation so it stays visible while it
                        // plays; INVISIBLE keeps its layout size for the next positioning.
                        bubbleView.setVisibility(View.INVISIBLE);
                    }
                });
                bubbleView.startAnimation(animation);
            }
        }
    };

    /**
     * When the favorites or facebook checkboxes are clicked, we enable/disable the "Let's Go" button
     */
    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The flag argument is ignored and both boxes are read, so either change gives the
            // same result.
            recommendButton.setEnabled(favoritesCheckBox.isChecked() || facebookCheckBox.isChecked());
        }
    };

    /**
     * This is pressed when we've built the artists list and want to go to the result screen.
     * In case Facebook is selected, we keep this fragment on screen and open the Facebook session, to
     * start the analysis only when the authentication is made.
     */
    private View.OnClickListener goListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Metrics go out before branching, so a Facebook attempt that later fails is still
            // counted.
            sendMetrics();

            // The Facebook path does not start analysis here; it is left to the listener
            // callbacks.
            if(facebookCheckBox.isChecked()){
                openFacebookSession();
            }
            else {
                startRecommendationAnalysis();
            }
        }
    };

    @Override
    public String getMetricsViewName() {
        return "/musicrecommender/welcome";
    }

    /**
     * Extra pixels added to the widest checkbox label to size the bubble, e.g. a 310 px label
     * gives a 510 px bubble.
     */
    private static int bubblePadding = 200;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the instance, with its fields and listeners, across configuration changes, then
        // writes the used flag under the key from GOUtils; commit() writes synchronously.
        setRetainInstance(true);
        //Remember that the music recommender has been used
        getActivity().getSharedPreferences("goevent", Context.MODE_PRIVATE).edit().
                putBoolean(GOUtils.getMusicRecommenderHasBeenUsed(), true).commit();

        GOTextManager textManager = GOTextManager.from(getContext());
        View layout = inflater.inflate(R.layout.music_recommender_intro, container, false);

        //Set text
        ((TextView)layout.findViewById(R.id.title)).setText(textManager.getString(104400));
        ((TextView)layout.findViewById(R.id.title)).setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));
        ((TextView)layout.findViewById(R.id.body)).setText(textManager.getString(104401));
        ((TextView)layout.findViewById(R.id.body)).setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));
        ((TextView)layout.findViewById(R.id.bubble_title)).setText(textManager.getString(104403));
        ((TextView)layout.findViewById(R.id.bubble_title)).setTextColor(GOColorManager.from(getContext()).getColor("black"));
        recommendButton = layout.findViewById(R.id.btn_mr);
        recommendButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        GCViewUtils.setBackground(recommendButton, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
        recommendButton.setText(textManager.getString(104406));
        // The button starts in the first stage.
        recommendButton.setOnClickListener(selectSourcesListener);

        //Build sources checkboxes
        int maxTextWidth = 0;
        favoritesCheckBox = layout.findViewById(R.id.check_favorites);
        TextView textView = layout.findViewById(R.id.check_favorites_text);
        // With favorites disabled by config, the favorites row is hidden and gets no change
        // listener.
        if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled) {
            textView.setText(textManager.getString(104404));
            // A measure spec of 0 is UNSPECIFIED, giving the label's natural width before layout.
            textView.measure(0, 0);
            maxTextWidth = textView.getMeasuredWidth();
            favoritesCheckBox.setChecked(thereAreFavorites());
            // With no favorites the box is unchecked and disabled, so an empty source can't be
            // chosen; with favorites it is checked and may be unchecked.
            favoritesCheckBox.setEnabled(favoritesCheckBox.isChecked());
            favoritesCheckBox.setOnCheckedChangeListener(checkChangeListener);
        }
        else {
            favoritesCheckBox.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }
        facebookCheckBox = layout.findViewById(R.id.check_facebook);
        textView = layout.findViewById(R.id.check_facebook_text);
        textView.setText(textManager.getString(104405));
        textView.measure(0, 0);
        // Keeps the wider label, e.g. 240 and 310 give 310.
        maxTextWidth = (maxTextWidth < textView.getMeasuredWidth()) ? textView.getMeasuredWidth() : maxTextWidth;
        // Facebook starts checked, so the go button is enabled even when no favorites exist.
        facebookCheckBox.setChecked(true);
        facebookCheckBox.setOnCheckedChangeListener(checkChangeListener);

        bubbleView = layout.findViewById(R.id.bubble_select_mode);
        // Width is set straight on the existing params before the view is attached.
        bubbleView.getLayoutParams().width = maxTextWidth + bubblePadding;
        GCViewUtils.setBackground(bubbleView, GOImageManager.from(getContext()).getDesignDrawable("musicrecommender_bubble_down_android"));
        // Any tap on the background of the screen hides the bubble; the click sound is turned off
        // for these taps.
        layout.setOnClickListener(hideBubbleListener);
        layout.setSoundEffectsEnabled(false);

        return layout;
    }

    private boolean thereAreFavorites(){
        boolean thereAreFavorites;
        // In Show mode favorites are stored as show ids, so the query maps the favorited shows of
        // object type 2 to their artists; other modes read favorite artists directly.
        if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
            //Query to know if the user have some favorite artists
            String query = String.format(Locale.US,
                    "SELECT DISTINCT Artists.title AS Title, Artists._id AS Id FROM Shows, Artists WHERE Shows.object_type = %1$d AND Shows._id IN (%2$s) AND Artists._id = Shows.object_id ORDER BY Artists.sort_order",
                    Integer.valueOf(2), MusicRecommenderUtils.csvFromSet(GOFavoriteManager.from(getContext()).getShows()));
            Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(getContext()).getDatabase(), query);
            int count = 0;
            // A null cursor leaves the count at 0, so the result is false.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // An empty result fails moveToFirst and keeps the count at 0.
                    count = cursor.getCount();
                }
                cursor.close();
            }
            thereAreFavorites = count > 0;
        }
        else {
            thereAreFavorites = GOFavoriteManager.from(getContext()).getArtists().size() > 0;
        }
        return thereAreFavorites;
    }

    /**
     * Label lists the checked sources, e.g. "facebook,favorite" for both, or an empty string for
     * none.
     */
    protected void sendMetrics() {
        List<String> data = new ArrayList<>();
        if (facebookCheckBox.isChecked()) {
            data.add("facebook");
        }
        // Favorites are only reported when the feature is enabled.
        if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled) {
            if (favoritesCheckBox.isChecked()) {
                data.add("favorite");
            }
        }

        GOMetricsManager.from(getContext()).sendEvent("feature_musicrecommender", "go_button", TextUtils.join(",", data), null);
    }

    private void startRecommendationAnalysis(){
        // This can run from a Facebook callback after the fragment is detached, so there is
        // nothing to replace then.
        if (getActivity() != null) {
            Bundle arguments = new Bundle();
            arguments.putBoolean("com.allevan.android.goevent.extra.USE_FAVORITES", favoritesCheckBox.isChecked());
            arguments.putBoolean("com.allevan.android.goevent.extra.USE_FACEBOOK", facebookCheckBox.isChecked());
            
            // The host type decides the cast: GCOneFragmentActivity when modal, MainMobileActivity
            // otherwise; both swap in the analysis fragment with the two source flags.
            if(isFragmentInModal()) {
                ((GCOneFragmentActivity)getActivity()).replaceFragment(MusicRecommenderAnalysisFragment.class, arguments);
            }
            else {
                ((MainMobileActivity)getActivity()).replaceFragment(MusicRecommenderAnalysisFragment.class, arguments);
            }
        }
    }

    private void openFacebookSession(){
        // GOFacebook reports back through the onUser* methods below.
        GOFacebook.from(getActivity()).registerUserListener(getActivity(), this);
    }

    @Override
    public void onUserConnected(Context context) {
        final GOFacebook facebook = GOFacebook.from(context);
        // Removal is posted rather than done inline, so the listener is not removed while
        // GOFacebook is still calling it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                facebook.unregisterUserListener(MusicRecommenderWelcomeFragment.this);
            }
        });
    
        // Connection state is read through this fragment's context, not the callback's.
        if(GOFacebook.from(getContext()).isConnected()){
            //If already connected then start analysis
            startRecommendationAnalysis();
        }
        else {
            // The session task only handles a closed session, with the error toast; the other
            // outcomes do nothing here.
            facebook.execute(getActivity(), new GOFacebook.FacebookSessionTask(facebook) {
                @Override
                public void sessionOpened(Context context) {}

                @Override
                public void sessionClosed(Context context) {
                    connectionFailed(context);
                }

                @Override
                public void permissionsDenied(Context context) {}

                @Override
                public void permissionsEnsured(Context context) {}
            });
        }
    }

    private void connectionFailed(Context context) {
        // Short error toast tagged "ERROR_DEFAULT", built from text ids 50707 and 132.
        GCToastUtils.showShortToast(context, GOTextManager.from(context).getUSString(50707, GOTextManager.from(context).getString(132)), "ERROR_DEFAULT");
    }

    @Override
    public void onUserDisconnected(Context context) {
        // Unlike onUserConnected, the listener is removed at once.
        GOFacebook.from(context).unregisterUserListener(this);
        connectionFailed(context);
    }

    @Override
    public void onUserNotConnected(Context context) {
        // Skipped when detached, since the session task needs the activity.
        if(getActivity() != null){
            GOFacebook facebook = GOFacebook.from(context);
            facebook.execute(getActivity(), new GOFacebook.FacebookSessionTask(facebook) {
                @Override
                public void sessionOpened(Context context) {}

                @Override
                public void sessionClosed(Context context) {
                    connectionFailed(context);
                }

                @Override
                public void permissionsEnsured(Context context) {}

                @Override
                public void permissionsDenied(Context context) {}

            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the login result to GOFacebook only when hosted modally in
        // GCOneFragmentActivity.
        if (isFragmentInModal() && getActivity() instanceof GCOneFragmentActivity) {
            GOFacebook.from(getContext()).onActivityResult(requestCode, resultCode, data);
        }
        if(GOFacebook.from(getContext()).isConnected()){
            // Handle fb result if we're connected
            CallbackManager callbackManager = CallbackManager.Factory.create();
            // When already connected, a newly created CallbackManager also gets the result.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
