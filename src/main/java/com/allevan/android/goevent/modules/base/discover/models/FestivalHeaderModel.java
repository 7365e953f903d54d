/*
 * Discover list entry that holds only the image name of a festival header.
 */
package com.allevan.android.goevent.modules.base.discover.models;

public class FestivalHeaderModel extends Model {
	
	public String imageName;
	
	@Override
	public int getModelType() {
		return FESTIVAL_HEADER_TYPE;
	}
}
