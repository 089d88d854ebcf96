/*
 * Shows Google Mobile Ads banners, interstitials and rewarded interstitials in an activity, and
 * reports a missed interstitial to Firebase Analytics. prepareInterstitialAdWithId stores the
 * context and unit id, then starts an asynchronous interstitial load whose callback fills
 * m_interstitialAd. showInterstitialAd either shows that ad or runs the caller's post action at
 * once. Rewarded interstitials are not loaded here; they are taken from the cache held by
 * AdCheckManager. m_post_action is shared by both show paths and by the full-screen callbacks, so
 * each show call replaces the action that a pending dismissal will run.
 */
package com.melmevel.wallpapers.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melmevel.wallpapers.system.AdCheckManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AdCenterAdMob implements AdCommon {
    @Nullable
    private InterstitialAd                m_interstitialAd;
    @Nullable
    private RewardedInterstitialAd        m_rewardedInterstitialAd;
    @Nullable
    private AdView                        m_adView;
    @Nullable
    private String                        m_id;
    @Nullable
    private Context                       m_context;
    @Nullable
    private Runnable                      m_post_action;

    @Override
    public void showBanner(@NonNull Activity activity, int containerId){}

    @Override
    public void destroyBanner(@NonNull Activity activity, int containerId) {
        // The banner that showBannerWithId added under containerId is destroyed, and the
        // container is hidden.
        m_adView.destroy();
        activity.findViewById(containerId).setVisibility(View.GONE);
    }
    @Override
    public void showRectBanner(@NonNull Activity activity, int containerId) {
    }
    @Override
    public void showNativeBanner(@NonNull Activity activity, int container_id){
    }

    @Override
    public void prepareInterstitialAd(@NonNull Context context){

    }
    @Override
    public void showInterstitialAd(@NonNull Activity activity, Fragment fragment, Runnable post_action){
        // Stored before the branch because when an ad is shown, the action runs later from the
        // dismissal or failure callback rather than here.
        m_post_action = post_action;
        if (m_interstitialAd != null) {
            m_interstitialAd.show(activity);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
            // With no loaded ad, a failed_load event tagged with the ad format is logged and the
            // action runs at once, so the caller continues without waiting.
            Bundle bundle = new Bundle();
            bundle.putString("ad_format", "Interstitial");
            FirebaseAnalytics.getInstance(m_context).logEvent("failed_load", bundle);
            m_post_action.run();
        }
    }
    @Override
    public void showRewardedInterstitialAd(@NonNull Activity activity, Fragment fragment, Runnable post_action){
        m_post_action = post_action;
        // The shared cached ad is cleared here so the same instance is not handed out twice. It is
        // shown, and the earned reward runs post_action.
        RewardedInterstitialAd rewardedInterstitialAd = AdCheckManager.getInstance().getRewardedInterstitialAd();
        if (rewardedInterstitialAd != null) {
            AdCheckManager.getInstance().setRewardedInterstitialAd( null );
            rewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // The action runs only from the reward callback, so if the ad closes before a
                    // reward is earned, nothing in this method runs it.
                    m_post_action.run();
                }
            });
        } else {
            // Asks the manager to load a fresh ad for a later call, while this call goes on
            // without one.
            AdCheckManager.getInstance().loadAdMobRewardedInterstitial(activity);
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
            Bundle bundle = new Bundle();
            bundle.putString("ad_format", "Interstitial");
            FirebaseAnalytics.getInstance(m_context).logEvent("failed_load", bundle);
            m_post_action.run();
        }
    }
    @Override
    public void onPause(){

    }
    @Override
    public void onResume(){

    }
    @Override
    public void onDestroy() {

    }

    public void showBannerWithId(@NonNull Activity activity, int containerId, String id){
        // A new AdView is built on every call and replaces m_adView, so a second call adds another
        // banner to the container and only the newest one can be destroyed.
        m_adView = new AdView(activity);
        // The size is computed from this new view before it is laid out, so its width is 0 and
        // getBannerAdSize falls back to the screen width.
        m_adView.setAdSize(getBannerAdSize(activity, m_adView));
        m_adView.setAdUnitId(id);
        ViewGroup container = activity.findViewById(containerId);
        container.setVisibility(View.VISIBLE);
        container.addView(m_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        m_adView.loadAd(adRequest);
    }

    public void prepareInterstitialAdWithId(@NonNull Context context, @NonNull String id){
        // The context and id are stored before both requests because requestNewInterstitial reads
        // them from the fields.
        m_context = context;
        m_id = id;
        requestNewInterstitial();
        requestNewRewardedInterstitial();
    }

    private AdSize getBannerAdSize(Activity activity, View adContainerView) {
        // Determine the screen width to use for the ad width.
        Display    display        = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = adContainerView.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        // Pixels are converted to dp, the unit the adaptive size call takes. For example, a width
        // of 0 falls back to a 1080-pixel screen, and at density 2.75 that gives 392.7, truncated
        // to 392.
        int adWidth = (int) (adWidthPixels / density);
        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                /* context= */ activity, /* width= */ adWidth);
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load is asynchronous. On failure nothing is stored, and m_interstitialAd keeps its
        // earlier value until onAdLoaded fires.
        InterstitialAd.load(
                m_context,
                m_id,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        // The callback is attached right after the ad is stored, because
                        // setFullScreenContentCallback dereferences m_interstitialAd.
                        m_interstitialAd = interstitialAd;
                        setFullScreenContentCallback();
                    }
                });
    }

    private void requestNewRewardedInterstitial() {
        m_rewardedInterstitialAd = AdCheckManager.getInstance().getRewardedInterstitialAd();
    }

    private void setFullScreenContentCallback() {
        m_interstitialAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // The field is cleared first so the same ad cannot be shown twice. The
                        // next load then refills it, and the stored action lets the caller
                        // continue.
                        m_interstitialAd = null;
                        requestNewInterstitial();
                        m_post_action.run();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // A failed show is handled like a dismissal, so the caller's action still
                        // runs once and a replacement is requested.
                        m_interstitialAd = null;
                        requestNewInterstitial();
                        m_post_action.run();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }
                });
    }
}
