/*
 * Holds one beacon trigger parsed from JSON: an id, the enter or exit mode it answers, a cooldown
 * in minutes and the actions to launch. tryToMakeValid has to run first; when it returns true the
 * id, mode and cooldown are set and actions is a non-empty list, which the other methods read
 * without null checks. fire launches the actions and stores the firing time in seconds in the
 * "beacons" SharedPreferences under the trigger id, the same key the cooldown check reads.
 */
package com.allevan.android.goevent.goframework.beacons.model.trigger;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.goframework.beacons.GOBeaconRegionProvider;
import com.allevan.android.goevent.goframework.beacons.model.action.GOAbstractBeaconAction;
import com.allevan.android.goevent.goframework.manager.GOBeaconManager;

import java.util.ArrayList;

public class GOBeaconTrigger implements GOBeaconRegionProvider.ValidableModel {

    /**
     * Describe when the trigger is triggered
     */
    public enum TriggerMode {
        /**
         * Gson matches these constant names against the JSON "mode" string, so they must match it
         * exactly.
         */
        onEnter, onExit
    }

    /*
     ** PROPERTIES
     */

    @SerializedName("id")
    private String triggerId;

    @SerializedName("mode")
    protected TriggerMode mode;

    /**
     * Cooldown in minutes; isAlreadyTriggeredInRangeTime multiplies it by 60 to compare with
     * seconds.
     */
    @SerializedName("range_time")
    protected Integer rangeTime;

    @SerializedName("actions")
    private ArrayList<GOAbstractBeaconAction> actions;

    /*
     ** METHODS
     */

    /* Public */

    /**
     * Launches every action of this trigger and records when it fired.
     */
    public void fire(Context context) {
        SharedPreferences pref = context.getSharedPreferences("beacons", 0);
        long currentTimestamp = System.currentTimeMillis() / 1000;

        for (GOAbstractBeaconAction action : actions) {
            action.launch(context, triggerId);
        }

        // Stored only after every action has launched; apply writes asynchronously, and this value
        // starts the next cooldown.
        pref.edit().putLong(triggerId, currentTimestamp).apply();
    }

    /**
     * Returns true only when triggerMode equals the configured mode and the cooldown has passed;
     * for example, an onExit event for an onEnter trigger returns false without reading
     * preferences.
     */
    public boolean shouldRespondOnEnterExit(TriggerMode triggerMode, Context context) {
        Log.d(GOBeaconManager.LOG_TAG, triggerId + " should trigger?");
        boolean doTrigger = false;

        if (triggerMode == this.mode) {
            Log.d(GOBeaconManager.LOG_TAG, "    trigger mode is ok! " + triggerMode);
            if (isAlreadyTriggeredInRangeTime(context)) {
                Log.d(GOBeaconManager.LOG_TAG, "    rangeTime is ok!");
                doTrigger = true;
            }
        }

        if (doTrigger) {
            Log.d(GOBeaconManager.LOG_TAG, "    yes!");
        } else {
            Log.d(GOBeaconManager.LOG_TAG, "    no!");
        }

        return doTrigger;
    }

    /**
     * This method will return true if the trigger has not been triggered recently
     * (i.e. less than [rangeTime] minute ago).
     */
    protected boolean isAlreadyTriggeredInRangeTime(Context context) {
        // A trigger that never fired reads 0, so the difference is the whole epoch time and the
        // check passes. Example: rangeTime 5 gives 300 seconds; last fired at 1000 and now 1250
        // gives 250, which is not above 300, so it returns false.
        SharedPreferences preferences = context.getSharedPreferences("beacons", 0);
        long lastTriggerTimestamp = preferences.getLong(triggerId, 0);
        long currentTimestamp = System.currentTimeMillis() / 1000;

        long differenceTimestamp = currentTimestamp - lastTriggerTimestamp;

        return differenceTimestamp > rangeTime * 60;
    }

    /*
     ** INTERFACE ValidableModel
     */

    @Override
    public boolean tryToMakeValid(Context context) {
        // Actions are filtered even when the raw fields are invalid, and the field is replaced by
        // the filtered list either way; three actions with one valid leave a one-element list.
        final boolean rawDataIsValid = (triggerId != null && !triggerId.isEmpty()) &&
                (mode != null) &&
                (rangeTime != null);

        // keep only the valid actions
        ArrayList<GOAbstractBeaconAction> validActions = new ArrayList<>();

        if (this.actions != null) {
            for (GOAbstractBeaconAction action : this.actions) {
                if (action.tryToMakeValid(context)) {
                    validActions.add(action);
                }
            }
        }

        this.actions = validActions;

        if (!rawDataIsValid || this.actions.isEmpty()) {
            Log.e(GOBeaconTrigger.class.getSimpleName(), "Trigger is invalid; will be ignored");
            return false;
        }

        return true;
    }

    /*
     ** GETTERS / SETTERS
     */

    public String getId() {
        return triggerId;
    }
}
