/*
 * Drives an augmented-reality overlay by combining the device location from LocationManager with
 * orientation angles from a sensor listener to place each PoiView on an ARView. start registers
 * the sensor and then requests updates from every enabled location provider; stop undoes both.
 * Each accepted fix recomputes distances, bearings, the distance limit and scales, then lays out
 * the views and hands them to the ARView; each sensor update only re-lays them out and passes the
 * angles and screen orientation on. Selection is shared state: layout picks a point automatically
 * unless the user touched one, and registered ARCallbacks hear selection, visibility, orientation
 * and location events.
 */
package com.allevan.android.goevent.modules.ar;

import android.content.Context;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ARController implements LocationListener, View.OnTouchListener, OrientationChangeListener {

	public interface ARCallback {

		public void onLocationChanged(float currentAccuracy);

		public void onLocationTimeout();

		public void onLocationUnavailable();

		public void onLocationManagerDisabled();

		public void onCompassUnavailable();

		public void onNothingToDisplay();

		public void onSomethingToDisplay();

		public void onSelectView(PoiView poiView);

		public void onOrientationChange(ScreenOrientation screenOrientation);

		public void onSensorAccuracyChanged(int sensorStatus);

		public void onSelectedViewExitsScreen(PoiView poiView);

	}

	private Context context;
	private Location location;

	private ARView arView;

	private double azimuth;
	private double pitch;
	private double roll;

	/**
	 * Field of view in radians; the defaults are 42.5 and 54.8 degrees, and setViewAngles takes
	 * degrees.
	 */
	private double horizontalViewAngle;
	private double verticalViewAngle;
	private ScreenOrientation orientation;

	private boolean running;
	/**
	 * With fixedMaxDistance false, maxDistance is recomputed on each fix from the farthest point;
	 * otherwise points beyond it are hidden.
	 */
	private boolean fixedMaxDistance;
	private int maxDistance;

	private IOrientationSensorListener orientationSensorListener;
	private List<PoiView> poiViews;
	private PoiView selectedPoiView;
	private Collection<ARCallback> callbacks;
	/**
	 * Remembers the last reported state, so onNothingToDisplay and onSomethingToDisplay fire only
	 * when visibility actually changes.
	 */
	private boolean hasVisiblePois;

	public ARController(Context context, ARView view) {

		this.azimuth = 0d;
		this.pitch = 0d;
		this.roll = 0d;
		this.orientation = ScreenOrientation.PORTRAIT;
		this.running = false;
		this.fixedMaxDistance = false;
		this.location = null;
		this.orientationSensorListener = null;
		this.poiViews = new ArrayList<>();
		this.selectedPoiView = null;
		this.callbacks = new LinkedList<>();
		this.hasVisiblePois = false;
		this.arView = null;
		this.horizontalViewAngle = Math.toRadians(42.5d);
		this.verticalViewAngle = Math.toRadians(54.8f);

		this.context = context;
		this.arView = view;
		this.arView.setOnTouchListener(this);
	}

	public void addCallbackListener(ARCallback callback) {
		if (callback != null) {
			callbacks.add(callback);
		}
	}

	/**
	 * A null list becomes empty, so the loops never see null; the given list is kept, not copied,
	 * and is sorted in place once a location is known.
	 */
	public void setPoiViews(List<PoiView> poiViews) {

		synchronized (this.poiViews) {

			if (poiViews != null) {
				this.poiViews = poiViews;
			} else {
				this.poiViews = new ArrayList<>();
			}

			updatePoiViews();
			layoutPoiViews();
			updateView();
		}
	}

	public PoiView getSelectedPoiView() {
		return selectedPoiView;
	}

	public void setViewAngles(float horizontalViewAngle, float verticalViewAngle) {
		this.horizontalViewAngle = Math.toRadians(horizontalViewAngle);
		this.verticalViewAngle = Math.toRadians(verticalViewAngle);
	}

	private void updatePoiViews() {

		if (location == null || poiViews == null) {
			return;
		}

		synchronized (poiViews) {
			int max = 0;
			for (PoiView poiView : poiViews) {
				poiView.setDistanceFrom(location);
				// bearingTo gives degrees in [-180, 180]; negatives are lifted into [0, 2π), so
				// -90 becomes 3π/2.
				double bearingDegrees = location.bearingTo(poiView.getLocation());
				double bearing = Math.toRadians(bearingDegrees);
				if (bearing < 0) {
					bearing += (2d * Math.PI);
				}
				poiView.setBearing(bearing);

				if (fixedMaxDistance) {
					if (poiView.getDistance() <= maxDistance) {
						poiView.setVisibleDistance(true);
					} else {
						poiView.setVisibleDistance(false);
					}
				} else {
					// The limit is the ceiling of the farthest distance, e.g. 12.3 becomes 13.
					max = Math.max(max, (int) Math.ceil(poiView.getDistance()));
					poiView.setVisibleDistance(true);
				}
			}

			if (!fixedMaxDistance) {
				this.maxDistance = max;
			}
			arView.setMaxDistance(maxDistance);

			for (PoiView poiView : poiViews) {
				// Scale shrinks logarithmically from 1 at distance 0 to 0.3 at maxDistance, where
				// log10(9+1) = 1. After the loop the list is sorted in the reverse of PoiView's
				// natural order.
				float scale = (float) ( 1-Math.log10(poiView.getDistance()/maxDistance*9d+1d)*0.7d );
				poiView.setScale(scale);
			}

			// sort elements by distance
			Collections.sort(poiViews, Collections.reverseOrder());
		}
	}

	/**
	 * Converts a bearing to a pixel offset from the left edge of the field of view, shifting by
	 * the gap to 2π when the view straddles north. Example: azimuth 0.1, view 0.74 gives angleMin
	 * 6.013, angleMax 0.47; bearing 6.2 becomes 6.47, then 0.187 after the wrap, so x is about a
	 * quarter of the width.
	 */
	private double computeX(double angleMin, double angleMax, double angle, int width, double horizontalViewAngle) {

		double result = angle;
		if (angleMin > angleMax) {
			result += (2 * Math.PI - angleMin);
		} else {
			result -= angleMin;
		}

		// Offsets past π are taken as lying to the left, giving negative x instead of a point far
		// to the right.
		if (result > Math.PI) {
			result -= 2 * Math.PI;
		}

		double x = result / horizontalViewAngle * width;

		return x;
	}

	/**
	 * Maps distance onto y between bottom (distance 0) and top2 (distance equal to maxDistance)
	 * with the same log curve as the scale; pitch moves top2 up or down from the radar centre.
	 */
	private double computeY(double distance, double maxDistance, int height) {
		double result = 0;

		double bottom = height - arView.getArrowHeight();
		double top = arView.getRadarCenterY();
		double top2;

		if (pitch <= Math.PI) {
			top2 = top - pitch * height;
		} else {
			top2 = top + ((bottom - top) * (2 * Math.PI - pitch) / (0.5 * Math.PI));
		}

		result = bottom - (bottom - top2) * Math.log10(distance/maxDistance*9d+1d);

		return result;
	}

	private void layoutPoiViews() {
		if (location == null || poiViews == null) {
			return;
		}

		// The field of view is wrapped into [0, 2π], so near north azimuthMin can end up larger
		// than azimuthMax.
		double azimuthMin = azimuth - horizontalViewAngle / 2;
		double azimuthMax = azimuth + horizontalViewAngle / 2;
		if (azimuthMin < 0) {
			azimuthMin += 2 * Math.PI;
		}
		if (azimuthMax > 2 * Math.PI) {
			azimuthMax -= 2 * Math.PI;
		}

		int countVisiblePostPoi = 0;
		PoiView mostImportantPoi = null;

		for (PoiView poiView : poiViews) {
			if (poiView.isVisibleDistance()) {
				double[] coords = new double[2];
				coords[0] = computeX(azimuthMin, azimuthMax, poiView.getBearing(), arView.getWidth(), horizontalViewAngle);
				coords[1] = computeY(poiView.getDistance(), maxDistance, arView.getHeight());
				poiView.setCustomX((int) coords[0]);
				// customX and customY mark the image centre; the layout puts the image's bottom
				// centre at the computed point.
				poiView.setCustomY((int) coords[1] - poiView.getScaledImage().getHeight() / 2);
				poiView.layout((int) (coords[0] - (poiView.getScaledImage().getWidth() / 2)), (int) (coords[1] - poiView.getScaledImage().getHeight()),
						(int) (coords[0] + (poiView.getScaledImage().getWidth() / 2)), (int) coords[1]);
				// A point is hidden once its centre is more than half an image width beyond either
				// side, that is, when the image is entirely off screen.
				if (poiView.getCustomX() < -poiView.getScaledImage().getWidth() / 2
						|| poiView.getCustomX() > arView.getWidth() + poiView.getScaledImage().getWidth() / 2) {
					poiView.setVisible(false);
					// Leaving the screen clears the selection even when the user chose it by
					// touch.
					if (poiView.isSelected()) {
						unselectView();
						for (ARCallback callback : callbacks) {
							callback.onSelectedViewExitsScreen(poiView);
						}
					}
				} else {
					poiView.setVisible(true);
					countVisiblePostPoi++;
					mostImportantPoi = poiView;
				}
			} else {
				poiView.setVisible(false);
			}
		}

		if (countVisiblePostPoi == 0) {
			if (hasVisiblePois) {
				hasVisiblePois = false;
				for (ARCallback callback : callbacks) {
					callback.onNothingToDisplay();
				}
			}
		} else {
			if (!hasVisiblePois) {
				hasVisiblePois = true;
				for (ARCallback callback : callbacks) {
					callback.onSomethingToDisplay();
				}
			}

			// select the closest visible element unless the user picked one by touch
			if (selectedPoiView == null || !selectedPoiView.isSelectedByClick()) {
				// mostImportantPoi is the last visible point in list order; callbacks hear only
				// when the choice changes.
				if (mostImportantPoi != null && mostImportantPoi != selectedPoiView) {
					changeSelectedView(mostImportantPoi);

					for (ARCallback callback : callbacks) {
						callback.onSelectView(mostImportantPoi);
					}
				}
			}
		}
	}

	/**
	 * The sensor is registered first; if that fails, no location updates are requested. Returns
	 * true only when both steps succeed.
	 */
	public boolean start() {
		if (registerOrientationSensor()) {
			if (startLocationUpdates()) {
				return true;
			}
		}
		return false;
	}

	public void stop() {
		unregisterOrientationSensor();
		stopLocationUpdates();
	}

	private boolean registerOrientationSensor() {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		if (orientationSensorListener == null) {
			orientationSensorListener = new AccOrientationSensorListener();
		}
		orientationSensorListener.setOrientationChangeListener(this);

		boolean registered = orientationSensorListener.registerListener(sensorManager);
		if (!registered) {
			for (ARCallback callback : callbacks) {
				callback.onCompassUnavailable();
			}
		}
		return registered;
	}

	private void unregisterOrientationSensor() {
		if (orientationSensorListener != null) {
			SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

			orientationSensorListener.unregisterListener(sensorManager);
		}
	}

	/**
	 * Must run on a thread with a Looper, such as the main thread, since it creates a Handler and
	 * updates are delivered there; without location permission requestLocationUpdates throws
	 * SecurityException.
	 */
	private boolean startLocationUpdates() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsLocationProvider = false;
		boolean networkLocationProvider = false;

		List<String> enabledProviders = locationManager.getProviders(true);
		for (String provider : enabledProviders) {
			// Zero minimum time and distance ask for every update. All enabled providers are
			// subscribed, but only GPS and network count toward success.
			locationManager.requestLocationUpdates(provider, 0, 0, this);
			if (LocationManager.GPS_PROVIDER.equals(provider)) {
				gpsLocationProvider = true;
			} else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
				networkLocationProvider = true;
			}
		}

		if (!gpsLocationProvider && !networkLocationProvider) {

			for (ARCallback callback : callbacks) {
				callback.onLocationManagerDisabled();
			}
			return false;
		} else {

			// Wait 5 minutes before timeout for location
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Runs once, five minutes after start, and reports a timeout only if no fix
					// has been accepted by then.
					try {
						// No location received yet
						if (location == null) {
							for (ARCallback callback : callbacks) {
								callback.onLocationTimeout();
							}
						}
					} catch (Throwable t) {

					}
				}
			}, 5 * 60 * 1000);

			return true;
		}
	}

	private void stopLocationUpdates() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location == null) {
			return;
		}
		// Callbacks hear the new accuracy before the points are recomputed and redrawn.
		if (isBetterLocation(location, this.location)) {
			this.location = location;

			for (ARCallback callback : callbacks) {
				callback.onLocationChanged(this.location.getAccuracy());
			}

			updatePoiViews();
			layoutPoiViews();
			updateView();
		}
	}

	private void updateScreenOrientation() {
		ScreenOrientation previousOrientation = this.orientation;
		// Roll in (1.75π, 2π] or up to π/4 means portrait, (1.25π, 1.75π] landscape, (π/4, 3π/4]
		// reverse landscape, and the rest reverse portrait; e.g. roll π/2 gives LANDSCAPE_REVERSE.
		if ((roll > 1.75 * Math.PI) || (roll <= Math.PI / 4)) {
			this.orientation = ScreenOrientation.PORTRAIT;
		} else {
			if ((roll > 1.25 * Math.PI) && (roll <= 1.75 * Math.PI)) {
				this.orientation = ScreenOrientation.LANDSCAPE;
			} else {
				if ((roll > Math.PI / 4) && (roll <= 3 * Math.PI / 4)) {
					this.orientation = ScreenOrientation.LANDSCAPE_REVERSE;
				} else {
					this.orientation = ScreenOrientation.PORTRAIT_REVERSE;
				}
			}
		}

		if (this.orientation != previousOrientation) {
			for (ARCallback callback : callbacks) {
				callback.onOrientationChange(this.orientation);
			}
		}
	}

	protected boolean isBetterLocation(Location newLocation, Location currentBestLocation) {
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > 10000;
		boolean isSignificantlyOlder = timeDelta < -10000;
		boolean isNewer = timeDelta > 0;

		// A fix more than ten seconds newer than the current one is used
		if (isSignificantlyNewer) {
			return true;
			// A fix more than ten seconds older is rejected
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
		// The accuracy difference is truncated to whole metres, so a fix 0.6 m worse counts as
		// equally accurate.
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = providersEqual(newLocation.getProvider(), currentBestLocation.getProvider());

		// Determine location quality using a combination of timeliness and
		// accuracy
		if (isMoreAccurate) {
			// Example: a fix 5 s newer from the same provider and 150 m less accurate passes the
			// last test; at 250 m worse, or from another provider, it is rejected.
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			return true;
		}
		return false;
	}

	private boolean providersEqual(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onSensorUpdate(float azimuth, float pitch, float roll) {
		this.azimuth = azimuth;
		this.pitch = pitch;
		this.roll = roll;

		updateScreenOrientation();
		layoutPoiViews();

		arView.setAzimut(this.azimuth);
		arView.setPitch(this.pitch);
		arView.setRoll(this.roll);
		arView.setOrientation(orientation);
		updateView();
	}

	@Override
	public void onAccuraryChanged(int accuracyStatus) {
	}

	public void updateView() {
		if (location == null) {
			return;
		}
		arView.setViews(poiViews);
		arView.invalidate();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Only ACTION_DOWN is handled; returning true consumes it, false lets other handlers see
		// it.
		if (event.getAction() == MotionEvent.ACTION_DOWN && poiViews != null) {

			// Check which view contains clicked point. If many, select the one
			// closest (latest view in list)
			for (int i = poiViews.size() - 1; i >= 0; i--) {
				PoiView poiView = poiViews.get(i);
				if (poiView.getShape().contains((int) event.getX(), (int) event.getY())) {
					changeSelectedView(poiView);
					// Marking the point as chosen by touch stops layoutPoiViews from replacing it
					// with the automatic choice.
					poiView.setSelectedByClick(true);

					for (ARCallback callback : callbacks) {
						callback.onSelectView(poiView);
					}

					return true;
				}
			}
		}

		return false;
	}

	public void unselectView() {
		if (selectedPoiView != null) {
			selectedPoiView.setSelected(false);
			selectedPoiView = null;
		}
	}

	/**
	 * Does not clear a previous selection and needs a non-null view; changeSelectedView unselects
	 * first.
	 */
	public void selectView(PoiView poiView) {
		selectedPoiView = poiView;
		selectedPoiView.setSelected(true);
	}

	public void changeSelectedView(PoiView poiView) {
		unselectView();
		selectView(poiView);
	}

}
