/*
 * Discover list entry that holds only the text of a daily header.
 */
package com.allevan.android.goevent.modules.base.discover.models;

public class DailyHeaderModel extends Model {
	
	public String text;
	
	@Override
	public int getModelType() {
		return DAILY_HEADER_TYPE;
	}
}
