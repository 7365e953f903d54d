/*
 * Defines the contract for the launch activity, together with a State object that drives its
 * startup sequence: splash screen, interstitial ad, an optional teaser, onboarding, and then
 * onAllStateProcessed. State holds the activity, a step number from 0 to 7 and a Handler for timed
 * steps. processNextState advances through a switch, often recursing straight into the next step,
 * while the runnables and the ad-dismiss animation resume it later. handleIntent can jump straight
 * to the final step when the launch intent carries a notification or a wrapped intent to open.
 * saveState and restoreState carry the current step, and whether that wrapped intent was consumed,
 * across recreation.
 */
package com.allevan.android.goevent.root;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.OnBoardingConfig;
import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.goframework.manager.GOAdManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.Time;
import com.allevan.android.goevent.modules.ads.Ad;
import com.allevan.android.goevent.modules.base.onboarding.steps.OnBoardingStepFragment;
import com.allevan.android.goevent.modules.videoatlaunch.GOTeaserUtils;

import java.util.Locale;

public interface GOHomeActivity {

	/**
	 * Saved flag meaning the wrapped intent had already been consumed, so restoreState strips it
	 * from the re-delivered launch intent.
	 */
	String STATE_KEY_FORGET_EXTRA_INTENT = "com.allevan.android.goevent.state.FORGET_EXTRA_INTENT";

	String EXTRA_INTENT = "com.allevan.android.goevent.extra.INTENT";
	String EXTRA_METRIC_ACTION = "com.allevan.android.goevent.extra.ACTION";
	String EXTRA_METRIC_LABEL = "com.allevan.android.goevent.extra.LABEL";
	String EXTRA_METRIC_CATEGORY = "com.allevan.android.goevent.extra.CATEGORY";

	/**
	 * Request code used when the teaser is started for a result.
	 */
	int TEASER_REQUEST_CODE = 7767;

	View inflateSplashscreenView();

	View getSplashscreenView();

	View inflateInterstitialAdView();

	View getInterstitialAdView();

	/**
	 * Called from step 7, at most once per State instance.
	 */
	void onAllStateProcessed();

	/**
	 * Called from step 6 when onboarding is enabled, not finished, and some step still lacks its
	 * permission.
	 */
	void startOnboarding();

	class State {

		public FragmentActivity activity = null;

		public boolean firstStart = true;

		/**
		 * Steps: 0 or 2 fetch the ad, 3 shows it, 4 checks the teaser, 5 follows the teaser, 6
		 * handles onboarding, and 7 is done. Step 1 only inflates the splash view and waits.
		 */
		public int currentState = STATE_START;
		public static final int STATE_START = 0;
		public static final int STATE_DONE = 7;

		private Ad interstitialAd;

		/**
		 * Sets step 2 before resuming, so the chain continues with the ad fetch; the splash screen
		 * is dismissed after that.
		 */
		private Runnable splashRunnable = new Runnable() {
			@Override
			public void run() {
				currentState = 2;
				processNextState();
				dismissSplashscreen();
			}
		};

		/**
		 * Marks the ad as finished and hides it, fading only when onboarding is disabled. Progress
		 * from step 4 happens inside dismissAd, which does nothing if no ad view exists.
		 */
		private Runnable adRunnable = new Runnable() {
			@Override
			public void run() {
				currentState = 4;
				dismissAd(!OnBoardingConfig.isEnabled());
			}
		};

		/**
		 * Binds to the looper of the thread that constructs State, where every delayed step then
		 * runs.
		 */
		public Handler handler = new Handler();
		public GCDetachableResultReceiver receiver = new GCDetachableResultReceiver(this.handler);

		public void handleIntent(Intent intent) {

			if (activity == null || intent == null)
				return;

			String notificationID = intent.getStringExtra("com.allevan.android.goevent.goframework.manager.GONotificationManager.EXTRA_NOTIFICATION_ID");
			// A notification extra takes priority over a wrapped intent.
			if (intent.getStringExtra("com.allevan.android.goevent.goframework.manager.GONotificationManager.EXTRA_NOTIFICATION_ID") != null) {

				GONotificationManager.from(activity).processNotification(notificationID, true);

				// Consumes the notification extra so that it is not processed again
				intent.removeExtra("com.allevan.android.goevent.goframework.manager.GONotificationManager.EXTRA_NOTIFICATION_ID");
				// Jumping to STATE_DONE skips the splash, ad, teaser and onboarding steps for this
				// launch.
				currentState = STATE_DONE;

			} else if (intent.getParcelableExtra(GOHomeActivity.EXTRA_INTENT) != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {

				String metricCategory;
				String metricAction;
				String metricLabel;

				// Ignored when the activity was relaunched from recents, so the wrapped intent is
				// not opened a second time.
				Intent intentToStart = intent.getParcelableExtra(GOHomeActivity.EXTRA_INTENT);
                // A failure to start the activity or send the metric is swallowed; the extra is
                // still removed and the state still ends.
                try {
                    if (intentToStart.hasExtra(GOHomeActivity.EXTRA_METRIC_CATEGORY)) {
                        metricCategory = intentToStart.getStringExtra(GOHomeActivity.EXTRA_METRIC_CATEGORY);
                        metricAction = intentToStart.getStringExtra(GOHomeActivity.EXTRA_METRIC_ACTION);
                        metricLabel = intentToStart.getStringExtra(GOHomeActivity.EXTRA_METRIC_LABEL);

                        GOMetricsManager.from(activity).sendEvent(metricCategory, metricAction, metricLabel, null);
                    }

                    activity.startActivity(intentToStart);
                } catch (Exception e) {
                    //if an activity cannot be started or metrics sent
                }

				// Once the extra is removed, saveState records it as forgotten.
				intent.removeExtra(GOHomeActivity.EXTRA_INTENT);
				currentState = STATE_DONE;
			}
		}

		public void dismissSplashscreen() {

			if (activity != null && activity instanceof GOHomeActivity && ((GOHomeActivity) activity).getSplashscreenView() != null) {

				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
				((GOHomeActivity) activity).getSplashscreenView().setVisibility(View.GONE);
				((GOHomeActivity) activity).getSplashscreenView().startAnimation(animation);
			}
		}

		public void dismissAd(boolean withAnimation) {

			if (activity != null && activity instanceof GOHomeActivity && ((GOHomeActivity) activity).getInterstitialAdView() != null) {

				((GOHomeActivity) activity).getInterstitialAdView().setVisibility(View.GONE);

				if (withAnimation) {
					Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
					((GOHomeActivity) activity).getInterstitialAdView().startAnimation(animation);
					// Waits the fade-out duration before continuing, so the next step starts as
					// the animation ends; without animation it continues at once.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							processNextState();
						}
					}, animation.getDuration());
				} else {
					processNextState();
				}
			}
		}

		public void processNextState() {

			if (activity == null)
				return;

			Boolean hasOnboardingFinished = activity.getSharedPreferences("goevent", Context.MODE_PRIVATE).getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false);

			switch (currentState) {

				// Steps 0 and 2 both fetch the interstitial and move straight on to showing it.
				case 0:
				case 2:
					interstitialAd = GOAdManager.from(activity).getAdInterstitial();

					currentState = 3;

					processNextState();
					break;

				case 1:

					if (activity instanceof GOHomeActivity && ((GOHomeActivity) activity).getSplashscreenView() == null) {
						((GOHomeActivity) activity).inflateSplashscreenView();
					}

					break;

				case 3:

					// Nothing happens if the ad view already exists, so re-entering step 3 does
					// not inflate a second ad.
					if (activity instanceof GOHomeActivity
							&& ((GOHomeActivity) activity).getInterstitialAdView() == null) {

						if (interstitialAd != null) {

							View adView = ((GOHomeActivity) activity).inflateInterstitialAdView();
							final Drawable drawable = interstitialAd.getImage(activity);

							if (drawable != null) {

								ImageView adImageView = adView.findViewById(R.id.ad_img);

								GOMetricsManager.from(activity).sendView(String.format(Locale.US, "/ad/%s", interstitialAd.getId()));

								final String link = interstitialAd.getLink();

								if (!TextUtils.isEmpty(link)) {
									adImageView.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View clickedView) {
											try {

												Intent openAdLinkIntent = GOIntentHelper.getUrlIntent(activity, link);
												// Cancels the pending display timeout and dismisses
												// the ad one second after the link opens; step 4 is
												// set before the link activity starts.
												handler.removeCallbacks(adRunnable);
												handler.postDelayed(adRunnable, 1000L);

												currentState = 4;
												activity.startActivity(openAdLinkIntent);

												GOMetricsManager.from(activity).sendEvent("feature_ad", "clic", String.valueOf(interstitialAd.getId()), null);

											} catch (Exception e) {
												Log.e(GOHomeActivity.class.getSimpleName(), "Error opening ad link", e);
											}
										}
									});
								}

								adImageView.setImageDrawable(drawable);

								// The configured ad_display_time is scaled by Time.GD_SECOND and
								// used as a postDelayed delay in milliseconds.
								long adDisplayTime = Time.GD_SECOND * GOConfigManager.from(activity).getInt("ad_display_time");

								handler.postDelayed(adRunnable, adDisplayTime);
							} else {
								// An ad without an image is dismissed immediately through the same
								// runnable.
								handler.post(adRunnable);
							}
						} else {

							// With no ad available, the chain skips straight to the teaser check.
							currentState = 4;
							processNextState();
						}
					}

					break;

				case 4:

					if (shouldShowTeaser(activity)) {
						Intent intent = GOTeaserUtils.getTeaserIntent(activity, false);
						// Step 5 waits for the teaser to return; the seen flag is written with
						// commit, which writes synchronously.
						activity.startActivityForResult(intent, TEASER_REQUEST_CODE);
						activity.getSharedPreferences("goevent", Context.MODE_PRIVATE)
									.edit()
									.putBoolean(GOUtils.getTeaserKey(), true)
									.commit();

						currentState = 5;
						break;
					}

					currentState = 6;
					processNextState();

					break;

				case 5:

					currentState = 6;
					processNextState();

					break;

				case 6:
					// Set before branching, so both the onboarding path and the recursive call
					// below end at step 7.
					currentState = STATE_DONE;

					if (activity instanceof GOHomeActivity && needsPermissions(activity) && OnBoardingConfig.isEnabled() && !hasOnboardingFinished) {
						((GOHomeActivity) activity).startOnboarding();
					}
					else {

						// With onboarding enabled and every permission already granted, onboarding
						// is marked finished so step 7's check passes.
						if (OnBoardingConfig.isEnabled() && !needsPermissions(activity)) {
							activity.getSharedPreferences("goevent", Context.MODE_PRIVATE)
									.edit()
									.putBoolean(GOUtils.getOnBoardingIsFinishedKey(), true)
									.apply();

						}

						processNextState();
					}

					break;

				case 7:

					// firstStart limits this to one call per State. With onboarding enabled but
					// unfinished, it waits until the finished flag is true.
					if (firstStart && activity instanceof GOHomeActivity && (!OnBoardingConfig.isEnabled() || (OnBoardingConfig.isEnabled() && hasOnboardingFinished))) {
						((GOHomeActivity) activity).onAllStateProcessed();
						firstStart = false;
					}

					break;
			}
		}
		
		private boolean shouldShowTeaser(Context context) {

			return false;
		}
		
		/**
		 * True as soon as any onboarding step lacks its permission; an empty step list gives
		 * false.
		 */
		private static boolean needsPermissions(Context context) {
			Boolean needPermissions = false;
			for (OnBoardingStepFragment fragment : OnBoardingConfig.getOnboardingListFragments()) {
				if (!fragment.hasPermission(context)) {
					needPermissions = true;
					break;
				}
			}

			return needPermissions;
		}

		public void restoreState(Bundle savedInstanceState) {

			// A missing bundle or key restarts the sequence at STATE_START.
			this.currentState = (savedInstanceState != null) ? savedInstanceState.getInt(GOUtils.getStartingStateKey(),
																						 STATE_START) : STATE_START;

			if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_KEY_FORGET_EXTRA_INTENT, false))
			{
				// activity must already be set when a saved bundle is passed in.
				Intent intent = activity.getIntent();
				intent.removeExtra(EXTRA_INTENT);
			}
		}

		public void saveState(Bundle outState) {
			outState.putInt(GOUtils.getStartingStateKey(), this.currentState);

			// True when the wrapped intent is already gone, which is then restored as the forget
			// flag.
			boolean forgetExtraIntent = !activity.getIntent().hasExtra(EXTRA_INTENT);

			outState.putBoolean(STATE_KEY_FORGET_EXTRA_INTENT, forgetExtraIntent);
		}
	}
}
