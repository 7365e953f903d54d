/*
 * Stores notifications by id and by time, persists each one as JSON in SharedPreferences, and
 * shows new ones to the user. notify builds a notification through the given builder, then stores
 * it. It shows a system notification when no activity is in front, or an alert dialog on the
 * current activity otherwise. processNotification marks a notification read and opens its URL
 * target or a rich-push screen. The activity lifecycle callbacks keep inBackground and
 * currentActivity up to date, and those two fields decide which display path is taken. Listeners
 * receive the full time-ordered list after every store.
 */
package com.allevan.android.goevent.goframework.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.notification.AbsNotificationBuilder;
import com.allevan.android.goevent.goframework.notification.NotificationAdapter;
import com.allevan.android.goevent.goframework.notification.NotificationBuildListener;
import com.allevan.android.goevent.goframework.notification.ReminderNotificationBuilder;
import com.allevan.android.goevent.goframework.notification.model.notification.AbsNotification;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.richpush.RichPushFragment;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class GONotificationManager implements Application.ActivityLifecycleCallbacks, GOManager {

    public static final String EXTRA_NOTIFICATION_ID = "com.allevan.android.goevent.goframework.manager.GONotificationManager.EXTRA_NOTIFICATION_ID";

    private static final String TAG = GONotificationManager.class.getSimpleName();

    private static GONotificationManager instance;

    private Context context;
    private SharedPreferences settings;
    /**
     * Starts true and is flipped by the lifecycle callbacks. It picks both the build mode (sync or
     * async) and the display mode (system notification or dialog).
     */
    private boolean inBackground;
    private SharedPreferences notificationPrefs;
    /**
     * Holds every stored notification by id. notificationsByTime holds only those whose
     * shouldAppearInList() is true.
     */
    private HashMap<String, AbsNotification> notificationsById;
    private TreeMap<Long, AbsNotification> notificationsByTime;
    private List<NotificationListener> listeners = new ArrayList<>();
    private Activity currentActivity;

    /**
     * Passed into NotificationAdapter so the date fields of stored notifications use this fixed
     * text format when written and read.
     */
    private static Gson dateGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private static Gson notificationGson = new GsonBuilder().registerTypeHierarchyAdapter(AbsNotification.class, new NotificationAdapter(dateGson))
            .create();

    /**
     * The context from the first call is kept for the life of the singleton; contexts passed later
     * are ignored.
     */
    public static GONotificationManager from(Context context) {
        if (instance == null) {
            instance = new GONotificationManager(context);
        }
        return instance;
    }

    private GONotificationManager(Context context) {

        this.context = context;
        settings = context.getSharedPreferences("goevent", 0);

        inBackground = true;
        notificationPrefs = context.getSharedPreferences("notifications_725ce8f5071276699ec1be75ceb21f44", 0);
        notificationsById = new HashMap<>();
        // Orders keys newest first; two notifications with the same timestamp keep only the last.
        notificationsByTime = new TreeMap<>(new Comparator() {
            public int compare(Object x, Object y) {
                return compareTimes((Long) x, (Long) y);
            }

            public int compareTimes(Long time1, Long time2) {
                return time2.compareTo(time1);
            }
        });

        // Each key is a notification id and each value is the JSON written by storeNotification.
        // Values are cast to String, so only string entries are expected in this file.
        final Map<String, ?> notificationContainer = notificationPrefs.getAll();
        Set<? extends Entry<String, ?>> nots = notificationContainer.entrySet();
        for (Entry<String, ?> notificationItem : nots) {
            if (notificationItem.getValue() != null) {
                AbsNotification notification = notificationGson.fromJson((String) notificationItem.getValue(), AbsNotification.class);
                notificationsById.put(notificationItem.getKey(), notification);
                if (notification.shouldAppearInList()) {
                    notificationsByTime.put(notification.getTimestamp(), notification);
                }
            }
        }
    }

    /**
     * The builder reports back through the listener below. The success branch stores the
     * notification first, so it is kept and listed even when nothing is shown on screen.
     */
    public void notify(@NonNull AbsNotificationBuilder builder) {
        //The notification will be sent if the user accepts notifications OR if it is a reminder and reminders are enabled.
        Boolean hasToDisplayDueToReminderNotification = builder instanceof ReminderNotificationBuilder
                && settings.getLong(GOUtils.getAlertTimeKey(), Constants.ALERT_TIME_BEFORE_CHOICE_DEFAULT)!=-1L;
        // If the notification setting key is absent, notifications count as allowed.
        Boolean isNotificationAllowed = settings.getBoolean(GOUtils.getNotification(), true);

        // Even with notifications turned off, a reminder still goes through unless the alert time
        // setting is exactly -1.
        if (isNotificationAllowed || hasToDisplayDueToReminderNotification) {
            NotificationBuildListener notificationBuildListener = new NotificationBuildListener() {
                @Override
                public void onNotificationBuildSuccess(final AbsNotification notification) {
                    storeNotification(notification);

                    if (notification.shouldAppearInList()) {
                        GOMetricsManager metricsManager = GOMetricsManager.from(context);

                        // The inbox metric id is provider, title and id joined by underscores, for
                        // example "p_Hello_42".
                        String notificationId = notification.getProvider() +
                                "_" + notification.getTitle() +
                                "_" + notification.getId();

                        metricsManager.sendEvent("feature_notification_inbox", "inbox_received",
                                notificationId, null);
                    }

                    if (inBackground) {
                        final Intent myIntent = new Intent(context, MainMobileActivity.class);
                        myIntent.putExtra(EXTRA_NOTIFICATION_ID, notification.getId());
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // A random request code makes each PendingIntent distinct, so its extra is
                        // not merged into an earlier one. The same value is used as the system
                        // notification id, so new notifications do not replace earlier ones.
                        final int notifyId = UUID.randomUUID().hashCode();
                        final PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, myIntent, 0);

                        // The pattern starts immediately, then gives four 600 ms buzzes with 400
                        // ms pauses between them.
                        long[] vibrationPattern = new long[]{0, 600, 400, 600, 400, 600, 400, 600};

                        final SharedPreferences prefs = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
                        boolean hasSound = prefs.getBoolean(GOUtils.getSound(), true);

                        // When the user turned sound off, a null URI is passed, so the
                        // notification plays no sound.
                        Uri defaultSoundUri = hasSound ? Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                                "://" + context.getPackageName() + "/" + R.raw.goevent_full) : null;
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.ic_stat_bar)
                                .setWhen(System.currentTimeMillis())
                                .setAutoCancel(true)
                                .setVibrate(vibrationPattern)
                                .setSound(defaultSoundUri)
                                .setContentTitle(context.getString(R.string.app_name))
                                .setContentText(notification.getTitle())
                                .setTicker(notification.getTitle())
                                .setContentIntent(pendingIntent);
                        Notification builtNotification = builder.build();

                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.notify(notifyId, builtNotification);
                    } else {
                        // The activity is read into a local because onActivityPaused may clear the
                        // field before the runnable runs. With no activity, the notification stays
                        // stored but is not shown.
                        final Activity activity = currentActivity;
                        if (activity == null) {
                            return;
                        }
                        // The dialog is created on the activity's UI thread, since in the
                        // foreground the notification is built with buildAsyncNotification.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.setTitle(notification.getTitle());
                                alertDialog.setCancelable(false);
                                GOTextManager t = GOTextManager.from(context);
                                // The negative button has an empty handler, so it only closes the
                                // dialog.
                                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, t.getString(105), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                // An open button is added only when there is a body or a URL to
                                // open. It goes through processNotification with showRightMenu
                                // false, so the right menu is never opened from here.
                                if (!TextUtils.isEmpty(notification.getBody()) || !TextUtils.isEmpty(notification.getButtonUrl())) {
                                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, t.getString(120), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            processNotification(notification.getId(), false);
                                        }
                                    });
                                }
                                alertDialog.show();
                            }
                        });
                    }
                }

                @Override
                public void onNotificationBuildFailure(NotificationBuildListener.NotificationException exception) {
                    Log.e(TAG, "Can't notify; The builder returned :" + exception.getMessage());
                }
            };
            // In the background the builder runs buildNotification; in the foreground it runs
            // buildAsyncNotification. Both report to the same listener.
            if (inBackground) {
                builder.buildNotification(context, notificationBuildListener);
            } else {
                builder.buildAsyncNotification(context, notificationBuildListener);
            }
        }
    }

    /**
     * Unknown ids are ignored. Otherwise the notification is marked read, routed to a screen, and
     * a click metric is sent.
     */
    public void processNotification(String notificationId, boolean showRightMenu) {
        final AbsNotification notification = notificationsById.get(notificationId);
        if (notification == null) {
            return;
        }
        // The notification is saved again only when its read state actually changes, which also
        // refreshes the listeners.
        if (notification.isUnread()) {
            notification.readNotification();

            storeNotification(notification);
        }

        // When the notification has neither body nor URL and the click came from the right menu,
        // the menu is shown on segment 1. It is shown once more after 1000 ms through a Handler on
        // the calling thread's looper.
        if (TextUtils.isEmpty(notification.getBody()) && TextUtils.isEmpty(notification.getButtonUrl()) && showRightMenu) {
            if (currentActivity instanceof MainMobileActivity) {
                //notification coming from the right menu, but no content, so show the menu
                final MainMobileActivity mainMobileActivity = (MainMobileActivity) currentActivity;
                mainMobileActivity.setRightMenuActiveSegment(1);
                mainMobileActivity.showRightMenu();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainMobileActivity.showRightMenu();
                    }
                }, 1000);
            }
        }

        Intent intent;
        // Routing: an empty body with a URL first tries an internal URL intent, then a modal
        // fragment for that URL. Any non-empty body opens RichPushFragment, whatever the URL.
        // Empty body and empty URL open nothing.
        if (TextUtils.isEmpty(notification.getBody()) && !TextUtils.isEmpty(notification.getButtonUrl())) {
            intent = GOInternalUrlHelper.getIntent(context, notification.getButtonUrl());
            if (intent == null) {
                FeatureHelper.FragmentIntent fragmentIntent = GOIntentHelper.getUrlFragmentIntent(context, notification.getButtonUrl(), true);
                if (fragmentIntent != null) {
                    intent = FeatureHelper.createModalFragmentActivity(context, fragmentIntent.clzz, fragmentIntent.args);
                }
            }
            // Without a current activity nothing is started, but the click metric below is still
            // sent.
            if (intent != null && currentActivity != null) {
                currentActivity.startActivity(intent);
            }
        } else if (!TextUtils.isEmpty(notification.getBody())) {
            //create the RichPush intent
            Bundle b = new Bundle();
            b.putString("com.allevan.android.goevent.extra.GCM_ID", notification.getId());
            b.putString("com.allevan.android.goevent.extra.EXTRA_MESSAGE", notification.getTitle());
            b.putString("com.allevan.android.goevent.extra.EXTRA_BODY", notification.getBody());
            b.putString("com.allevan.android.goevent.extra.EXTRA_BUTTON_URL", notification.getButtonUrl());
            b.putString("com.allevan.android.goevent.extra.EXTRA_BUTTON_LABEL", notification.getButtonLabel());
            b.putLong("com.allevan.android.goevent.extra.DATE", notification.getTimestamp());
            b.putInt("com.allevan.android.goevent.extra.GCM_TYPE", notification.getType());
            b.putString("com.allevan.android.goevent.extra.PROVIDER", notification.getProvider());

            if (currentActivity != null) {
                currentActivity.startActivity(FeatureHelper.createModalFragmentActivity(context, RichPushFragment.class, b));
            }
        }

        //send detail opened event
        String id = notification.getProvider() + "_" + notification.getTitle()
                + "_" + notificationId + "_" + notification.getButtonUrl();
        // This id also includes the button URL, unlike the inbox metric id built in notify.
        GOMetricsManager.from(context).sendEvent("feature_notification_inbox", "notif_clic",
                id, null);
    }

    /**
     * Returns a copy in newest-first order, so callers can change it without touching the store.
     */
    public ArrayList<AbsNotification> getNotificationsList() {
        return new ArrayList<>(notificationsByTime.values());
    }

    /**
     * A notification with an existing id overwrites the earlier one in the id map and in
     * preferences. apply() writes the preferences asynchronously.
     */
    private void storeNotification(AbsNotification notification) {
        notificationsById.put(notification.getId(), notification);
        if (notification.shouldAppearInList()) {
            notificationsByTime.put(notification.getTimestamp(), notification);
        }

        notificationPrefs.edit().putString(notification.getId(), notificationGson.toJson(notification, notification.getClass())).apply();
        notifyListeners();
    }

    /**
     * Null is ignored; adding the same listener twice makes it get called twice.
     */
    public void addNotificationListener(NotificationListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeNotificationListener(NotificationListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Each listener gets its own freshly built copy of the list.
     */
    private void notifyListeners() {
        for (NotificationListener listener : listeners) {
            listener.onNotificationAdded(getNotificationsList());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Starting or resuming any activity marks the app as in front and makes that activity the
        // target for dialogs and started screens.
        inBackground = false;
        this.currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        inBackground = false;
        this.currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pausing clears the target, so notifications arriving between this pause and the next
        // start or resume are shown as system notifications.
        inBackground = true;
        currentActivity = null;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void flush(@NonNull Context context) {

    }

    /**
     * Called after each store, with the whole current list, not just the new item.
     */
    public interface NotificationListener {
        void onNotificationAdded(ArrayList<AbsNotification> newList);
    }
}
