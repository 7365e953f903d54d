package com.allevan.android.goevent.goframework.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.goframework.GODetailsIntent;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueScheduleListFragment;
import com.allevan.android.goevent.modules.editorial.HtmlFragment;
import com.allevan.android.goevent.modules.googlemap.GOMarker;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;
import com.allevan.android.goevent.modules.videoatlaunch.GOTeaserUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GOInternalUrlHelper {
	private static final String logTag = GOInternalUrlHelper.class.getName();

    /**
     * Pattern used to get EVENT_TYPE Event_ID in the url
     */
    public static final Pattern INTERNAL_PATTERN = Pattern.compile("internal://([^/]+)/(.*)");

    public static final String INTERNAL_URL_PREFIX = "internal://";

    /**
     * Group 1 is compared with these names case-sensitively, so "Artist" matches no type.
     */
    public interface Type {
		public static final String FEATURE = "feature";
		public static final String ARTIST = "artist";
		public static final String VENUE = "venue";
		public static final String EVENT = "event";
		public static final String HTML = "html";
        public static final String GOOGLE_MAP = "googlemap";
        public static final String SIMPLE_GOOGLE_MAP = "simplegooglemap";
        public static final String MARKET = "market";
        public static final String RATE_APP = "rateapp";
        public static final String SHARE_APP = "shareapp";
        public static final String TEASER = "teaser";
        public static final String MAPS = "maps";
	}
	
	/**
	 * Returns true only when a branch confirms the target; a null url, a non-numeric id or a
	 * failing query ends in the catch and gives false. Every branch returns at once except a
	 * feature missing from the list, which lets the loop look for a further match and otherwise
	 * falls through to false.
	 */
	public static boolean isAvailable(Context context, String url) {
		try {
			if(url.startsWith(INTERNAL_URL_PREFIX)) {
				Matcher m = INTERNAL_PATTERN.matcher(url);
				String type;

				while (m.find()) {
					type = m.group(1);

					if (Type.ARTIST.equals(type)) {
						int artistId = Integer.parseInt(m.group(2));
						String modelAvailableSql = String.format(Locale.US,
								"SELECT Artists._id FROM Artists WHERE Artists._id = %1$d  ",
								artistId);
						return hasRows(context, modelAvailableSql);
					} else if (Type.EVENT.equals(type)) {
						int eventId = Integer.parseInt(m.group(2));
						String modelAvailableSql = String.format(Locale.US,
								"SELECT Events._id FROM Events WHERE Events._id = %1$d  ",
								eventId);
						return hasRows(context, modelAvailableSql);
					} else if (Type.VENUE.equals(type)) {
						int venueId = Integer.parseInt(m.group(2));
						String modelAvailableSql = String.format(Locale.US,
								"SELECT Venues._id FROM Venues WHERE Venues._id = %1$d  ",
								venueId);
						return hasRows(context, modelAvailableSql);
					} else if (Type.HTML.equals(type)) {
                        int textKey = Integer.parseInt(m.group(2));

                        GOTextManager tm = GOTextManager.from(context);

                        // The target counts as available only when the text manager returns
                        // non-empty text for the key; getIntent loads the same key with a
                        // different second argument.
                        return !TextUtils.isEmpty(tm.getString(textKey, 5, context));
                    } else if (Type.FEATURE.equals(type)) {
                        String featureKey = m.group(2);
                        // Check if it is an url
                        String searchedKey = featureKey.split("/")[0];
                        if( searchedKey.equalsIgnoreCase("url") ) {  searchedKey = featureKey; }
                        // A key missing from this fixed list returns nothing here and leads to
                        // false.
                        String[] features = TextUtils.split("discover,shows,artists,url/100001,maps,playlist,network,infos", ",");
                        for(String key : features) {
                            if(key.equals(searchedKey)) {
                                return true;
                            }
                        }
                    } else if (Type.GOOGLE_MAP.equals(type)
                            || Type.SIMPLE_GOOGLE_MAP.equals(type)
                            || Type.MARKET.equals(type)
                            || Type.RATE_APP.equals(type)
                            || Type.SHARE_APP.equals(type)
                            || Type.TEASER.equals(type)
                            || Type.MAPS.equals(type)) {
                        // These types are reported available without looking at their argument.
                        return true;
                    }
				}
			}
		} catch(Exception e) {
			Log.e(logTag, "Error while checking the url ", e);
		}
		
		return false;
	}

   /**
    * A null cursor counts as no rows; moveToFirst is true only when the query returned at least
    * one row. The cursor is closed before returning, and any exception from the query reaches the
    * caller's catch.
    */
   private static boolean hasRows(Context context, String modelAvailableSql) {
        Cursor c = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).getDatabase(), modelAvailableSql);

        boolean hasRows = false;

        if (c != null) {
            hasRows = c.moveToFirst();

            c.close();
        }

        return hasRows;
    }

    /**
     * Returns null unless the type is simplegooglemap and the argument splits into 3 or 4 parts.
     * For "48.85$2.35$Title$Sub" it builds venue infos with latitude 48.85, longitude 2.35, title
     * "Title" and subtitle "Sub". A non-numeric coordinate throws NumberFormatException to the
     * caller.
     */
    public static Bundle getBundleForCustomMap(String type, String urlArgs) {
        Bundle args = null;
        if( Type.SIMPLE_GOOGLE_MAP.equals(type) ) {
            // The dollar sign is escaped because split takes a regex; trailing empty parts are
            // dropped, so "1$2$T$" yields 3 parts and no subtitle.
            String[] params = urlArgs.split("\\$");
            if(params.length == 4 || params.length == 3) {
                Double latitude = Double.parseDouble(params[0]);
                Double longitude = Double.parseDouble(params[1]);
                // Taking the path of the parsed Uri percent-decodes the text, so "My%20Venue"
                // becomes "My Venue".
                String title = Uri.parse(params[2]).getPath();
                String subtitle = null;
                if( params.length == 4 ) {
                    subtitle = Uri.parse(params[3]).getPath();
                }

                args = new Bundle();

                GOMarker.VenueInfos venueInfos = new GOMarker.VenueInfos(latitude, longitude, null,
                        title, subtitle, null,
                        null, null, false);
                args.putSerializable("com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS", venueInfos);

            }
        }

        return args;
    }

	/**
	 * The Intent is returned for the caller to start. It is null for an unknown type, after any
	 * caught exception, and for shareapp, which starts its own chooser here.
	 */
	public static Intent getIntent(Context context, String url) {
		Intent intent = null;
		try {
			if(url.startsWith(INTERNAL_URL_PREFIX)) {
				Matcher m = INTERNAL_PATTERN.matcher(url);
                FeatureHelper.FragmentIntent featureIntent;
				String type;

				while (m.find()) {
					type = m.group(1);
					
					if (Type.FEATURE.equals(type)) {
                        String featureKey = m.group(2);
						// Check if it is a feature activity
						featureIntent = FeatureHelper.getFragmentIntentForFeature(context, featureKey);
						if( featureIntent != null ) {
							intent = FeatureHelper.createModalFragmentActivity(context, featureIntent.clzz, featureIntent.args);
						} else {
							intent = FeatureHelper.getIntentForFeature(context, featureKey);
						}

					} else if (Type.ARTIST.equals(type)) {
						int artistId = Integer.parseInt(m.group(2));
						intent = GODetailsIntent.createIntent(context, 2, artistId);
					} else if (Type.EVENT.equals(type)) {
						int eventId = Integer.parseInt(m.group(2));
						intent = GODetailsIntent.createIntent(context, 0, eventId);
					} else if (Type.VENUE.equals(type)) {
						int venueId = Integer.parseInt(m.group(2));
						Bundle args = new Bundle();
						args.putInt("com.allevan.android.goevent.extra.VENUE_ID", venueId);
						args.putBoolean("com.allevan.android.goevent.extra.HAS_DATA", true);
						intent = FeatureHelper.createModalFragmentActivity(context, VenueScheduleListFragment.class, args);
					} else if (Type.HTML.equals(type)) {
                        int key = Integer.parseInt(m.group(2));

                        Bundle params = new Bundle();
                        params.putInt("com.allevan.android.goevent.extra.ID", key);
                        params.putString("com.allevan.android.goevent.extra.CONTENT",
                                GOTextManager.from(context).getString(key, 4, context));
                        intent = FeatureHelper.createModalFragmentActivity(context,
                                HtmlFragment.class,
                                params);

					} else if (Type.SIMPLE_GOOGLE_MAP.equals(type)) {
                        // args is null when the argument does not split into 3 or 4 parts, and it
                        // is passed on unchanged.
                        Bundle args = getBundleForCustomMap(type, m.group(2));
                        intent = FeatureHelper.createModalFragmentActivity(context,
                                GoogleMapFragment.class,
                                args);
                    } else if (Type.GOOGLE_MAP.equals(type)) {
                        // googlemap and maps take the same route: map parameters are turned into a
                        // fragment class and arguments for a modal activity.
                        featureIntent = FeatureHelper.getIntentForMapParameters(context, m.group(2));
                        intent = FeatureHelper.createModalFragmentActivity(context,
                                featureIntent.clzz,
                                featureIntent.args);
                    } else if (Type.MARKET.equals(type)) {
                        String appId = m.group(2);
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse( "market://" + appId ) );
                    } else if (Type.RATE_APP.equals(type)) {
                        // The social metric is sent when the Intent is built, whether or not the
                        // caller starts it.
                        GOMetricsManager.from(context).sendSocial("apps_platforms", "recommend_app", "googleplay");

                        String appUrl = GOAppInfo.INSTANCE.getApplicationMarketAppUrl(context);
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                    } else if (Type.SHARE_APP.equals(type)) {
                        // Share sends a social metric and a user "share" event before building the
                        // message.
                        GOMetricsManager.from(context).sendSocial("email", "share_app", null);

                        Bundle mailEventData = new Bundle();
                        mailEventData.putString("event_service", "mail");
                        String action = "share_app";
                        String shareType = GOMetricsManager.userMetricsShareTypeForAction(action);
                        mailEventData.putString("event_type", shareType);
                        mailEventData.putString("event_identifier", null);
                        GOMetricsManager.from(context).sendUserEvent("share", mailEventData);

                        GOTextManager tm = GOTextManager.from(context);
                        String applicationUrl = GOAppInfo.INSTANCE.getApplicationUrl(context);
                        String appName = GOAppInfo.INSTANCE.getProjectName(context);
                        // The localized format string receives the app name as its first argument
                        // and the application URL as its second.
                        String content = String.format(Locale.US, tm.getString(5), appName, applicationUrl); // AppName - url

                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, content);

                        try {
                            // The chooser is started here rather than returned, so intent stays
                            // null for this type; if no activity can handle it, a short error
                            // toast is shown instead.
                            context.startActivity(Intent.createChooser(sendIntent, tm.getString(114)));
                        } catch(ActivityNotFoundException e) {
                            GCToastUtils.showShortToast(context, tm.getString(51602), "ERROR_DEFAULT");
                        }
                    } else if (Type.TEASER.equals(type)) {
                        intent = GOTeaserUtils.getTeaserIntent(context);
                    } else if (Type.MAPS.equals(type)) {
                        featureIntent = FeatureHelper.getIntentForMapParameters(context,
                                m.group(2));
                        intent = FeatureHelper.createModalFragmentActivity(context,
                                featureIntent.clzz,
                                featureIntent.args);
                    }
				}
			}
		} catch(Exception e) {
			// A failure in any branch leaves intent as it was before the exception, usually null.
			Log.e(logTag, "Error while getting the intent ", e);
		}

		return intent;
	}
}
