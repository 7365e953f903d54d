/*
 * Builds a side menu with three parts: a user zone that shows Facebook login state and a favorites
 * count, sponsor and settings buttons, and a two-page ViewPager (favorites and notifications)
 * driven by a hand-built tab bar. Local broadcasts update the favorites count text and tell each
 * sub-fragment to refresh after an OTA event. The access-token tracker and the GOFacebook user
 * listener start a cached Graph "me" request, and its onSuccess/onFailure callbacks switch the
 * zone between logged-in and logged-out views. Receivers and the tracker live from onCreate to
 * onDestroy, while the Facebook user listener lives from onCreateView to onDestroyView.
 */
package com.allevan.android.goevent.root.mobile;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.Utility;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCSingleClickListener;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.view.AspectRatioImageView;
import com.allevan.android.goevent.gcframework.widget.segmented.GCSegmentedViewItem;
import com.allevan.android.goevent.goframework.GOBackground;
import com.allevan.android.goevent.goframework.GOBaseActivity;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.metrics.GOMetricsComponent;
import com.allevan.android.goevent.goframework.metrics.GOMetricsNameProvider;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.modules.base.settings.SettingsActivity;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as its own pager page listener, as the callback for the Graph "me" request
 * (onSuccess/onFailure), and as the GOFacebook user listener.
 */
public class RightMenuFragment extends Fragment implements ViewPager.OnPageChangeListener,
        Utility.GraphMeRequestWithCacheCallback, GOFacebook.FacebookUserListener {

    /**
     * Read in onCreate to choose mLoaderId, and also set to true in the arguments that the adapter
     * gives the favorites sub-fragment.
     */
    public static final String EXTRA_IS_RIGHT_MENU = "com.allevan.android.goevent.extras.EXTRA_IS_RIGHT_MENU";
    /**
     * Read from this fragment's arguments in RightMenuPagerAdapter.getItem to pick which favorites
     * fragment class to build.
     */
    public static final String EXTRA_IS_SHOW_MODE = "com.allevan.android.goevent.extras.EXTRA_IS_SHOW_MODE";

    /**
     * Set in onCreate to 22 when the right-menu argument is true, otherwise 23.
     */
    protected int mLoaderId;
    protected boolean mIsRightMenu;
    protected Handler mHandler = new Handler();
    private View rootView;
    private ViewPager pager;
    private String cachedText;
    /**
     * Stays true until setActiveFragment first runs, so onOpen forces the favorites tab only on
     * the first open.
     */
    private Boolean firstTabPending = true;
    private TextView favoritesCountView;
    private TextView userNameView;
    private ImageView userImage;
    private ImageView userImageOverlay;
    private View facebookLoginLayout;
    private View userInfoTextsLayout;
    /**
     * Maps a tab position to its button; the key is also the button's view id, which the click
     * handler uses as the page index.
     */
    private SparseArray<GCSegmentedViewItem> tabButtons = new SparseArray<>();
    private BroadcastReceiver favoritesCountReceiver;
    private BroadcastReceiver otaReceiver;
    private RightMenuPagerAdapter pagerAdapter;
    private GOMetricsComponent metricsComponent;
    private AccessTokenTracker accessTokenTracker;
    private FragmentActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached so the receivers, listeners and click handlers can reach the host activity.
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments are treated the same as a false flag.
        if (getArguments() != null &&
                getArguments().getBoolean(EXTRA_IS_RIGHT_MENU, false)) {
            mIsRightMenu = true;
            mLoaderId = 22;
        } else {
            mIsRightMenu = false;
            mLoaderId = 23;
        }

        cachedText = null;

        favoritesCountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra is shown as a count of 0.
                int count = intent.getIntExtra("com.allevan.android.goevent.extras.BROADCAST_FAV_COUNT_KEY", 0);
                String description = GOTextManager.from(activity)
                        .getStringQuantity(100500, count, count);
                //highlight the count
                String stringCount = String.valueOf(count);
                // Bolds every occurrence of the number; for count 3 and the text "3 favorites",
                // the result is "<b>3</b> favorites".
                if (description.contains(stringCount)) {
                    description = description.replace(stringCount, String.format(Locale.US, "<b>%s</b>", stringCount));
                }
                // Html.fromHtml turns the inserted b tags into bold spans.
                favoritesCountView.setText(Html.fromHtml(description));
            }
        };

        // A local broadcast stays inside the app process; this registration is undone in
        // onDestroy.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(favoritesCountReceiver,
                        new IntentFilter("com.allevan.android.goevent.extras.BROADCAST_FAV_COUNT"));

        otaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Walks both pages; getFragment returns null for a page whose fragment has not
                // been instantiated yet, and that page is skipped.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    GORightMenuSubFragment fragment = (GORightMenuSubFragment) pagerAdapter.getFragment(i);
                    if (fragment != null) {
                        fragment.refreshAfterOTA();
                    }
                }
            }
        };

        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(otaReceiver,
                        new IntentFilter("com.allevan.android.goevent.gcframework.action.OTA"));

        // Only a non-null new token starts a profile request, so a token being cleared does
        // nothing here.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                if (currentAccessToken != null) {
                    // The result comes back to onSuccess or onFailure on this fragment.
                    Utility.getGraphMeRequestWithCacheAsync(currentAccessToken.getToken(), RightMenuFragment.this);
                }
            }
        };

        // Tracking continues until stopTracking in onDestroy.
        accessTokenTracker.startTracking();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.right_menu, null);

        // The language code selects the localized drawable keys for the sponsor image and the
        // Facebook button.
        String language = GOLocaleManager.from(getActivity()).getLanguageStringCode();

        //background
        Drawable background = GOImageManager.from(getActivity())
                .getDesignDrawable("rightmenu_userinfozone_background");

        View userInfoLayout = rootView.findViewById(R.id.userinfo_layout);

        userInfoLayout.setBackgroundDrawable(background);
        // Forces the user zone to the toolbar height, whatever the layout declares.
        userInfoLayout.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen
                .toolbar_height);


        //sponsor
        String sponsorImageKey = String.format(Locale.US, "rightmenu_sponsor_button_%s",
                language);
        AutoColorDrawable sponsorImage = GOImageManager.from(getContext())
                .getDesignAutocoloredDrawable(sponsorImageKey);
        // The sponsor view is set up only when a drawable exists for the current language.
        if (sponsorImage != null) {
            AspectRatioImageView sponsor = rootView.findViewById(R.id.sponsor);
            sponsor.setImageDrawable(sponsorImage);
            sponsor.setContentDescription(GOTextManager.from(activity).getString(100517));
            // String 100516 holds the sponsor link, which sponsorClickListener reads again; an
            // empty value leaves the image shown but not clickable.
            if (TextUtils.isEmpty(GOTextManager.from(activity).getString(100516))) {
                sponsor.setClickable(false);
            } else {
                sponsor.setOnClickListener(sponsorClickListener);
            }
        }

        String cashlessProvider = GOConfigManager.from(activity)
                .getString("cashless_provider_info");

        pager = rootView.findViewById(R.id.pager);

        // Page changes reach onPageSelected, which sends view metrics and notifies the
        // sub-fragment.
        pager.addOnPageChangeListener(this);

        metricsComponent = new GOMetricsComponent(getContext());
        // The child fragment manager ties the page fragments to this fragment's lifecycle; the
        // same metrics component is used in onPageSelected.
        pagerAdapter = new RightMenuPagerAdapter(getChildFragmentManager(), metricsComponent);
        pager.setAdapter(pagerAdapter);

        GOBackground.setBackground(pager, getContext());

        //Tabs
        LinearLayout tabBar = rootView.findViewById(R.id.tabbar);
        // Zero width with weight 1 gives the two tab buttons equal halves of the bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        params.gravity = Gravity.CENTER;
        // Both buttons must exist before any call to updateTabSelection, which reads keys 0 and 1.
        tabBar.addView(getTabBarButton(0), params);
        tabBar.addView(getTabBarButton(1), params);

        //Facebook login button
        userImage = rootView.findViewById(R.id.user_image);
        userImageOverlay = rootView.findViewById(R.id.user_image_overlay);
        userImageOverlay.setImageDrawable(GOImageManager.from(activity)
                .getDesignDrawable("rightmenu_userinfozone_userimageborder"));


        userInfoTextsLayout = rootView.findViewById(R.id.userinfo_texts_layout);
        userNameView = userInfoTextsLayout.findViewById(R.id.user_name);
        userNameView.setTextColor(GOColorManager.from(getContext())
                .getColor("rightMenu_userInfoZone_text"));
        favoritesCountView = userInfoTextsLayout.findViewById(R.id.user_favorites);
        favoritesCountView.setTextColor(GOColorManager.from(getContext())
                .getColor("rightMenu_userInfoZone_text"));

        facebookLoginLayout = rootView.findViewById(R.id.facebook_login_layout);
        ImageView facebookLoginButton = facebookLoginLayout.findViewById(R.id.facebook_login_button);
        String buttonKey = String.format(Locale.US, "rightmenu_userinfozone_button_facebooklogin_%s",
                language);
        facebookLoginButton.setImageDrawable(GOImageManager.from(getContext())
                .getDesignAutocoloredDrawable(buttonKey));
        facebookLoginButton.setContentDescription(GOTextManager.from(activity).getString(100518));
        // Starts the login flow, which switches the zone to the logged-in layout right away.
        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginFacebook();
            }
        });

        //Settings button
        ImageView settings = rootView.findViewById(R.id.settings);
        settings.setImageDrawable(new AutoColorDrawableAutoPressed(getContext(),
                "rightmenu_userinfozone_button_settings",
                "menubar_global"));
        settings.setOnClickListener(settingsClickListener);
        settings.setContentDescription(GOTextManager.from(activity).getString(100513));

        // Paired with the unregister call in onDestroyView.
        GOFacebook.from(activity).registerUserListener(activity, this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        GOFacebook.from(activity).unregisterUserListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the two registrations and the tracker started in onCreate.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(favoritesCountReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(otaReceiver);
        accessTokenTracker.stopTracking();
    }

    /**
     * Shows the logged-in views before the session result is known; later onUserNotConnected or
     * onFailure switch back to the login button if no user ends up connected.
     */
    public void loginFacebook() {
        userImage.setVisibility(View.VISIBLE);
        userInfoTextsLayout.setVisibility(View.VISIBLE);
        userImageOverlay.setVisibility(View.VISIBLE);
        facebookLoginLayout.setVisibility(View.GONE);

        GOFacebook fb = GOFacebook.from(activity);
        fb.execute(activity, new GOFacebook.FacebookSessionTask(fb) {

            @Override
            public void sessionOpened(Context context) {
            }

            @Override
            public void permissionsEnsured(Context context) {
            }

            @Override
            public void sessionClosed(Context context) {
                // Only a closed session gives feedback, a toast tagged ERROR_DEFAULT; the other
                // session outcomes leave the UI as it is.
                GCToastUtils.showShortToast(context,
                        GOTextManager.from(context).getUSString(50707,
                                GOTextManager.from(context).getString(132)),
                        "ERROR_DEFAULT");
            }

            @Override
            public void permissionsDenied(Context context) {
            }
        });
    }

    @Override
    public void onUserConnected(Context context) {
        // Reads the current token directly, so a user reported as connected must already have a
        // current access token.
        Utility.getGraphMeRequestWithCacheAsync(AccessToken.getCurrentAccessToken().getToken(), this);
    }

    @Override
    public void onUserDisconnected(Context context) {
        onUserNotConnected(context);
    }

    @Override
    public void onUserNotConnected(Context context) {
        // Returns the zone to the logged-out state, clearing image, name and favorites text so
        // stale user data is not shown.
        userImage.setVisibility(View.GONE);
        userImage.setImageDrawable(null);
        userInfoTextsLayout.setVisibility(View.GONE);
        userNameView.setText(null);
        favoritesCountView.setText(null);
        userImageOverlay.setVisibility(View.GONE);
        facebookLoginLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Callback for when the first complex favorite is added in favorites
     */
    public void onFirstComplexFavoriteAdded() {
        // Switches to the favorites page first so the list being animated is on screen.
        setActiveFragment(0);

        LayoutAnimationController controller = new LayoutAnimationController(AnimationUtils
                .loadAnimation(activity, R.anim.fade_in));

        // getView is null once the view is destroyed, and then the animation and dialog are
        // skipped.
        if (getView() != null) {
            final ListView favoritesList = getView().findViewById(R.id.fav_list);
            favoritesList.setLayoutAnimation(controller);
            favoritesList.setLayoutAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the listener and animation after the first run stops later
                    // relayouts of the list from fading in again.
                    favoritesList.setLayoutAnimationListener(null);
                    favoritesList.setLayoutAnimation(null);

                    // The dialog appears only when alerts are on and the alert lead time is above
                    // zero.
                    if (GOAlertManager.from(getContext()).areAlertsEnabled() &&
                            GOAlertManager.from(getContext()).getAlertTimeBefore() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(buildAlertMessage()).setPositiveButton(GOTextManager.from(activity).getString(100), null);
                        builder.create().show();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
    }

    /**
     * Requires the host activity to be a GOBaseActivity; otherwise the cast throws.
     */
    public Object getGoeventService(String tag) {
        return ((GOBaseActivity) activity).getGoeventService(tag);
    }

    /**
     * Callback for when the menu is opened
     */
    public void onOpen() {
        // Each opening of the menu asks the account manager, if present, to update.
        GOAccountManager accountManager = (GOAccountManager) getGoeventService("account");
        if (accountManager != null) {
            accountManager.update(true);
        }

        // Only the first open resets to the favorites tab; after that the last chosen tab is kept.
        if (firstTabPending)
            setActiveFragment(0);
    }

    /**
     * Callback for when the menu is closed
     */
    public void onClosed() {}

    /**
     * Builds the String that it going to be displayed when an alert is added after an complex
     * favorite is added to favorites.
     *
     * @return The alert message that fits best to user settings
     */
    private String buildAlertMessage() {
        GOTextManager textManager = GOTextManager.from(activity);
        String message;
        long alertTimeBefore = GOAlertManager.from(activity).getAlertTimeBefore();

        // A lead time of -1 uses fixed text 51804; any other value is turned into a readable time
        // string and formatted into text 100514.
        if (alertTimeBefore == -1) {
            message = textManager.getString(51804);
        } else {
            String time = GOAlertManager.getStringAlertTimeBefore(activity, GOAlertManager.from(activity)
                    .getAlertTimeBefore());
            String baseMessage = textManager.getString(100514);
            // Text 100514 is used as a format pattern, so it must hold exactly one placeholder
            // that accepts the time string.
            message = String.format(Locale.US, baseMessage, time);
        }
        return message;
    }

    /**
     * Clears the first-tab flag even when the pager does not exist yet, in which case no page
     * change happens.
     */
    public void setActiveFragment(int position) {
        firstTabPending = false;
        if (pager != null && pagerAdapter != null) {
            pager.setCurrentItem(position, false);
            updateTabSelection(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Null when the selected page has not been instantiated, and then no metric is sent.
        GORightMenuSubFragment menuFragment = (GORightMenuSubFragment) pagerAdapter.getFragment(position);
        if (menuFragment != null) {
            // Each page fragment must implement GOMetricsNameProvider, or the cast fails.
            metricsComponent.sendViewMetric((GOMetricsNameProvider) menuFragment);
            menuFragment.onPageChanged();
        }
    }

    @Override
    public void onSuccess(JSONObject data) {
        // Shows the logged-in layout, which also undoes a logged-out state after a later login.
        userImage.setVisibility(View.VISIBLE);
        userInfoTextsLayout.setVisibility(View.VISIBLE);
        userImageOverlay.setVisibility(View.VISIBLE);
        facebookLoginLayout.setVisibility(View.GONE);

        //displays the image and name
        Profile profile = Profile.getCurrentProfile();
        // Without a current profile the name view keeps its previous text.
        if (profile != null) {
            userNameView.setText(profile.getName());
        }

        //load the user image
        GOFacebook.loadFacebookUserImage(userImage);
    }

    @Override
    public void onFailure(FacebookException exc) {
        // A failed request changes the UI only when no user is connected; a failure while
        // connected leaves it as it is.
        if (!GOFacebook.from(getContext()).isConnected()) {
            onUserNotConnected(getContext());
        }
    }

    /**
     * Position 0 yields the selected favorites tab and 1 the unselected notifications tab; any
     * other position gets neither text nor a selection state but is still registered.
     */
    public GCSegmentedViewItem getTabBarButton(int position) {

        GCSegmentedViewItem button = new GCSegmentedViewItem(getContext());

        if (position == 0) {
            String favoritesTabString = GOTextManager.from(getContext()).getString(100501);
            button.setText(favoritesTabString);
            button.setContentDescription(favoritesTabString);
            button.setSelected(true);
        } else if (position == 1) {
            String notificationTabString = GOTextManager.from(getContext()).getString(106801);
            button.setText(notificationTabString);
            button.setContentDescription(notificationTabString);
            button.setSelected(false);
        }

        ColorStateList colorStateList = GOColorManager.from(getContext()).getColorStateList("barcontainer_text");
        button.setTextColor(colorStateList);

        // The id doubles as the page index for the click handler below and for updateTabSelection.
        button.setId(position);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(v.getId(), false);
                updateTabSelection(v.getId());
            }
        });

        button.setGravity(Gravity.CENTER);
        // The pixel size is converted back to scale-independent pixels, which setTextSize expects.
        final float textSize = getResources().getDimensionPixelSize(R.dimen.text_small_alt)
                / getResources().getDisplayMetrics().scaledDensity;
        // For example, 24 px at a scaled density of 2.0 gives a size of 12.
        button.setTextSize(textSize);

        // Registering the button lets updateTabSelection change its selected state later.
        tabButtons.put(position, button);

        return button;
    }

    /**
     * Clears both tabs, then selects one; selectedId must be 0 or 1, because any other key returns
     * null from the array.
     */
    private void updateTabSelection(int selectedId) {
        tabButtons.get(0).setSelected(false);
        tabButtons.get(1).setSelected(false);
        tabButtons.get(selectedId).setSelected(true);
    }

    /**
     * Keeps its own position-to-fragment map because FragmentPagerAdapter may reuse fragments
     * already held by the fragment manager without calling getItem.
     */
    public class RightMenuPagerAdapter extends FragmentPagerAdapter {
        public static final int FAVORITES_TAB = 0;
        public static final int NOTIFICATIONS_TAB = 1;
        private GOMetricsComponent metricsComponent;
        private SparseArray fragmentsByPosition = new SparseArray(2);

        public RightMenuPagerAdapter(FragmentManager fragmentManager, GOMetricsComponent metricsComponent) {
            super(fragmentManager);
            this.metricsComponent = metricsComponent;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class returns either a reused or a new fragment, so recording it here
            // covers both paths for getFragment.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentsByPosition.append(position, fragment);
            metricsComponent.actAsMetricsNameProvider((GOMetricsNameProvider) fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            GORightMenuSubFragment fragment;
            Bundle bundle = new Bundle();
            if (position == FAVORITES_TAB) {
                // Reads the outer fragment's arguments; show mode selects the retro-compatible
                // favorites fragment.
                if (getArguments().getBoolean(EXTRA_IS_SHOW_MODE, false)) {
                    fragment = new GOFavoritesRetroCompatibleFragment();
                } else {
                    fragment = new GOFavoritesFragment();
                }
                // Only the favorites page receives the right-menu flag; the notifications page
                // gets an empty bundle.
                bundle.putBoolean(EXTRA_IS_RIGHT_MENU, true);
            } else if (position == NOTIFICATIONS_TAB) {
                fragment = new GONotificationsListFragment();
            } else {
                // Positions outside the two tabs produce no fragment; getCount keeps the pager to
                // 0 and 1.
                return null;
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The metrics provider and cache entry are removed before the base class detaches the
            // fragment.
            metricsComponent.removeMetricsProvider((GOMetricsNameProvider) fragmentsByPosition.get(position));
            fragmentsByPosition.delete(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getFragment(int position) {
            return (Fragment) fragmentsByPosition.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at two pages to match the two tab buttons.
            return 2;
        }

    }

    private GCSingleClickListener sponsorClickListener = new GCSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            String url = GOTextManager.from(activity).getString(100516);
            try { // Search for the associated activity
                // Internal links open only when a helper can resolve them; every other link goes
                // to a generic URL intent.
                if (url.startsWith("internal://")) {
                    if (GOInternalUrlHelper.isAvailable(getContext(), url)) {
                        activity.startActivity(GOInternalUrlHelper.getIntent(getContext(), url));
                    }
                } else {
                    activity.startActivity(GOIntentHelper.getUrlIntent(getContext(), url));
                }
                // The click metric is sent even when an internal link was unavailable and nothing
                // opened.
                GOMetricsManager.from(v.getContext()).sendEvent("sponsor_right_menu", "clic", null, null);

            } catch (Exception e) {
                Log.e(LeftMenuFragment.class.getSimpleName(), "Error opening sponsor link", e);
            }

        }

    };

    private GCSingleClickListener settingsClickListener = new GCSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            Intent intent = new Intent(activity, SettingsActivity.class);
            // The extra asks SettingsActivity to present itself as a modal screen.
            intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
            startActivity(intent);
        }
    };
}
