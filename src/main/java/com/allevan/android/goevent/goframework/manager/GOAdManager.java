/*
 * Reads the "ad_config" JSON from the config manager with Gson, sorts ads into banner and
 * interstitial lists, and returns one at random with chances in proportion to each ad's weight.
 * Only ads whose image is available locally and whose weight is non-zero take part. flush()
 * rebuilds both lists from the current config.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.allevan.android.goevent.modules.ads.Ad;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Random;

public class GOAdManager implements GOManager {

    private static GOAdManager instance;
	
	private Context appContext;
	private ArrayList<Ad> bannerAds;
	private ArrayList<Ad> interstitialAds;
    private Random random;
    
	private GOAdManager(Context context) {
		
        random = new Random();
		loadAds(context);
	}
	
	// -- GOManager override --
	
	public static GOAdManager from(Context context) {
		
		if(instance == null) {
			
			instance = new GOAdManager(context);
		}
		
		return instance;
	}
	
	@Override
	public void flush(Context context) {

		loadAds(context);
	}
	
	// -- Ads picker --
	
	private void loadAds(Context context) {
		
		appContext = context.getApplicationContext();
		bannerAds = new ArrayList<Ad>();
		interstitialAds = new ArrayList<Ad>();
				
		String adConfigString = GOConfigManager.from(appContext).getString("ad_config");
		Type type = new TypeToken<ArrayList<Ad>>(){}.getType();
		// Gson returns null for a null config string, leaving both lists empty; ads of any other
		// type are dropped.
		ArrayList<Ad> ads = (ArrayList<Ad>) new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(adConfigString, type);
		
		if(ads != null) {
			
			for(Ad ad : ads) {
				
				if(ad.getAdType().getValue() == Ad.AdType.Banner.getValue()) {
					
					bannerAds.add(ad);
				}
				else if(ad.getAdType().getValue() == Ad.AdType.Interstitial.getValue()) {
					
					interstitialAds.add(ad);
				}
			}
		}
	}
	
	public Ad getAdBanner() {
		
		return pickAd(Ad.AdType.Banner);
	}
	
	public Ad getAdInterstitial() {
		
		return pickAd(Ad.AdType.Interstitial);
	}
	
	private Ad pickAd(Ad.AdType adType) {
		
		Ad ret = null;
		
		// Any type other than Banner draws from the interstitial list.
		if(adType.getValue() == Ad.AdType.Banner.getValue()) {
			
			ret = pickWeightedAd(bannerAds);
		}
		else {
			
			ret = pickWeightedAd(interstitialAds);
		}
		
		return ret;
	}
	
	/**
	 * Returns null when no ad qualifies. With weights 3 and 1 the total is 4: a draw of 0 to 2
	 * picks the first ad, 3 picks the second.
	 */
	private Ad pickWeightedAd(ArrayList<Ad> adSet) {
		
		Ad	ret		= null;
		int weight	= 0;
		int total	= 0;
		
		ArrayList<Ad> available = new ArrayList<Ad>();
        
        // Keep only ads having an image and a non-zero weight
        for(Ad ad : adSet) {
            
            // Image availability is checked on each pick, so an ad whose image becomes available
            // later can be chosen without a reload.
            if(ad.getImage(appContext) != null && ad.getWeight() != 0) { // Only list ads having their image locally available
                
                available.add(ad);
                total += ad.getWeight();
            }
        }
		
		// If there is only one ad to choose from return it
		if(available.size() == 1) {
		    
            ret = available.get(0);
		}
		// Else give it to the luck of the draw
		else if(available.size() > 1) {
			
			int rand = random.nextInt(total);
			
			for(Ad ad : available) {
				
				if(rand >= weight && rand < weight + ad.getWeight()) {
					
					ret = ad;
					break;
				}
				
				weight += ad.getWeight();
			}
		}
		
		return ret;
	}
}
