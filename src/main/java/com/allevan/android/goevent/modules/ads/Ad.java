/*
 * Holds one advertisement as Gson reads it from JSON: type, state, scheduling dates, weight,
 * optional image suffix and link. The enums map the numeric JSON codes to constants through
 * @SerializedName, and each fromValue maps a plain int the same way, returning null for codes it
 * does not list. getImage builds the image name once from the type code, id, suffix and current
 * language code, keeps it in a transient field and asks the image manager for the drawable by that
 * name.
 */
package com.allevan.android.goevent.modules.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.Date;
import java.util.Locale;

public class Ad implements GOUtils.BaseType {
	
	public enum AdType {
		@SerializedName("1") Banner(1), 
		@SerializedName("2") Interstitial(2);
		
		private int value;   

		private AdType(int value) {
			this.value = value;
		}
		

		public int getValue() {
			return value;
	     }
		
		public static AdType fromValue(int i) {
		
			switch (i) {
			
			case 1:
				return Banner;
				
			case 2: 
				return Interstitial;
				
			default:
				return null;
			}
		}
	}
	
	public enum AdState {
		@SerializedName("0") Inactive(0), 
		@SerializedName("1") Active(1), 
		@SerializedName("2") Scheduled(2);
		
		private int value;

		private AdState(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
	    }
		
		public static AdState fromValue(int i) {
			
			switch (i) {
			
			case 0:
				return Inactive;
				
			case 1: 
				return Active; 
				
			case 2: 
				return Scheduled;
				
			default:
				return null;
			}
		}
	}

	@SerializedName("id")
	private int id;
	
	@SerializedName("ad_type")
	private AdType adType;
	
	@SerializedName("state")
	private AdState adState;
	
	@SerializedName("start_datetime")
	private Date startDateTime;
	
	@SerializedName("end_datetime")
	private Date endDateTime;
	
	@SerializedName("weight")
	private int weight;
	
	/**
	 * Transient, so Gson neither writes nor reads it; it starts null and is filled by getImage.
	 */
	private transient String imageName;
	
	@SerializedName("image_suffix")
	private String imageSuffix;
	
	@SerializedName("link")
	private String link;
	
	public static int AD_ROW_INDEX = 2;
	
	public static int AD_DISCOVER_ROW_INDEX = 1;
	
	/**
	 * With Banner (1), id 42, suffix x and language code en the format gives ad_1_42_x_en;
	 * Locale.US keeps the numbers in ASCII digits.
	 */
	private static String imageNameFormat = "ad_%d_%d_%s_%s";
	
	
	public Ad(int id, AdType adType, AdState adState, Date startDateTime, Date endDateTime, int weight, String imageSuffix, String link) {
		this.id = id;
		this.adType = adType;
		this.adState = adState;
		this.startDateTime = startDateTime;
		this.endDateTime = endDateTime;
		this.weight = weight;
		this.imageName = null;
		this.imageSuffix = imageSuffix;
		this.link = link;
	}

	public int getId() {
		return id;
	}

	public int getWeight() {
		return weight;
	}
	
	public Drawable getImage(Context context) {

		// Built only once: a null suffix leaves the name null, and a later change of language code
		// does not alter a name already built.
		if(imageSuffix != null && imageName == null)  {
			imageName = String.format(Locale.US, imageNameFormat, adType.getValue(), id, imageSuffix, GOLocaleManager.from(context).getLanguageStringCode());
		}
			
		return GOImageManager.from(context).getImageDrawable(imageName);
	}

	public AdType getAdType() {
		return adType;
	}

	public AdState getAdState() {
		return adState;
	}

	public Date getStartDateTime() {
		return startDateTime;
	}

	public Date getEndDateTime() {
		return endDateTime;
	}
	
	public String getLink() {
		return link;
	}
	
	@Override
    public int getBaseType() {
        return 8;
    }
}
