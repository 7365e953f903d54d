/*
 * Runs the mobile home screen: one content container whose feature fragments are replaced or
 * stacked, a left drawer menu and an optional right favourites drawer, a menu bar with what's-on
 * and audio-player buttons, and a set of popups. onCreate restores or creates the retained State,
 * builds the drawers, streaming popup, popups and menu bar, then loads the current home feature
 * unless the fragment manager is restoring its own fragments. Each onResume hands the intent to
 * the State and advances it, and onAllStateProcessed ends that sequence by opening the left menu
 * or activating the current fragment. Local and system broadcasts for content updates, audio
 * playback status and the streaming popup drive later UI refreshes. currentFragmentRef and
 * fragmentTransitionPending are shared by the load, push and replace methods and by the back-stack
 * and drawer listeners to decide which fragment gets onFragmentActive.
 */
package com.allevan.android.goevent.root.mobile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.derivation.OnBoardingConfig;
import com.allevan.android.goevent.derivation.journey.FanJourneyManager;
import com.allevan.android.goevent.gcframework.GCFragment;
import com.allevan.android.goevent.gcframework.GCFragmentActivity;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCBundleUtils;
import com.allevan.android.goevent.gcframework.util.GCDecorViewHack;
import com.allevan.android.goevent.gcframework.view.animation.SimpleAnimationListener;
import com.allevan.android.goevent.gcframework.widget.GCPopupDisplayHelper;
import com.allevan.android.goevent.goframework.GOBaseActivity;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioUtils;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.gcm.GOGCMRegistrationService;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOBeaconManager;
import com.allevan.android.goevent.goframework.manager.GOColocatorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOMobileHomeScreenManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.util.Build;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.base.audio.AudioUtils;
import com.allevan.android.goevent.modules.base.audio.popup.AudioPlayerPopUpFragment;
import com.allevan.android.goevent.modules.base.audio.popup.AudioPlayerPopup;
import com.allevan.android.goevent.modules.base.onboarding.OnboardingActivity;
import com.allevan.android.goevent.modules.base.whatson.WhatsOnFragment;
import com.allevan.android.goevent.modules.base.whatson.WhatsOnPopup;
import com.allevan.android.goevent.root.GOHomeActivity;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.menubar.MenuBar;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Besides being the activity, it is the listener for back-stack changes, drawer events, map
 * changes and left-menu callbacks, and the MenuBarOwner that child fragments use to reach and
 * reset the menu bar.
 */
public class MainMobileActivity extends GCFragmentActivity implements FragmentManager.OnBackStackChangedListener,
		DrawerLayout.DrawerListener, GOBaseActivity, GOMapManager.OnMapChangeListener, GOHomeActivity,
		LeftMenuFragment.OnLeftMenuFeatureSelected, LeftMenuFragment.OnLeftMenuWidthComputedListener, MenuBarOwner {

	private static final String TAG = "MainMobileActivity";
	/**
	 * Set to true in the arguments of every fragment opened from the home feature or the left
	 * menu, so isFeatureFragmentShown only matches fragments carrying it.
	 */
	public static final String EXTRA_OPEN_FROM_LEFTMENU = "com.allevan.android.goevent.OPEN_FROM_LEFTMENU";
	/**
	 * Read in onNewIntent; when true, the home feature, menus and existing popups are rebuilt in
	 * the running activity.
	 */
	public static final String EXTRA_LANGUAGE_CHANGED = "com.allevan.android.goevent.LANGUAGE_CHANGED";

	// Views
	private MenuBar menuBar2;
	/**
	 * Shows leftMenuDrawable while the back stack is empty and leftArrowDrawable otherwise;
	 * updateHomeButtonIcon keeps the image and content description in step.
	 */
	private ImageView leftMenuButton;
	private ImageView whatsOnButton;
	private ImageView audioPlayerButton;
	/**
	 * Created once, added straight to the decor view so it draws above the drawers, and stays GONE
	 * except during the favourite animation.
	 */
	private ImageView favoriteStarButton;
	private DrawerLayout drawerLayout;
	private FrameLayout leftDrawer;
	private LeftMenuFragment leftMenuFragment;
	private AutoColorDrawable leftMenuDrawable;
	private AutoColorDrawable leftArrowDrawable;
	private FrameLayout rightDrawer;
	private RightMenuFragment rightMenuFragment;
	/**
	 * Holds the stub only until initStreamingPopup inflates it; streamingPopupView is the inflated
	 * tree shown and hidden afterwards.
	 */
	private ViewStub streamingPopupStub;
	private View streamingPopupView;
	/**
	 * Non-null once the what's-on popup has a fragment; onNewIntent and updateWhatsOnButton use
	 * this to decide whether to rebuild or refresh it.
	 */
	private WhatsOnFragment whatsOnFragment;
	private AudioPlayerPopUpFragment audioPlayerFragment;

	/**
	 * Holds the popups registered under their view ids; togglePopup, hideVisiblePopup and
	 * isPopupVisible are all keyed by those ids.
	 */
	private GCPopupDisplayHelper popupHelper;

	// Audio
	private GOAudioManager audioManager;
	/**
	 * Swapped onto audioPlayerButton by updateAudioPlayerButton; reloadMenuBarIcons rebuilds both
	 * after an update, and the button keeps its old image until the next status arrives.
	 */
	private Drawable audioIdleDrawable;
	private Drawable audioPlayingDrawable;

	// State
	private State homeState;
	/**
	 * Weak, so the referenced fragment can be collected; every reader calls get() and checks for
	 * null before using it.
	 */
	private WeakReference<GOFragment> currentFragmentRef;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on the
	 * main looper.
	 */
	private Handler handler = new Handler();
	/**
	 * Starts from the favourite mode alone; onCreate may narrow it using the left menu background
	 * width before any menu is built.
	 */
	private boolean rightMenuEnabled = (Constants.FavoriteMode.Disabled != Config_Android.Features.Favorite.MODE);
	/**
	 * Set true by loadFeatureFragment and pushFragment so onBackStackChanged leaves activation to
	 * them; the left button's back action sets it false so the revealed fragment gets activated.
	 */
	private boolean fragmentTransitionPending = false;

	// OTA Broadcast Receiver
	private BroadcastReceiver otaReceiver = new BroadcastReceiver() {
		// Type 0 runs metrics setup and then everything type 1 does; any other type, including a
		// missing extra read as -1, is ignored.
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", -1);
			switch (type) {
			case 0:
                // No break here on purpose: type 0 needs the full refresh of type 1 as well.
                setupMetrics();
                // falls through
            case 1:
                // Rebuilds the drawers, icons, fragments and what's-on button so they pick up the
                // updated content.
                setupMenuFragments();
                reloadMenuBarIcons();
                refreshFragmentsAfterOta();
                updateWhatsOnButton();
                setupCrashlytics();
                // Passing true makes journey monitoring reset rather than start, see
                // handleJourneyMonitoring.
                handleJourneyMonitoring(true);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Registered in onStart and unregistered in onStop, so it only updates the button while the
	 * activity is visible.
	 */
	private final BroadcastReceiver audioStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			// A broadcast without a status reads as -1.
			final int playerStatus = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.STATUS", -1);
			final Bundle args = GOAudioManager.getBackgroundArgs();
			// Statuses 3, 0 and 2 update the button at once; every other status, including -1,
			// goes through the session check below and then returns.
			if (playerStatus != 3
					&& playerStatus != 0
					&& playerStatus != 2) {
				if (args != null) {
					final String audioUrl = args.getString("com.allevan.android.goevent.args.AUDIO_URL");
					final int audioId = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.ID", -1);
					// Only a playback-state change whose id matches the session of the background
					// audio URL and whose status is 1 passes; for example a status-1 broadcast for
					// another audio id leaves the button as it is.
					if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED".equals(action) && audioId == GOAudioUtils.getSessionID(audioUrl) && playerStatus == 1) {
						updateAudioPlayerButton(playerStatus);
					}

				}
				return;
			}

			updateAudioPlayerButton(playerStatus);
		}
	};

	/**
	 * Registered with LocalBroadcastManager in onStart and removed in onStop, so the popup is only
	 * shown while the activity is visible.
	 */
	private final BroadcastReceiver streamingPopupReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.allevan.android.goevent.gcframework.audio.action.STREAMING_QOBUZ_POPUP".equals(action)) {
				showStreamingPopup();
			}
		}
	};

	private View.OnClickListener streamingSponsorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The link target comes from the text manager; initStreamingPopup attaches this
			// listener only when that text is not empty.
			String sponsorUrl = GOTextManager.from(getApplicationContext()).getString(503003);

			// The popup is hidden before navigating, whether or not the link opens.
			streamingPopupView.setVisibility(View.INVISIBLE);
			try {
				// Internal links open only when GOInternalUrlHelper reports them available;
				// anything else is treated as an ordinary URL, and a failure is logged instead of
				// crashing the click.
				if (sponsorUrl.startsWith("internal://")) {
					if (GOInternalUrlHelper.isAvailable(getApplicationContext(), sponsorUrl)) {
						startActivity(GOInternalUrlHelper.getIntent(getApplicationContext(), sponsorUrl));
					}
				} else {
					startActivity(GOIntentHelper.getUrlIntent(getApplicationContext(), sponsorUrl));
				}
			} catch (Exception e) {
				Log.e(MainMobileActivity.class.getSimpleName(), "Error opening streaming qobuz sponsor link", e);
			}
		}
	};

	private View.OnClickListener streamingCloseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is hidden, not removed, so showStreamingPopup can reuse the same view.
			streamingPopupView.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate so every view inflated later uses it.
		setTheme(R.style.GoeventTheme);

		super.onCreate(savedInstanceState);

		// Receive OTA notifications
		LocalBroadcastManager.getInstance(this).registerReceiver(otaReceiver,
				new IntentFilter("com.allevan.android.goevent.gcframework.action.OTA"));

		// Installs the metrics manager's uncaught-exception handler before the rest of the setup
		// runs.
		GOMetricsManager.from(this).setDefaultUncaughtExceptionHandlerToCurrentThread();

		//setup Journey
        handleJourneyMonitoring(false);

		// Setup activity state
		final Object nonConfInstance = getLastNonConfigurationInstance();
		// The retained State may come from either non-configuration slot;
		// onRetainCustomNonConfigurationInstance returns it on configuration changes.
		homeState = nonConfInstance instanceof State ? (State) nonConfInstance : (State) getLastCustomNonConfigurationInstance();
		if (homeState == null) {
			homeState = new State();
		}

		// The retained State had its activity cleared before being kept, so it is pointed at this
		// instance before any state is restored or processed.
		homeState.activity = this;
		homeState.restoreState(savedInstanceState);

		// In screengrab mode the state is forced to 7 and the language follows the OS locale.
		if (Build.isScreengrabMode()) {
			homeState.currentState = 7;
			GOLocaleManager.from(this).setPreferedLanguageToOSLocale();
		}

		// firstStart is false only when the current state is 7.
		homeState.firstStart = homeState.currentState != 7;

		// Update rightMenuEnabled bool from the left menu background width
		Drawable leftMenuBackgroundDrawable = GOImageManager.from(this).getDesignDrawable("leftmenu_background");
		// Counts as a tablet when the background's intrinsic width is below the threshold; for
		// example 300 px against a 400 px threshold gives true, so the right menu stays enabled if
		// favourites are not disabled.
		if (leftMenuBackgroundDrawable != null) {
			boolean isTablet = leftMenuBackgroundDrawable.getIntrinsicWidth() < getResources().getDimensionPixelSize(
					R.dimen.left_menu_full_width_threshold);
			rightMenuEnabled = isTablet && (Constants.FavoriteMode.Disabled != Config_Android.Features.Favorite.MODE);
		}

		// Setup UI
		setContentView(R.layout.main_activity_layout);

		drawerLayout = findViewById(R.id.drawer_layout);
		if (drawerLayout != null) {
			drawerLayout.addDrawerListener(this);
		}

		leftDrawer = findViewById(R.id.left_drawer);
		rightDrawer = findViewById(R.id.right_drawer);

		// Has to run before any method that touches streamingPopupView, since the drawer and menu
		// bar click handlers hide that view.
		initStreamingPopup();

		// Setup menu
		setupMenuFragments();

		// Created before setupMenuBar, showWhatsOnPopup and setupAudioPlayerPopup, which all
		// register or toggle popups through it.
		popupHelper = new GCPopupDisplayHelper((ViewGroup) findViewById(R.id.popup_frame));


		// Setup menu bar

		setupMenuBar();

		if (isDuringFestival()) {
			// During the festival the what's-on popup and its fragment are built now instead of
			// waiting for updateWhatsOnButton.
			whatsOnFragment = this.showWhatsOnPopup();
		}

		this.setupAudioPlayerPopup();

		// Audio manager
		audioManager = (GOAudioManager) getGoeventService("audio");

		// Setup audio player menu bar button
		audioPlayingDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_audioplayer_playing",
				"menubar_global");
		// Both audio drawables must exist before onStart calls updateAudioPlayerButton.
		audioIdleDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_audioplayer_idle",
				"menubar_global");

		// On recreation the fragment manager restores the content fragments itself, so only the
		// home button icon is synced; a fresh start loads the home feature.
		if (null != savedInstanceState) {
			updateHomeButtonIcon();
		} else {

			// Load first fragment

			// Load start screen
			FeatureHelper.FragmentIntent fragmentIntent = null;
			// The home feature depends on the current date, so the same install can open different
			// screens over time.
			String featureIntent = GOMobileHomeScreenManager.from(this).getCurrentHomeFeature(new Date());
			try {
				// Try to find the item if it's a direct fragment feature
				fragmentIntent = FeatureHelper.getFragmentIntentForFeature(getApplicationContext(), featureIntent);
				// Try to find the item if it's a WebView
				if (fragmentIntent == null) {
					// A feature of the form "url/..." is opened as a web fragment using segment 1
					// of the split as the address; for example "url/news" passes "news".
					String[] tempSplit = featureIntent.split("/");
					if ("url".equalsIgnoreCase(tempSplit[0])) {
						fragmentIntent = GOIntentHelper.getUrlFragmentIntent(getApplicationContext(), tempSplit[1], true);
					}
				}

				if (fragmentIntent != null) {
					Class<? extends GOFragment> fragmentClass = fragmentIntent.getFragmentClass();
					// The fragment class needs a public no-argument constructor; if it lacks one
					// the exception is caught below and no first fragment is loaded.
					Constructor<? extends GOFragment> fragmentConstructor = fragmentClass.getConstructor();

					Bundle args = fragmentIntent.args;
					if (args == null) {
						args = new Bundle();
					}
					// Marked as opened from the left menu so a later pick of the same menu entry
					// is seen as already shown.
					args.putBoolean(EXTRA_OPEN_FROM_LEFTMENU, true);

					GOFragment fragment = fragmentConstructor.newInstance();
					fragment.setHasOptionsMenu(true);
					fragment.setArguments(args);

					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					// The weak reference is set before the commit so drawer and OTA callbacks can
					// reach the fragment at once.
					currentFragmentRef = new WeakReference<>(fragment);
					transaction.replace(R.id.fragment, fragment);
					// Allows the commit even if the state was already saved; the first fragment
					// would then be lost on a later restore.
					transaction.commitAllowingStateLoss();
				}
			} catch (Exception e) {
				Log.e(TAG, "Error loading first fragment", e);
			}
		}

		// Register to fragment back stack changes
		getSupportFragmentManager().addOnBackStackChangedListener(this);

		// Listen to map updates
		GOMapManager.from(this).addOnMapChangeListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Runs after super so the State's keys are written into the same bundle restored in
		// onCreate.
		homeState.saveState(savedInstanceState);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// The framework result is ignored; the State is returned instead so the next instance can
		// pick it up in onCreate.
		super.onRetainCustomNonConfigurationInstance();

		// Drops the receiver and activity links so the retained State holds nothing tied to this
		// destroyed instance.
		homeState.receiver.clearReceiver();
		homeState.activity = null;

		return homeState;
	}

	@Override
	protected void onStart() {
		super.onStart();

		final IntentFilter audioIntentFilter = new IntentFilter();
		audioIntentFilter.addAction("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED");
		// Both categories have to be present on the broadcast for it to match this filter.
		audioIntentFilter.addCategory(getPackageName());
		audioIntentFilter.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE");
		this.registerReceiver(audioStatusReceiver, audioIntentFilter);

		final IntentFilter streamingPopupFilter = new IntentFilter();
		streamingPopupFilter.addAction("com.allevan.android.goevent.gcframework.audio.action.STREAMING_QOBUZ_POPUP");
		streamingPopupFilter.addCategory(getPackageName());
		streamingPopupFilter.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(streamingPopupReceiver, streamingPopupFilter);

		// With no audio items the button is hidden and any visible popup is closed, whichever
		// popup that is.
		if (this.hasAudioItems()) {
			final int playerStatus = audioManager.getPlayerStatus();
			this.updateAudioPlayerButton(playerStatus);
		} else {
			this.audioPlayerButton.setVisibility(View.INVISIBLE);
			popupHelper.hideVisiblePopup();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The new intent is handed to the State before it advances, so a changed intent affects
		// the next state.
		homeState.handleIntent(getIntent());
		homeState.processNextState();
		updateWhatsOnButton();

		this.invalidateOptionsMenu();

		// Despite its name this holds the onboarding-finished flag, false until
		// onBoardingIsFinished stores true.
		boolean isFirstStart  = this.getSharedPreferences("goevent", Context.MODE_PRIVATE).getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false);
		// Monitoring, battery alert and permission metrics run when state 7 is reached with
		// onboarding disabled, or once onboarding has finished.
		if((homeState.currentState == 7 && !OnBoardingConfig.isEnabled()) || isFirstStart) {

			// start beacon monitoring
			GOBeaconManager.from(this).checkPermissionToStartMonitoring(this);

			// start colocator if needed
			GOColocatorManager.from(getApplication()).startStopIfNeeded(this);

			// show the low battery alert if needed
			showBatteryAlertIfNeeded(this);

			// send metrics
            sendPermissionMetrics();
        }
	}

	@Override
	protected void onStop() {
		// Undoes exactly the two registrations made in onStart.
		super.onStop();

		// Unregister audio broadcast receiver
		this.unregisterReceiver(audioStatusReceiver);
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(streamingPopupReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the teaser request only advance the State; every other request goes to the
		// top content fragment.
		super.onActivityResult(requestCode, resultCode, data);

		// For Facebook SDK
		GOFacebook.from(this).onActivityResult(requestCode, resultCode, data);

		// Deliver the result to the top fragment
		if (requestCode == GOHomeActivity.TEASER_REQUEST_CODE) {
			// Special case
			homeState.processNextState();
		} else {
			final Fragment fragment = getTopFragment();
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.e("GOMobileMainActivity", "Could not deliver activity result to top fragment");
			}
		}

		// Bluetooth was asked to activate successfully. Relaunch the beacon monitoring
		if (requestCode == GOBeaconManager.REQUEST_CODE_ENABLE_BLUETOOTH && resultCode == RESULT_OK) {
			GOBeaconManager.from(this).startMonitoring();
		}
		if(requestCode == GOBeaconManager.REQUEST_CODE_ENABLE_BLUETOOTH && resultCode != RESULT_OK) {
			Log.w(TAG, "Bluetooth not accessible; Not Monitoring");
		}

		// A result other than RESULT_OK for the onboarding request still marks onboarding
		// finished.
		if(requestCode == OnboardingActivity.REQUEST_ONBOARDING_FINISHED && resultCode != RESULT_OK) {
			onBoardingIsFinished();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stored first so the next onResume, which reads getIntent(), sees this intent.
		setIntent(intent);
		super.onNewIntent(intent);

		// When the intent carries the language change extra, only the home feature and the menus are refreshed
		// instead of restarting the whole process.
		if (intent.getBooleanExtra(EXTRA_LANGUAGE_CHANGED, false)){
			// loadFeatureFragment returns without doing anything when the feature has no fragment
			// intent.
			String featureIntent = GOMobileHomeScreenManager.from(this).getCurrentHomeFeature(new Date());
			FeatureHelper.FragmentIntent fragmentIntent = FeatureHelper.getFragmentIntentForFeature(getApplicationContext(), featureIntent);
			loadFeatureFragment(fragmentIntent);

			//Refresh text
			setupMenuFragments();
			// Only popups that were already built are rebuilt, so the language change does not
			// create new ones.
			if (whatsOnFragment != null) {
				whatsOnFragment = this.showWhatsOnPopup();
			}
			if (audioPlayerFragment != null) {
				setupAudioPlayerPopup();
			}
			invalidateOptionsMenu();
		}
	}

	@Override
	public void onDestroy() {
		// Removes the listeners registered in onCreate so the map manager and broadcast manager
		// keep no link to this activity.
		super.onDestroy();

		// The State may outlive the activity, so its back-link is cleared here as well.
		homeState.activity = null;

		// Stop receiving OTA notifications
		LocalBroadcastManager.getInstance(this).unregisterReceiver(otaReceiver);

		// Stop receiving map update notifications
		GOMapManager.from(this).removeOnMapChangeListener(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// PermissionHelper gets every permission result after the framework has handled it.
		PermissionHelper.with(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

    @Override
    public void startOnboarding() {
		// The outcome is handled in onActivityResult under REQUEST_ONBOARDING_FINISHED.
		startActivityForResult(new Intent(this, OnboardingActivity.class), OnboardingActivity.REQUEST_ONBOARDING_FINISHED);
    }

    /**
     * Called from onCreate, after updates and on language change; each call builds new drawer
     * fragments that replace the previous ones.
     */
    private void setupMenuFragments() {
		// Color the fade of the drawer for cancel
		drawerLayout.setScrimColor(Color.argb(100, 0, 0, 0));

		leftMenuFragment = new LeftMenuFragment();
		leftMenuFragment.setOnWidthComputedListener(this);
		leftMenuFragment.setOnFeatureClickListener(this);
		// State loss is allowed because this can run from a broadcast after the activity state was
		// saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.left_drawer, leftMenuFragment)
				.commitAllowingStateLoss();

		if (rightMenuEnabled) {
			Bundle rightMenuBundle = new Bundle();
			// The right menu receives a flag plus a show-mode flag that is true only when the
			// favourite mode is Show.
			rightMenuBundle.putBoolean("com.allevan.android.goevent.extras.EXTRA_IS_RIGHT_MENU", true);
			if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show){
				rightMenuBundle.putBoolean("com.allevan.android.goevent.extras.EXTRA_IS_SHOW_MODE", true);
			}else{
				rightMenuBundle.putBoolean("com.allevan.android.goevent.extras.EXTRA_IS_SHOW_MODE", false);
			}
			rightMenuFragment = new RightMenuFragment();
			rightMenuFragment.setArguments(rightMenuBundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.right_drawer, rightMenuFragment).commitAllowingStateLoss();
		}
	}

	/**
	 * Works for either drawer, given Gravity.START or Gravity.END.
	 */
	private void toggleDrawer(int gravity) {
		if (drawerLayout.isDrawerOpen(gravity)) {
			drawerLayout.closeDrawer(gravity);
		} else {
			drawerLayout.openDrawer(gravity);
		}
	}
	/**
	 * With an empty back stack the button toggles the left drawer; otherwise it pops one pushed
	 * fragment and closes any popup.
	 */
	private View.OnClickListener onLeftMenuButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				toggleDrawer(Gravity.START);
				leftMenuFragment.onFragmentActive();
			} else {
				// Cleared so onBackStackChanged activates the fragment revealed by the pop.
				fragmentTransitionPending = false;

				getSupportFragmentManager().popBackStack();
				popupHelper.hideVisiblePopup();
			}
			// The streaming popup is hidden on both paths.
			streamingPopupView.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	protected void setupMenuBar() {
		// Without a toolbar in the layout nothing is built, and the menu bar and its buttons stay
		// null.
		if (null == findViewById(R.id.toolbar)) {
			return;
		}
		leftMenuDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_leftmenu",
				"menubar_global");
		leftArrowDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_leftarrow",
				"menubar_global");

		// Menu left button
		leftMenuButton = new ImageView(this);
		leftMenuButton.setImageDrawable(leftMenuDrawable);
		leftMenuButton
				.setOnClickListener(onLeftMenuButtonClickListener);
		leftMenuButton.setContentDescription(GOTextManager.from(this).getString(100100));

		ImageView customRightButton = null;
		// Menu right button
		if (rightMenuEnabled) {
			customRightButton = new ImageView(this);
			customRightButton.setVisibility(View.VISIBLE);
			customRightButton.setImageDrawable(new AutoColorDrawableAutoPressed(this,
					"menubar_button_rightmenu", "menubar_global"));
			customRightButton.setContentDescription(GOTextManager.from(this).getString(100103));
			customRightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleDrawer(Gravity.END);
					streamingPopupView.setVisibility(View.INVISIBLE);
				}
			});

			// Favorite star
			if (favoriteStarButton == null) {
				favoriteStarButton = (ImageView) LayoutInflater.from(this).inflate(R.layout.menubar_favorite_star,
						getDecorViewGroup(), false);
				favoriteStarButton.setImageDrawable(GOImageManager.from(this).getDesignColoredDrawable(
						"menubar_button_rightmenu_star", "menubar_global", "menubar_global"));
				favoriteStarButton.setVisibility(View.GONE);
				((FrameLayout.LayoutParams) favoriteStarButton.getLayoutParams()).topMargin += GCDecorViewHack
						.getStatusBarHeight(this);

				getDecorViewGroup().addView(favoriteStarButton);
			}

		}
		// The whatsOn button has to exist before it is set as the custom left button a few lines
		// on, hence createWhatsOnButton here.
		menuBar2 = new MenuBar(this, leftMenuButton, customRightButton);
		this.createWhatsOnButton();
		audioPlayerButton = new ImageView(this);
		audioPlayerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View buttonFrame = (View) v.getParent();
				// The popup anchor is the parent's right edge minus one and a half button widths;
				// for a right edge of 1080 and width 96 that is 1080 - 96 - 48 = 936.
				popupHelper.togglePopup(R.id.popup_audio_player, (((buttonFrame.getRight() - v.getWidth()) - v.getWidth()/2)));
			}
		});
		audioPlayerButton.setContentDescription(GOTextManager.from(this).getString(100104));
		// The custom slots start with the what's-on and audio buttons; resetMenuBar puts them back
		// after fragments change them.
		menuBar2.setCustomLeftButton(whatsOnButton);
		menuBar2.setCustomRightButton(audioPlayerButton);
		menuBar2.resetCenterView();

	}

	/**
	 * Hides only a visible button, then closes the audio popup if that popup is the one showing.
	 */
	public void hidePlayerButton(){
		if (audioPlayerButton != null && audioPlayerButton.getVisibility() == View.VISIBLE){
			audioPlayerButton.setVisibility(View.INVISIBLE);
		}
		this.hidePlayerPopup();
	}

	public void hidePlayerPopup(){
		// Only closes the visible popup when it is the audio player one, so another open popup
		// stays open.
		if (popupHelper.isPopupVisible(R.id.popup_audio_player))
			popupHelper.hideVisiblePopup();
	}

	/**
	 * The icon and its content description follow the back stack: menu icon when it is empty,
	 * arrow when at least one fragment is pushed.
	 */
	private void updateHomeButtonIcon() {
		// Set back button if a stack is started
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			leftMenuButton.setImageDrawable(leftMenuDrawable);
			leftMenuButton.setContentDescription(GOTextManager.from(this).getString(100100));
		} else {
			leftMenuButton.setImageDrawable(leftArrowDrawable);
			leftMenuButton.setContentDescription(GOTextManager.from(this).getString(100101));
		}
	}

	/**
	 * Design drawables can change with an update, so every menu bar drawable is rebuilt here.
	 */
	private void reloadMenuBarIcons() {

		if (whatsOnButton != null) {
			whatsOnButton.setImageDrawable(new AutoColorDrawableAutoPressed(this, "menubar_button_whatson",
					"menubar_global"));
		}

		leftMenuDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_leftmenu",
				"menubar_global");
		leftArrowDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_leftarrow",
				"menubar_global");
		// Applies the new left drawables at once; the audio drawables are only applied on the next
		// status update.
		updateHomeButtonIcon();

		audioPlayingDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_audioplayer_playing",
				"menubar_global");
		audioIdleDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_audioplayer_idle",
				"menubar_global");
	}

	// CONF
	private boolean isDuringFestival() {
		// Uses the config manager's current period with arguments -1 and 0 and compares it with
		// During.
		return GOConfigManager.from(this).getCurrentPeriod(-1, 0) == Constants.GOSchedulePeriod.During;
	}

	/**
	 * Three cases: show and set up the button when the festival is on, hide it and its popup when
	 * the festival is over, or refresh an open what's-on popup.
	 */
	private void updateWhatsOnButton() {
		// Show what's on during the festival if not yet visible
		final boolean showButton = isDuringFestival();
		if (showButton && (whatsOnButton == null || whatsOnButton.getVisibility() != View.VISIBLE)) {
			// Setup on first use
			if (this.whatsOnFragment == null) {
				// The popup and fragment are built the first time the button is needed.
				this.whatsOnFragment = this.showWhatsOnPopup();
			}

			whatsOnButton.setVisibility(View.VISIBLE);
		} else if (!showButton && whatsOnButton != null && whatsOnButton.getVisibility() == View.VISIBLE) {
			// The popup is closed before the button disappears so it does not stay open with no
			// way to toggle it.
			if (popupHelper.isPopupVisible(R.id.popup_whatson)) {
				popupHelper.hideVisiblePopup();
				streamingPopupView.setVisibility(View.INVISIBLE);
			}

			// Hide if not needed anymore
			whatsOnButton.setVisibility(View.INVISIBLE);
		} else if (whatsOnFragment != null && popupHelper.isPopupVisible(R.id.popup_whatson)) {
			// Refresh the visible what's on popup
			whatsOnFragment.refreshWhatsOn();
		}
	}

	private void setupMetrics() {
		// Run at the OTA receiver's type-0 update, before the menus are refreshed.
		GOMetricsManager.from(this).setupSegmentIO();
	}

	private void createWhatsOnButton() {
		// Does nothing if the button already exists, so setupMenuBar and showWhatsOnPopup can both
		// call it.
		if (this.whatsOnButton == null) {
			this.whatsOnButton = new ImageView(this);
			this.whatsOnButton.setImageDrawable(new AutoColorDrawableAutoPressed(this, "menubar_button_whatson", "menubar_global"));
			this.whatsOnButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is anchored at the button's horizontal centre; for left 24 and
					// width 96 that is 24 + 48 = 72.
					popupHelper.togglePopup(R.id.popup_whatson, v.getLeft() + v.getWidth()/2);
					streamingPopupView.setVisibility(View.INVISIBLE);
				}
			});
			this.whatsOnButton.setContentDescription(GOTextManager.from(this).getString(100102));
		}
	}

	/**
	 * Reuses the popup registered under its id, creating it on the first call, but always pairs it
	 * with a new fragment, which is returned for the caller to keep.
	 */
	private WhatsOnFragment showWhatsOnPopup() {
		if (this.whatsOnButton == null) {
			this.createWhatsOnButton();
		}
		this.whatsOnButton.setVisibility(View.VISIBLE);
		WhatsOnPopup popup = (WhatsOnPopup) popupHelper.getPopup(R.id.popup_whatson);

		if (popup == null) {
			popup = new WhatsOnPopup(this);
			popupHelper.addPopup(popup, R.id.popup_whatson);
		} else {
			popup.refreshFooter();
		}

		WhatsOnFragment fragment = new WhatsOnFragment();
		fragment.setPopup(popup);
		popup.setFragment(fragment, this);

		return fragment;
	}

	/**
	 * Used as parent so inflated overlays get decor layout params and can be added above all
	 * content.
	 */
	private ViewGroup getDecorViewGroup() {
		return (ViewGroup) getWindow().getDecorView();
	}

	private boolean hasAudioItems() {
		return GOAudioManager.hasItems();
	}

	// UI STUFF
	private void updateAudioPlayerButton(final int playerStatus) {
		// Status 0 leaves visibility unchanged; statuses 1 and 2 show the playing image and all
		// others the idle one.
		if (this.audioPlayerButton != null) {
			if (playerStatus != 0) {
				this.audioPlayerButton.setVisibility(View.VISIBLE);
			}

			if (playerStatus == 1
					|| playerStatus == 2) {
				this.audioPlayerButton.setImageDrawable(audioPlayingDrawable);
			} else {
				this.audioPlayerButton.setImageDrawable(audioIdleDrawable);
			}
		}
	}

	private void setupAudioPlayerPopup() {
		// The popup is created once and refreshed after that; the fragment inside is replaced on
		// each call.
		AudioPlayerPopup popup = (AudioPlayerPopup) popupHelper.getPopup(R.id.popup_audio_player);


		if (popup == null) {
			popup = new AudioPlayerPopup(this);
			popupHelper.addPopup(popup, R.id.popup_audio_player);
		} else {
			popup.refreshFooter();
		}
		audioPlayerFragment = new AudioPlayerPopUpFragment();
		// Bundle.EMPTY is a shared, read-only empty bundle, so the fragment must not write into
		// its arguments.
		Bundle args = Bundle.EMPTY;
		audioPlayerFragment.setArguments(args);
		popup.setFragment(audioPlayerFragment, this);
		// A popup that is already open gets the new fragment refreshed straight away.
		if (popupHelper.isPopupVisible(R.id.popup_audio_player)){
			audioPlayerFragment.refreshOnAttach();
		}
	}

	private void showStreamingPopup() {
		streamingPopupView.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs once, from onCreate: ViewStub.inflate replaces the stub in the hierarchy, so a second
	 * call would find no stub.
	 */
	private void initStreamingPopup() {

		streamingPopupStub = findViewById(R.id.streaming_popup_zone);
		streamingPopupStub.setLayoutResource(R.layout.streaming_popup);
		streamingPopupView = streamingPopupStub.inflate();

		ImageView streamingLogo = findViewById(R.id.streaming_popup_logo);
		streamingLogo.setImageDrawable(AudioUtils.getStreamingServiceImageId(getApplicationContext(), GOAudioConstants.AudioType.AudioTypeQobuz));
		// With an empty sponsor link the logo and button are made non-clickable and get no
		// listener.
		if (TextUtils.isEmpty(GOTextManager.from(this).getString(503003))) {
			streamingLogo.setClickable(false);
		} else {
			streamingLogo.setOnClickListener(streamingSponsorClickListener);
		}

		TextView streamingText = findViewById(R.id.streaming_popup_text);
		streamingText.setVisibility(View.VISIBLE);
		streamingText.setText(GOTextManager.from(this).getString(503001));

		Button streamingSponsorButton = findViewById(R.id.streaming_popup_button);
		streamingSponsorButton.setText(GOTextManager.from(this).getString(503002));
		if (TextUtils.isEmpty(GOTextManager.from(this).getString(503003))) {
			streamingSponsorButton.setClickable(false);
		} else {
			streamingSponsorButton.setOnClickListener(streamingSponsorClickListener);
		}

		Button streamingCloseButton = findViewById(R.id.streaming_popup_close_button);
		streamingCloseButton.setText("X");
		streamingCloseButton.setOnClickListener(streamingCloseClickListener);

		// Inflated hidden; only the streaming broadcast makes it visible.
		streamingPopupView.setVisibility(View.INVISIBLE);
	}

	/**
	 * The star animates only when the right menu exists, the call is on the main thread and
	 * neither drawer is open.
	 */
	public void onFavoriteToggledOn() {
		// Animate the star
		if (rightMenuEnabled && Looper.getMainLooper().getThread() == Thread.currentThread()
				&& !drawerLayout.isDrawerOpen(leftDrawer) && !drawerLayout.isDrawerOpen(rightDrawer)) {

			favoriteStarButton.bringToFront();
			favoriteStarButton.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.menu_favorite_star);
			anim.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					favoriteStarButton.setVisibility(View.GONE);
				}
			});
			favoriteStarButton.startAnimation(anim);

			final SharedPreferences goeventPreferences = getSharedPreferences("goevent", MODE_PRIVATE);
			// The right menu opening runs once per install: when alerts are off, or on with a time
			// before above 0, and the first-favourite flag is still false.
			if (((GOAlertManager.from(this).areAlertsEnabled() && GOAlertManager.from(this).getAlertTimeBefore() > 0) || !GOAlertManager.from(this).areAlertsEnabled()) && !goeventPreferences.getBoolean(GOUtils.getFirstFavoriteAnimationPerformed(), false)) {
				// commit writes at once, so a second quick favourite already sees the flag set.
				goeventPreferences.edit().putBoolean(GOUtils.getFirstFavoriteAnimationPerformed(), true).commit();
				onFirstFavoriteAdded();
			}
		}
	}

	public void onFirstFavoriteAdded() {
		// Open the right menu after a star Animation
		int starAnimationDurationInMilli = 1564;
		handler.postDelayed(new Runnable() {
			public void run() {
				// rightMenuFragment is null when the right menu is disabled, so the delayed action
				// then does nothing.
				if (rightMenuFragment != null) {
                    showRightMenu();
                    rightMenuFragment.setActiveFragment(0);
					rightMenuFragment.onFirstComplexFavoriteAdded();
                }
			}
		}, starAnimationDurationInMilli);
	}

	/**
	 * The cast assumes the content container holds only GOFragment instances.
	 */
	private GOFragment getTopFragment() {
		return (GOFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
	}

	/**
	 * Clears the back stack and replaces the content with a new fragment built from the intent,
	 * fading unless the arguments ask for no transition.
	 */
	private void loadFeatureFragment(FeatureHelper.FragmentIntent fragmentIntent) {
		if (fragmentIntent == null) {
			return;
		}

		try {
			// Deactivate current fragment
			GOFragment currentFragment = getTopFragment();
			if (currentFragment != null) {
				currentFragment.onFragmentInactive();
			}
			// Set before the pops so onBackStackChanged leaves activation of the new fragment to
			// this flow.
			fragmentTransitionPending = true;

			// Clear back stack in order to not accumulate fragments that are not visible
			for (int i = getSupportFragmentManager().getBackStackEntryCount(); i > 0; --i) {
				getSupportFragmentManager().popBackStack();
			}

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			Class<? extends GOFragment> fragmentClass = fragmentIntent.getFragmentClass();
			Constructor<? extends GOFragment> fragmentConstructor = fragmentClass.getConstructor();
			Bundle args = fragmentIntent.args;
			GOFragment fragment = fragmentConstructor.newInstance();
			fragment.setHasOptionsMenu(true);
			fragment.setArguments(args);
			currentFragmentRef = new WeakReference<>(fragment);
			// Tagged with the simple class name, while replaceFragment and pushFragment use the
			// full name.
			transaction.replace(R.id.fragment, fragment, fragmentClass.getSimpleName());

			boolean displayAnimation = true;
			if (args != null) {
				displayAnimation = !args.getBoolean(
						"com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION", false);
			}
			if (displayAnimation) {
				transaction.setCustomAnimations(R.animator.fade_in_set, R.animator.fade_out_set);
			}
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			Log.e(TAG, "Error loading feature fragment", e);
		}
	}

	/**
	 * A fragment counts as shown when the top fragment has exactly the intent's class and equal
	 * arguments.
	 */
	@SuppressWarnings("unchecked")
	private boolean isFeatureFragmentShown(final FeatureHelper.FragmentIntent fragmentIntent) {
		final Fragment fragment = getTopFragment();
		if (fragment != null) {
			// Because newInstance is used even for featureDetail we can't use the object type
			// Compare class objects to determine if fragment is shown or not

			return fragment.getClass().equals(fragmentIntent.clzz)
					&& GCBundleUtils.areBundlesEqual(fragmentIntent.args, fragment.getArguments());
		}

		return false;
	}

	private void refreshFragmentsAfterOta() {
		// Walks the back stack from newest to oldest, refreshing each GOFragment found under the
		// entry's name, then refreshes the current fragment.
		for (int i = getSupportFragmentManager().getBackStackEntryCount() - 1; i >= 0; --i) {
			FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(i);
			String name = entry.getName();
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
			if (fragment instanceof GOFragment) {
				((GOFragment) fragment).refreshAtferOTA();
			}
		}

		if (currentFragmentRef != null) {
			GOFragment topFragment = currentFragmentRef.get();
			if (topFragment != null) {
				topFragment.refreshAtferOTA();
			}
		}
	}

	@Override
	public Fragment replaceFragment(Class<? extends GOFragment> fragmentClz, Bundle fragmentArgs) {
		try {

			// Deactivate current fragment
			GOFragment currentFragment = getTopFragment();
			if (currentFragment != null) {
				currentFragment.onFragmentInactive();
			}

			// Create & activate new fragment
			Constructor<? extends GOFragment> fragmentConstructor = fragmentClz.getConstructor();
			GOFragment fragment = fragmentConstructor.newInstance();

			// Unlike feature fragments loaded from the menu, replaced fragments do not add options
			// menu items.
			fragment.setHasOptionsMenu(false);
			fragment.setArguments(fragmentArgs);
			fragment.onFragmentActive();

			// Replace
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			boolean displayAnimation = true;
			if (fragmentArgs != null) {
				displayAnimation = !fragmentArgs.getBoolean(
						"com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION", false);
			}
			if (displayAnimation) {
				transaction.setCustomAnimations(R.animator.fade_in_set, R.animator.fade_out_set);
			}
			currentFragmentRef = new WeakReference<GOFragment>(fragment);
			// Tagged with the full class name.
			transaction.replace(R.id.fragment, fragment, fragmentClz.getName());
			transaction.commitAllowingStateLoss();

			return fragment;
		} catch (Exception e) {
			Log.e(TAG, "Error replacing fragment", e);

			// Cannot add the fragment, abort
			return null;
		}
	}

	@Override
	public View getSplashscreenView() {
		return splashscreenView;
	}

	private View splashscreenView;

	@Override
	public View inflateSplashscreenView() {
		// Inflated against the decor view for its layout params but attached by hand below, padded
		// so content starts under the status bar.
		splashscreenView = getLayoutInflater().inflate(R.layout.go_splashscreen, getDecorViewGroup(), false);
		splashscreenView.setPadding(0, GCDecorViewHack.getStatusBarHeight(this), 0, 0);
		getDecorViewGroup().addView(splashscreenView);
		return splashscreenView;
	}

	private View interstitialAdView;
	@Override
	public View getInterstitialAdView() {
		return interstitialAdView;
	}

	@Override
	public View inflateInterstitialAdView() {
		// Same as the splash screen: added on top of the decor view and padded by the status bar
		// height.
		interstitialAdView = getLayoutInflater().inflate(R.layout.interstitial_ad,getDecorViewGroup(), false);
		interstitialAdView.setPadding(0, GCDecorViewHack.getStatusBarHeight(this), 0, 0);
		getDecorViewGroup().addView(interstitialAdView);
		return interstitialAdView;
	}

	/**
	 * Ends the State sequence: opens the left menu if the config asks for it, otherwise activates
	 * the current fragment, then starts monitoring and sends permission metrics.
	 */
	@Override
	public void onAllStateProcessed() {
		// Load left menu if requested
		if (GOConfigManager.from(this).getBoolean("left_menu_open")) {
			// Continue to show the leftmenu if the config is set
			drawerLayout.openDrawer(Gravity.START);
			// Since the drawer is open, the left menu fragment takes the active role instead of
			// the content fragment.
			leftMenuFragment.activateFragmentIfInactive();
		} else {
			// Update current fragment state
			if (currentFragmentRef != null) {
				GOFragment topFragment = currentFragmentRef.get();
				if (topFragment != null) {
					topFragment.onFragmentActive();
				}
			}
		}

		// start beacon monitoring
        GOBeaconManager.from(this).checkPermissionToStartMonitoring(this);

		// start colocator if needed
        GOColocatorManager.from(getApplication()).startStopIfNeeded(this);

		// send metrics
        sendPermissionMetrics();
    }

	@Override
	public MenuBar getMenuBar() {
		return menuBar2;
	}

	@Override
	public void resetMenuBar() {
		// Hides any center view a fragment set and puts the audio and what's-on buttons back only
		// where they were replaced.
		if(menuBar2.getCenterView() != null)
			menuBar2.getCenterView().setVisibility(View.INVISIBLE);
		if (menuBar2.getCustomRightButton() != audioPlayerButton)
			menuBar2.setCustomRightButton(audioPlayerButton);
		if(menuBar2.getCustomLeftButton() != whatsOnButton)
			menuBar2.setCustomLeftButton(whatsOnButton);
	}

	@Override
	public void onBackStackChanged() {
		// While a load or push is pending, the flow that started it activates the fragment, so
		// only activation is skipped here.
		if (!fragmentTransitionPending) {
			// Update current fragment state
			GOFragment topFragment = getTopFragment();
			currentFragmentRef = new WeakReference<>(topFragment);
			topFragment.onFragmentActive();

		}
		// The icon is updated on every back-stack change, pending or not.
		updateHomeButtonIcon();
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// /!\ Do not implement
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// When opening a drawer
		if (drawerView == leftDrawer) {
			leftMenuFragment.onOpen();
		} else if (drawerView == rightDrawer) {
			rightMenuFragment.onOpen();
		}

		// Update fragment state
		if (currentFragmentRef != null) {
			GCFragment topFragment = getTopFragment();
			if (topFragment != null) {
				topFragment.onFragmentInactive();
			}
		}
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		// When closing a drawer
		if (drawerView == leftDrawer) {
			leftMenuFragment.onClosed();
		} else if (drawerView == rightDrawer) {
			rightMenuFragment.onClosed();
		}

		// Reactivate the current fragment
		if (currentFragmentRef != null) {
			GOFragment topFragment = currentFragmentRef.get();
			if (topFragment != null) {
				topFragment.onFragmentActive();
			}
		}
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		// /!\ Do not implement
	}

	@Override
	public boolean onFastBackgroundDrawingRequested() {
		// Always false, so fast background drawing is never used.
		return false;
	}

	@Override
	public void onLeftMenuWidthComputed(final int width) {
		// Only narrower menus resize the drawer; at or above the threshold the drawer keeps its
		// layout width.
		if (width < getResources().getDimensionPixelSize(R.dimen.left_menu_full_width_threshold)) {
			ViewGroup.LayoutParams params = leftDrawer.getLayoutParams();
			params.width = width;
			leftDrawer.setLayoutParams(params);
		}
	}

	@Override
	public void onLeftMenuFeatureSelected(String identifier) {

		try {
			FeatureHelper.FragmentIntent fragmentIntent = FeatureHelper.getFragmentIntentForFeature(
					getApplicationContext(), identifier);
			if (fragmentIntent == null) {
				Intent intent = FeatureHelper.getIntentForFeature(this, identifier);
				if (intent == null) {
					Log.e(TAG, "Unknown feature: " + identifier);
					return;
				}

				if (intent.hasExtra("com.allevan.android.goevent.extra.REQUEST_CODE")) {
					startActivityForResult(intent, intent.getIntExtra("com.allevan.android.goevent.extra.REQUEST_CODE", 0));
				} else {
					startActivity(intent);
				}
			} else {
				if (fragmentIntent.args == null) {
					fragmentIntent.args = new Bundle();
				}
				// Flagged before the shown check so it compares equal to a fragment opened the
				// same way.
				fragmentIntent.args.putBoolean(EXTRA_OPEN_FROM_LEFTMENU, true);

				// Picking the screen already shown only closes the drawer, so the fragment is not
				// rebuilt and its state is kept.
				if (isFeatureFragmentShown(fragmentIntent)) {
					drawerLayout.closeDrawer(Gravity.START);
				} else {
					loadFeatureFragment(fragmentIntent);
					drawerLayout.closeDrawer(Gravity.START);
					popupHelper.hideVisiblePopup();
					streamingPopupView.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Error loading feature fragment", e);
		}

	}

	/**
	 * Ignored when the right menu was never created.
	 */
	public void setRightMenuActiveSegment(int activeFragment) {
		if (rightMenuFragment != null) {
			rightMenuFragment.setActiveFragment(activeFragment);
		}
	}

	/**
	 * Shows a low-battery dialog during the festival once onboarding is done and the config
	 * enables it, limited to one per delay window.
	 */
	private void showBatteryAlertIfNeeded(final Context context) {
		final String alertTitle = GOTextManager.from(context).getString(110114);
		final String alertContent = GOTextManager.from(context).getString(110115);
		final String negativeBtnText = GOTextManager.from(context).getString(110116);
		final String positiveBtnText = GOTextManager.from(context).getString(110117);
		final boolean isActive = GOConfigManager.from(context).getBoolean("batterycharging_enabled");
		final boolean isDuring = GOConfigManager.from(context).getCurrentPeriod() == Constants.GOSchedulePeriod.During;
		final boolean onboardingFinished = getSharedPreferences("goevent", MODE_PRIVATE).getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false);
		if (onboardingFinished && isActive && isDuring) {
			final long last_date_alert = context.getSharedPreferences("goevent",
					MODE_PRIVATE).getLong(GOUtils.getBatteryLastAlertDate(), -1);
			// The text value is in seconds; "3600" gives 3,600,000 ms between alerts.
			final long delay = Long.parseLong(GOTextManager.from(context).getString(110112)) * 1000;
			final GregorianCalendar calendar = new GregorianCalendar();
			final long now = calendar.getTimeInMillis();
			final int limit = Integer.parseInt(GOTextManager.from(context).getString(110113));

			// A stored -1 means no alert has been shown yet, so the delay check is skipped.
			if (last_date_alert != -1 && now - last_date_alert <= delay) {
				return;
			}

			Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int status = 0;
			if (intent != null) {
				status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			}
			// Unknown status counts as charging, so no alert is shown when the battery state
			// cannot be read.
			boolean isCharging = status == BatteryManager.BATTERY_STATUS_UNKNOWN || status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

			if (!isCharging) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				// The level is scaled to a percentage; level 15 of scale 100 gives 15.0, which
				// rounds to 15 and shows the dialog when the limit is 20.
				float batteryPct = level / (float) scale * 100;
				if (Math.round(batteryPct) <= limit) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(alertContent).setTitle(alertTitle)
							.setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// no more to do
								}
							})
									.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									// The positive button opens the configured link the same way
									// as the streaming sponsor link, then sends a click event.
									final String sponsorUrl = GOConfigManager.from(context).getString("batterycharging_link");

									try {
										if (sponsorUrl.startsWith("internal://")) {
											if (GOInternalUrlHelper.isAvailable(context, sponsorUrl)) {
												context.startActivity(GOInternalUrlHelper.getIntent(context, sponsorUrl));
											}
										} else {
											context.startActivity(GOIntentHelper.getUrlIntent(context, sponsorUrl));
										}
										GOMetricsManager.from(context).sendEvent("battery_pop_up", "clic", null, null);
									} catch (Exception e) {
										Log.e(LeftMenuFragment.class.getSimpleName(), "Error opening sponsor link", e);
									}
								}
							});

					AlertDialog dialog = builder.create();
					dialog.show();
					// The time is stored right after the dialog is shown, starting the next delay
					// window.
					context.getSharedPreferences("goevent",
							MODE_PRIVATE).edit().putLong(GOUtils.getBatteryLastAlertDate(), now).commit();
				}

			}
		}
	}

	/**
	 * Adds the new fragment on top of the current one and records it on the back stack so the left
	 * arrow or back can return to it.
	 */
	public void pushFragment(GOFragment fromFragment, Class<? extends GOFragment> toFragmentClz, Bundle args) {
		try {
			// Create & activate new fragment
			Constructor<? extends GCFragment> fragmentConstructor = toFragmentClz.getConstructor();
			GOFragment fragment = (GOFragment) fragmentConstructor.newInstance();

			fragment.setHasOptionsMenu(false);
			fragment.setArguments(args);
			// The new fragment is activated before the commit and the previous one deactivated
			// after it.
			fragment.onFragmentActive();

			// Replace
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			// Keeps onBackStackChanged from activating the top fragment again for this push.
			fragmentTransitionPending = true;

			transaction.addToBackStack(null);

			boolean displayAnimation = true;
			if (args != null) {
				displayAnimation = !args.getBoolean(
						"com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION", false);
			}
			if (displayAnimation) {
				// The four-argument form also fades when the entry is popped.
				transaction.setCustomAnimations(R.animator.fade_in_set, R.animator.fade_out_set, R.animator.fade_in_set,
						R.animator.fade_out_set);
			}

			currentFragmentRef = new WeakReference<GOFragment>((GOFragment) fragment);
			// add rather than replace keeps the previous fragment in the container under the new
			// one.
			transaction.add(R.id.fragment, fragment, toFragmentClz.getName());
			transaction.commitAllowingStateLoss();

			fromFragment.onFragmentInactive();
		} catch (Exception e) {
			Log.e(TAG, "Error pushing fragment", e);
		}
	}

	@Override
	public String getMetricsViewName() {
		// A fixed name that marks this activity as having no analytics view.
		return "NO_ANALYTICS";
	}

	public void showLeftMenu() {
		drawerLayout.openDrawer(Gravity.START);
	}

    public void onBoardingIsFinished() {
		// apply updates the in-memory preferences at once, so processNextState and journey
		// handling read the new flag.
		getSharedPreferences("goevent", MODE_PRIVATE).edit().putBoolean(GOUtils.getOnBoardingIsFinishedKey(), true).apply();
		homeState.processNextState();
        handleJourneyMonitoring(false);
	}

	public void showRightMenu() {
		drawerLayout.openDrawer(Gravity.END);
	}

	private void setupCrashlytics() {
		// setup crashlytics
		Application app = getApplication();
		// Only runs setupCrashlytics when the application is a GoeventApplication; it is repeated
		// after updates and map changes.
		if (app instanceof GoeventApplication) {
			((GoeventApplication) app).setupCrashlytics();
		}
	}

	private void handleJourneyMonitoring(boolean isOTA){
		// The text values go through Boolean.parseBoolean, so only "true" in any letter case turns
		// the feature or its default on.
		boolean journeyFeatureOn = Boolean.parseBoolean(GOTextManager.from(this).getString(600108));
		if (journeyFeatureOn) {
			boolean journeyEnabledByDefault = Boolean.parseBoolean(GOTextManager.from(this).getString(600109));
			SharedPreferences sharedPreferences = getSharedPreferences("goevent", MODE_PRIVATE);
			boolean journeyIsEnabled = sharedPreferences.getBoolean(GOUtils.getJourneyIsEnabledKey(), journeyEnabledByDefault);
			if(journeyIsEnabled){
				boolean journeyIsRunning = sharedPreferences.getBoolean(GOUtils.getJourneyIsRunningKey(), false);
				// After an update, monitoring is reset whether or not it was running; otherwise it
				// is started only when not already marked running.
				if(isOTA){
					FanJourneyManager.Companion.from(this).resetMonitoringAfterOTA(this);
				}else if(!journeyIsRunning){
					FanJourneyManager.Companion.from(this).startIfDuringFestival(this);
				}
			}
		}
	}

	@Override
	public void onMapUpdated() {
		// A map change reruns the application setup so it sees the new map data.
		setupCrashlytics();
	}

	/**
	 * Sends a permissions event the first time each permission is recorded and again whenever its
	 * value changes, then stores the new value.
	 */
	private void sendPermissionMetrics(){

		boolean onboardingFinished = (getSharedPreferences("goevent",
				MODE_PRIVATE).getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false));

        final boolean locationEnabled = (PermissionHelper.with(this).isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION));
		final boolean notificationEnabled = GOGCMRegistrationService.isRegistered(this, GOLocaleManager.from(this).getLanguage());

        final boolean cameraEnable = (PermissionHelper.with(this).isPermissionGranted(Manifest.permission.CAMERA));

		final boolean locationEnabledBefore = (getSharedPreferences("goevent",
				MODE_PRIVATE).getBoolean(GOUtils.getLocationPermissionKey(), false));
		final boolean notificationEnabledBefore = (getSharedPreferences("goevent",
				MODE_PRIVATE).getBoolean(GOUtils.getNotificationPermissionKey(), false));
		final boolean cameraEnabledBefore = (getSharedPreferences("goevent",
				MODE_PRIVATE).getBoolean(GOUtils.getCameraPermissionKey(), false));
		final boolean bluetoothEnabledBefore = (getSharedPreferences("goevent",
				MODE_PRIVATE).getBoolean(GOUtils.getBluetoothActivatedKey(), false));

		final boolean isSetLocation = (getSharedPreferences("goevent",
				MODE_PRIVATE).getBoolean(GOUtils.getLocationIsSetKey(), false));
		final boolean isSetNotification = (getSharedPreferences("goevent",
				MODE_PRIVATE).getBoolean(GOUtils.getNotifcationIsSetKey(), false));
		final boolean isSetCamera = (getSharedPreferences("goevent",
				MODE_PRIVATE).getBoolean(GOUtils.getCameraIsSetKey(), false));
		final boolean isSetBluetooth = (getSharedPreferences("goevent",
				MODE_PRIVATE).getBoolean(GOUtils.getBluetoothIsSetKey(), false));

		if (onboardingFinished) {
			// For example location granted now, stored as denied and already set: the event is
			// sent with "always" and true is stored.
			if ((locationEnabled != locationEnabledBefore && isSetLocation)  || !isSetLocation) {
				getSharedPreferences("goevent", MODE_PRIVATE).edit().putBoolean(GOUtils.getLocationIsSetKey(), true).apply();
                getSharedPreferences("goevent", MODE_PRIVATE).edit().putBoolean(GOUtils.getLocationPermissionKey(), locationEnabled).apply();
                String label;
                if (locationEnabled) {
                    label = "always";
                } else {
                    label = "denied";
                }
				GOMetricsManager.from(this).sendEvent("permissions", "set_location", label, null);
            }

			if ((notificationEnabled != notificationEnabledBefore && isSetNotification) || !isSetNotification) {
				getSharedPreferences("goevent", MODE_PRIVATE).edit().putBoolean(GOUtils.getNotifcationIsSetKey(), true).apply();
                getSharedPreferences("goevent", MODE_PRIVATE).edit().putBoolean(GOUtils.getNotificationPermissionKey(), notificationEnabled).apply();
				String label;
				if (notificationEnabled) {
					label = "on";
				} else {
					label = "off";
				}
				GOMetricsManager.from(this).sendEvent("permissions", "set_notification", label, null);
			}

			// The camera event is sent only for a change after the camera key was already set;
			// this method never sets that key.
			if (cameraEnable != cameraEnabledBefore && isSetCamera) {
				getSharedPreferences("goevent", MODE_PRIVATE).edit().putBoolean(GOUtils.getCameraPermissionKey(), cameraEnable).apply();
                String label = "";
				if (cameraEnable) {
					label = "on";
				} else {
					label = "off";
				}
				GOMetricsManager.from(this).sendEvent("permissions", "set_camera", label, null);
			}

			// Bluetooth is compared and sent on change even before its set key exists, and also
			// the first time.
			if (isBluetoothEnable() != bluetoothEnabledBefore || !isSetBluetooth) {
				getSharedPreferences("goevent", MODE_PRIVATE).edit().putBoolean(GOUtils.getBluetoothIsSetKey(), true).apply();
				getSharedPreferences("goevent", MODE_PRIVATE).edit().putBoolean(GOUtils.getBluetoothActivatedKey(), isBluetoothEnable()).apply();
				String label = "";
				if (isBluetoothEnable()) {
					label = "on";
				} else {
					label = "off";
				}
				GOMetricsManager.from(this).sendEvent("permissions", "set_bluetooth", label, null);
			}
		}
	}

	public boolean isBluetoothEnable() {
		// getDefaultAdapter returns null on devices without Bluetooth, which counts as disabled.
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
	}

}
