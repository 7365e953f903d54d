package com.allevan.android.goevent.goframework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.goframework.manager.GOAlertManager;

/**
 * This receiver resets all alerts when it receives a broadcast.
 */
public class AlertConfigReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast of any kind triggers the reset, because the intent is never inspected.
		GOAlertManager.from(context).resetAll();
	}
}
