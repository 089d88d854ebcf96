/*
 * Keeps the app's ad state in one process-wide object. The loaders read unit ids from string
 * resources through the stored application context and hand the Activity to the ads SDK. Native
 * results and the rewarded ad are stored by this class's own callbacks, while interstitials reach
 * the lists only when callers pass them to addInterstitialAdsList. The loading flags are plain
 * fields that only callers set and read.
 */
package com.melmevel.wallpapers.system;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.melmevel.wallpapers.R;

import java.util.ArrayList;

/**
 * Singleton holding the ads shared by all screens: the AdMob native ads, the loaded interstitials
 * and the cached rewarded interstitial. init must run first, since unit ids are read through its
 * context.
 */
public final class AdCheckManager {
	private static final AdCheckManager INSTANCE = new AdCheckManager();
	/**
	 * Passed to loadAds as the number of native ads asked for in one request.
	 */
	private static final int NATIVE_AD_COUNT = 5;

	/**
	 * Null until init runs; a loader called earlier fails when it calls getString on it.
	 */
	private Context m_context;
	/**
	 * Nothing here removes entries, so each loadAdMobNativeAds call can add up to five more.
	 */
	private final ArrayList<NativeAd> m_adMobNativeAdList = new ArrayList<NativeAd>();
	private final ArrayList<InterstitialAd> m_interstitialAdsList = new ArrayList<InterstitialAd>();
	private final ArrayList<RewardedInterstitialAd> m_rewardedInterstitialAdsList = new ArrayList<RewardedInterstitialAd>();
	/**
	 * One slot: each successful load replaces the previous ad.
	 */
	private RewardedInterstitialAd m_rewardedInterstitialAd;
	private boolean m_isLoadingInterstitial;
	private boolean m_isLoadingRewardedInterstitial;

	/**
	 * Tells whether the Audience Network SDK is ready.
	 */
	public interface AdAvailabilityCallback {
		void onAvailable();

		void onNotAvailable();
	}

	private AdCheckManager() {
	}

	public static AdCheckManager getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// Keeping the application context avoids holding an Activity in the static instance; a
		// second call replaces the stored one.
		m_context = context.getApplicationContext();
	}

	/**
	 * Exactly one of the two callback methods runs, synchronously on the calling thread.
	 */
	public void checkFacebookAds(AdAvailabilityCallback callback) {
		if (AudienceNetworkAds.isInitialized(m_context)) {
			callback.onAvailable();
		} else {
			callback.onNotAvailable();
		}
	}

	/**
	 * Loaded ads are appended to the list returned by getAdMobNativeAdList, which is always the
	 * same object, so holders of it see them arrive.
	 */
	public void loadAdMobNativeAds(Activity activity) {
		AdLoader adLoader = new AdLoader.Builder(activity, m_context.getString(R.string.ads_admob_native_unit_id))
				.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
					@Override
					public void onNativeAdLoaded(NativeAd nativeAd) {
						m_adMobNativeAdList.add(nativeAd);
					}
				})
				.withAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						// A failure is only logged; ads already in the list stay.
						Log.d("native ads failed to load: %s", loadAdError);
					}
				})
				.build();
		adLoader.loadAds(new AdRequest.Builder().build(), NATIVE_AD_COUNT);
	}

	public ArrayList<NativeAd> getAdMobNativeAdList() {
		return m_adMobNativeAdList;
	}

	/**
	 * The result goes to the cache that getRewardedInterstitialAd reads; a failure leaves it as is.
	 */
	public void loadAdMobRewardedInterstitial(Activity activity) {
		requestNewRewardedInterstitial(activity, new RewardedInterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
				super.onAdLoaded(rewardedInterstitialAd);
				// Overwrites the cached ad, so a load finishing after setRewardedInterstitialAd
				// replaces what was set there.
				m_rewardedInterstitialAd = rewardedInterstitialAd;
			}
		});
	}

	/**
	 * Loads one interstitial for the caller; the callback decides what to keep.
	 */
	public void requestNewInterstitial(Activity activity, InterstitialAdLoadCallback callback) {
		InterstitialAd.load(activity, m_context.getString(R.string.ads_admob_interstitial_unit_id),
				new AdRequest.Builder().build(), callback);
	}

	public void requestNewRewardedInterstitial(Activity activity, RewardedInterstitialAdLoadCallback callback) {
		RewardedInterstitialAd.load(activity, m_context.getString(R.string.ads_admob_rewarded_interstitial_unit_id),
				new AdRequest.Builder().build(), callback);
	}

	public void addInterstitialAdsList(InterstitialAd interstitialAd) {
		m_interstitialAdsList.add(interstitialAd);
	}

	/**
	 * Same name as the overload above; Java picks by the argument's static type, so a
	 * RewardedInterstitialAd goes to the rewarded list.
	 */
	public void addInterstitialAdsList(RewardedInterstitialAd rewardedInterstitialAd) {
		m_rewardedInterstitialAdsList.add(rewardedInterstitialAd);
	}

	/**
	 * The live list, not a copy; changes made by holders show here too.
	 */
	public ArrayList<InterstitialAd> getInterstitialAdsList() {
		return m_interstitialAdsList;
	}

	public ArrayList<RewardedInterstitialAd> getRewardedInterstitialAdsList() {
		return m_rewardedInterstitialAdsList;
	}

	/**
	 * Null until a rewarded load succeeds or a caller sets one.
	 */
	public RewardedInterstitialAd getRewardedInterstitialAd() {
		return m_rewardedInterstitialAd;
	}

	public void setRewardedInterstitialAd(RewardedInterstitialAd rewardedInterstitialAd) {
		m_rewardedInterstitialAd = rewardedInterstitialAd;
	}

	public boolean getIsLoadingInterstitial() {
		return m_isLoadingInterstitial;
	}

	public void setIsLoadingInterstitial(boolean isLoadingInterstitial) {
		m_isLoadingInterstitial = isLoadingInterstitial;
	}

	public boolean getIsLoadingRewardedInterstitial() {
		return m_isLoadingRewardedInterstitial;
	}

	public void setIsLoadingRewardedInterstitial(boolean isLoadingRewardedInterstitial) {
		m_isLoadingRewardedInterstitial = isLoadingRewardedInterstitial;
	}
}
