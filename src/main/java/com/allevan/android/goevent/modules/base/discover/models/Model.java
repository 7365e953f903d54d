/*
 * Base type for discover list entries. Each subclass returns one of these constants as its kind,
 * and the values are not contiguous because advertising uses 8.
 */
package com.allevan.android.goevent.modules.base.discover.models;

public abstract class Model {

	public static final int DAILY_HEADER_TYPE = 0;
	public static final int CELL_TYPE = 1;
	public static final int FESTIVAL_HEADER_TYPE = 2;
	public static final int ADVERTISING_TYPE = 8;
	
	public int id;
	public int internalId;
	
	public abstract int getModelType();
	
}
