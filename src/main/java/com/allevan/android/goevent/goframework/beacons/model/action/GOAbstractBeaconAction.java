package com.allevan.android.goevent.goframework.beacons.model.action;

import android.content.Context;

import com.allevan.android.goevent.goframework.beacons.GOBeaconRegionProvider;

/**
 * Base of the actions a trigger fires. The concrete class is picked from the JSON "type" field by
 * GOBeaconActionTypeDeserializer.
 */
public abstract class GOAbstractBeaconAction implements GOBeaconRegionProvider.ValidableModel {

    /*
     ** METHODS
     */

    /* Public */

    /**
     * Runs the action; uniqueId is the id of the trigger that fired it.
     */
    public abstract void launch(Context context, String uniqueId);
}
