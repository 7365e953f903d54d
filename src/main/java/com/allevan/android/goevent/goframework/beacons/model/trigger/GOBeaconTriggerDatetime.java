/*
 * Narrows a base trigger to a date window: it responds only when the base mode and cooldown checks
 * pass and the current time lies strictly between startDate and endDate.
 */
package com.allevan.android.goevent.goframework.beacons.model.trigger;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class GOBeaconTriggerDatetime extends GOBeaconTrigger {

	/*
	** PROPERTIES
	*/
	
	@SerializedName("start_date")
	Date startDate;
	
	@SerializedName("end_date")
	private Date endDate;
	
	/*
	** METHODS
	*/
	
	/* Public */

	@Override
	public boolean shouldRespondOnEnterExit(TriggerMode mode, Context context) {
		// The base mode and cooldown checks run before the date window is looked at.
		boolean doTrigger = super.shouldRespondOnEnterExit(mode, context);
		
		if (!doTrigger) {
			return false;
		}
		
		doTrigger = isActiveNow();
		
		return doTrigger;
	}

	/*
	** INTERFACE ValidableModel
	*/

	@Override
	public boolean tryToMakeValid(Context context) {
		// Dates are checked first; when they are missing or out of order, && skips the base
		// validation, so the action list is left unfiltered.
		return (startDate != null && endDate != null && startDate.compareTo(endDate) < 0) && super.tryToMakeValid(context);
	}

	/* Private */
	
	private boolean isActiveNow() {
		Date date = new Date();
		
		return date.compareTo(startDate) > 0 && date.compareTo(endDate) < 0;
	}
}
