/*
 * Discover list entry that wraps an Ad. setAd copies the ad's id into both model ids, and the
 * banner, link and id getters read from the wrapped ad.
 */
package com.allevan.android.goevent.modules.base.discover.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.allevan.android.goevent.modules.ads.Ad;

public class AdModel extends Model {

	public Ad ad;
	
	public void setAd(Ad ad) {
		this.ad = ad;
		this.id = ad.getId();
		this.internalId = ad.getId();
	}
	
	/**
	 * The ad field starts null, so this method and the other getters throw NullPointerException if
	 * setAd has not been called.
	 */
	public Drawable getAdBanner(Context context){
		return ad.getImage(context);
	}
	
	public String getAdLink(){
		return ad.getLink();
	}
	
	public int getAdId(){
		return ad.getId();
	}

	@Override
	public int getModelType() {
		return ADVERTISING_TYPE;
	}
	
}
