/*
 * An activity forwards its lifecycle, menu and start-activity calls to this delegate so shared
 * behaviour lives in one place. That behaviour covers window background painting, home navigation
 * and metrics views. It also covers refreshing the update, location, account and rating managers
 * on resume, an account update on stop, and modal or blur transitions. getGoeventService maps the
 * GOBaseActivity service-name constants to the managers returned by each from(activity). Once
 * onDestroy clears the activity of a finishing screen, any method that reads it would throw.
 */
package com.allevan.android.goevent.goframework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCBlurEffectUtils;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.rate.GORatingManager;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.root.GoeventApplication;

public class GOActivityHandler {

	private static final String logTag = "GOActivityHandler";

	private FragmentActivity activity;

	/**
	 * Fails fast on null because the other methods read the activity without checking.
	 */
	public GOActivityHandler(FragmentActivity activity) {

		if (activity == null) {
			throw new NullPointerException("activity cannot be null");
		}

		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {

		GOBaseActivity baseActivity = null;
		if (activity instanceof GOBaseActivity) {
			baseActivity = (GOBaseActivity) activity;
		}

		// Only activities that implement GOBaseActivity can opt in. A plain FragmentActivity never
		// has its window background set here.
		if (baseActivity != null && baseActivity.onFastBackgroundDrawingRequested()) {
			GOBackground.setBackground(activity);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:

				Class<?> cls = ((GoeventApplication) activity.getApplication())
						.getHomeActivityClass();

				// Up navigation starts the home activity with CLEAR_TOP, so activities above an
				// existing instance are removed. When the application names no home class, or this
				// already is the home class, nothing starts, but the item is still reported as
				// handled.
				if (cls != null && !cls.equals(activity.getClass())) {
					Intent intent = new Intent(activity, cls);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
				}

				return true;
			default:
				return false;
		}
	}

	public void onStart() {

		// This casts without checking, unlike onCreate, so calling it from an activity that does
		// not implement GOBaseActivity throws ClassCastException.
		String viewName = ((GOBaseActivity) activity).getMetricsViewName();

		// An empty name, or the marker NO_ANALYTICS, skips the view hit.
		if (TextUtils.isEmpty(viewName) || "NO_ANALYTICS".equals(viewName)) {
			return;
		}

		GOMetricsManager.from(activity).sendView(viewName);
	}

	public void onStop() {
		GOAccountManager mGOAccountManager = (GOAccountManager) getGoeventService(GOBaseActivity.ACCOUNT_SERVICE);

		if (mGOAccountManager != null) {
			// Calls the no-argument update here, whereas onResume calls update(false).
			mGOAccountManager.update();
		}
	}

	public void onDestroy() {
		// Drops the reference only when the activity is actually finishing, not on a configuration
		// change, so the handler stops holding a finished activity.
		if (activity.isFinishing()) {
			activity = null;
		}
	}

	public void onResume() {
		GOUpdateManager mGOUpdateManager = (GOUpdateManager) getGoeventService(GOBaseActivity.UPDATE_SERVICE);

		if (mGOUpdateManager != null) {
			mGOUpdateManager.update();
		}

		// The location metric is refreshed only while location permission is held.
		if ( GOAppInfo.INSTANCE.hasPermissionToLocation(activity))
		{
			GOLocationManager mGOLocationManager = (GOLocationManager) getGoeventService(GOBaseActivity.LOCATION_SERVICE);

			if (mGOLocationManager != null) {
				mGOLocationManager.updateUserMetricPosition();
			}
		}

		GOAccountManager mAccountManager = (GOAccountManager) getGoeventService(GOBaseActivity.ACCOUNT_SERVICE);
		if (mAccountManager != null) {
			mAccountManager.update(false);
		}

		// The rating and metrics managers are fetched directly, because getGoeventService has no
		// name for either of them.
		GORatingManager.from(activity).update();

		GOMetricsManager.from(activity).onResume();
	}

	public void onPause() {
		// An activity started with the PRESENT_AS_MODAL extra leaves by sliding down while the
		// screen below stays fixed. This mirrors the slide-in that startActivity applies.
		if (activity.getIntent() != null
				&& activity
				.getIntent()
				.getBooleanExtra(
						"com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL",
						false)) {
			activity.overridePendingTransition(R.anim.stay_fixed,
					R.anim.push_out_to_bottom);
		}
	}

	/**
	 * Starts nothing itself. It applies the modal slide-in and, for BLUR_BACKGROUND, captures the
	 * current screen through GCBlurEffectUtils. The caller still performs the actual start.
	 */
	public void startActivity(Intent intent) {

		if (intent != null) {
			if (intent
					.getBooleanExtra(
							"com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL",
							false)) {
				activity.overridePendingTransition(R.anim.push_in_from_bottom,
						R.anim.stay_fixed);
			}

			if (intent
					.getBooleanExtra(
							"com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", false)) {
				GCBlurEffectUtils.copyCurrentScreen(activity);
			}
		}
	}

	/**
	 * Returns null for any name other than the seven GOBaseActivity service constants, including
	 * null, because each check calls equals on the constant.
	 */
	public Object getGoeventService(String serviceName) {

		if (GOBaseActivity.AUDIO_SERVICE.equals(serviceName)) {
			return GOAudioManager.from(activity);
		}

		if (GOBaseActivity.ALERT_SERVICE.equals(serviceName)) {
			return GOAlertManager.from(activity);
		}

		if (GOBaseActivity.FAVORITE_SERVICE.equals(serviceName)) {
			return GOFavoriteManager.from(activity);
		}

		if (GOBaseActivity.UPDATE_SERVICE.equals(serviceName)) {
			return GOUpdateManager.from(activity);
		}

		if (GOBaseActivity.MAP_SERVICE.equals(serviceName)) {
			return GOMapManager.from(activity);
		}

		if (GOBaseActivity.ACCOUNT_SERVICE.equals(serviceName)) {
			return GOAccountManager.from(activity);
		}

		if (GOBaseActivity.LOCATION_SERVICE.equals(serviceName)) {
			return GOLocationManager.from(activity);
		}

		return null;
	}

	public boolean onSearchRequested() {

		// Always reports the search request as handled.
		return true;
	}

	/**
	 * Applies the same transition and blur handling as startActivity; requestCode is not used
	 * here.
	 */
	public void startActivityForResult(Intent intent, int requestCode) {

		if (intent != null) {
			if (intent
					.getBooleanExtra(
							"com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL",
							false)) {
				activity.overridePendingTransition(R.anim.push_in_from_bottom,
						R.anim.stay_fixed);
			}

			if (intent
					.getBooleanExtra(
							"com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", false)) {
				GCBlurEffectUtils.copyCurrentScreen(activity);
			}
		}
	}

	public void onContentChanged() {

	}
}
