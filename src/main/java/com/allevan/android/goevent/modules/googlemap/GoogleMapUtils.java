/*
 * Map helpers: spherical geometry for offsetting a point, a pluggable LatLng interpolator, and
 * marker animation built on ObjectAnimator that uses such an interpolator to move a marker between
 * positions.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.util.Property;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class GoogleMapUtils {
    /**
     * Uses the spherical destination formula: distance in metres divided by the mean Earth radius
     * gives the angular distance, and heading is in degrees clockwise from north. From (0,0),
     * 111195 m at heading 0 is about 0.01745 rad, giving (1,0); at heading 90, sinLat is 0 and
     * dLng equals the angle, giving (0,1).
     */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        distance /= 6371009; // Earth's Radius
        heading = Math.toRadians(heading);
        double fromLat = Math.toRadians(from.latitude);
        double fromLng = Math.toRadians(from.longitude);
        double cosDistance = Math.cos(distance);
        double sinDistance = Math.sin(distance);
        double sinFromLat = Math.sin(fromLat);
        double cosFromLat = Math.cos(fromLat);
        double sinLat = cosDistance * sinFromLat + sinDistance * cosFromLat * Math.cos(heading);
        double dLng = Math.atan2(
                sinDistance * cosFromLat * Math.sin(heading),
                cosDistance - sinFromLat * sinLat);
        return new LatLng(Math.toDegrees(Math.asin(sinLat)), Math.toDegrees(fromLng + dLng));
    }


    public interface LatLngInterpolator {
        LatLng interpolate(float fraction, LatLng a, LatLng b);

        class Linear implements LatLngInterpolator {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                // Latitude and longitude are interpolated separately; from longitude 179 to -179
                // at fraction 0.5 this gives 0, not the 180 meridian.
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lng = (b.longitude - a.longitude) * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }
    }

    /**
     * Animates marker from its current position to {@code finalPosition} over 1200ms.
     *
     * @param marker {@link Marker} whose position will be animated
     * @param finalPosition where this {@code marker} will be at the end of animation
     * @param latLngInterpolator related interpolator to handle interpolation
     */
    public static void animateMarker(Marker marker, LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {
        TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                return latLngInterpolator.interpolate(fraction, startValue, endValue);
            }
        };
        // The position property is read and written through Marker's getPosition and setPosition,
        // so each animation frame moves the marker.
        Property<Marker, LatLng> property = Property.of(Marker.class, LatLng.class, "position");
        // Only the end value is given, so the start value comes from the marker's current
        // position; ObjectAnimator must be started on a thread with a Looper.
        ObjectAnimator animator = ObjectAnimator.ofObject(marker, property, typeEvaluator, finalPosition);
        animator.setDuration(1200);
        animator.start();
    }
}
