/*
 * Plain data holder for one discover event cell. Its fields are public and have no accessors or
 * checks, and it reports its kind as CELL_TYPE.
 */
package com.allevan.android.goevent.modules.base.discover.models;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;

import java.util.Date;

public class CellModel extends Model {

	public String audioUrl;
	public GOAudioConstants.AudioType audioType;
	public int onAir;
	public int playerButtonStatus;
	public String photoSuffix;
	public Date startDate;
	public Date startDateTime;
	public String subtitle;
	public int tagColor;
	public String title;
	public int type;
	
	@Override
	public int getModelType() {
		return CELL_TYPE;
	}

}
