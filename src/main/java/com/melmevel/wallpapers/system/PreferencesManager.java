/*
 * Shared access to a few app settings kept in the default SharedPreferences, plus a purchase flag
 * that lives in memory only. Every getter and setter goes through get, which caches the
 * preferences object from the first context it receives.
 */
package com.melmevel.wallpapers.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferencesManager {
	
	private SharedPreferences m_sharedPreferences;
	private static final PreferencesManager INSTANCE = new PreferencesManager();

	/**
	 * These keys name the stored entries. KEY_RATE_CHANCE stores under "RATE_CHANCE", so changing
	 * any string here orphans values already saved.
	 */
	String KEY_USE_NOTIFICATION = "KEY_USE_NOTIFICATION";
	String KEY_LAST_BACKGROUND = "KEY_LAST_BACKGROUND";
	String KEY_NOTIFICATION_TIME = "KEY_NOTIFICATION_TIME";
	String KEY_RATE_CHANCE = "RATE_CHANCE";
	String KEY_USE_HW_ACCELERATION = "KEY_USE_HW_ACCELERATION";
	String KEY_CATEGORY_LIVE_WALLPAPER = "KEY_CATEGORY_LIVE_WALLPAPER";
	String KEY_RECOMMEND_LIVE_WALLPAPER = "KEY_RECOMMEND_LIVE_WALLPAPER";
	String KEY_INTERSTITIAL_AD_CHANCE = "KEY_INTERSTITIAL_AD_CHANCE";
	String KEY_IS_LETTER_DISPLAYED = "KEY_IS_LETTER_DISPLAYED";
	String KEY_SELECTED_WEEKDAY_OFFSET = "KEY_SELECTED_WEEKDAY_OFFSET";

	/**
	 * Never saved, so it reads false again in each new process until setIsPurchasedUser runs.
	 */
	private boolean m_isPurchasedUser;

	public static PreferencesManager getInstance() {
		return INSTANCE;
	}
	
	public int getSelectedWeekdayOffset(Context context) {
		return get(context).getInt(KEY_SELECTED_WEEKDAY_OFFSET, 0);
	}

	public void setSelectedWeekdayOffset(Context context, int weekdayOffset) {
		get(context).edit().putInt(KEY_SELECTED_WEEKDAY_OFFSET, weekdayOffset).apply();
	}

	public int getInterstitialAdChance(Context context) {
		return get(context).getInt(KEY_INTERSTITIAL_AD_CHANCE, 0);
	}

	public void setInterstitialAdChance(Context context, int chance) {
		get(context).edit().putInt(KEY_INTERSTITIAL_AD_CHANCE, chance).apply();
	}
	
	public int getRateChance(Context context) {
		// A fresh install starts at 90; RatingDialog counts this up to 100.
		return get(context).getInt(KEY_RATE_CHANCE, 90);
	}

	public void setRateChance(Context context, int chance) {
		get(context).edit().putInt(KEY_RATE_CHANCE, chance).apply();
	}
	
	public boolean getIsPurchasedUser() {
		return m_isPurchasedUser;
	}

	public void setIsPurchasedUser(boolean isPurchasedUser) {
		m_isPurchasedUser = isPurchasedUser;
	}

	/**
	 * Later calls ignore their context once the first one has filled the cache.
	 */
	private SharedPreferences get(Context context) {
		if (m_sharedPreferences == null) {
			m_sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return m_sharedPreferences;
	}
}
