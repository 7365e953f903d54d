/*
 * Turns an alarm broadcast into a reminder notification for one performance. The alarm intent
 * carries the performance's content URI as its data. The id read from that URI and a fresh batch
 * id go into a payload, which GONotificationManager displays.
 */
package com.allevan.android.goevent.goframework.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;

import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.notification.ReminderNotificationBuilder;
import com.allevan.android.goevent.goframework.notification.model.payload.ReminderNotificationPayload;

import java.util.UUID;

/**
 * This receiver listen for alarms and handle the dispatching
 * of those alarms as pop-up notification to user with the proper
 * data.
 */
public class AlertReceiver extends BroadcastReceiver {

	private static final long[] vibrationPattern = { 0, 600, 400, 600, 400, 600, 400, 600 };

	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.allevan.summertime.schedule", "performances/*", 2048);
		uriMatcher.addURI("com.allevan.summertime.schedule", "shows/*", 2304);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Alarms still fire when alerts are turned off; they are dropped here without notifying.
		if (!GOAlertManager.from(context).areAlertsEnabled()) return;
		Uri performanceUri = intent.getData();
		if (performanceUri == null) return;
		// parseId reads the last path segment as a long, e.g. .../performances/42 gives 42. The
		// cast to int keeps only the low 32 bits.
		int performanceId = (int) ContentUris.parseId(performanceUri);
		// A new random value for each alarm, so no two reminders share a batch id.
		String batchId = String.valueOf(UUID.randomUUID().hashCode());

		GONotificationManager.from(context).notify(
				new ReminderNotificationBuilder(
						new ReminderNotificationPayload(batchId, performanceId)));
	}
}
