package com.allevan.android.goevent.goframework.beacons.model.trigger;

/**
 * Trigger with no date window: only the mode and the range time of the base trigger gate it.
 */
public class GOBeaconTriggerAlways extends GOBeaconTrigger {
}
