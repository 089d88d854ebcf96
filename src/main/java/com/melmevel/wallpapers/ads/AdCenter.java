package com.melmevel.wallpapers.ads;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melmevel.wallpapers.R;
import com.melmevel.wallpapers.system.AdCheckManager;

/**
 * Facade the app talks to for ads. Only banners do anything here: they go to the AdMob center.
 * Every other call is an empty no-op.
 */
public final class AdCenter implements AdCommon {
    private AdCenterAdMob m_adCenterAdmob;
    private AdCenterFacebook m_adCenterFacebook;

    public AdCenter() {
        m_adCenterAdmob = new AdCenterAdMob();
        m_adCenterFacebook = new AdCenterFacebook();
    }

    @Override
    public void showBanner(Activity activity, int containerId) {
        // The unit id comes from string resources, so it can be swapped per build without code
        // changes. Both availability outcomes end in the same AdMob banner call, so the check's
        // result does not change which network is used, and one banner is shown either way.
        AdCheckManager.getInstance().checkFacebookAds(new AdCheckManager.AdAvailabilityCallback() {
            @Override
            public void onAvailable() {
                m_adCenterAdmob.showBannerWithId(activity, containerId, activity.getString(R.string.ads_admob_unit_id));
            }

            @Override
            public void onNotAvailable() {
                m_adCenterAdmob.showBannerWithId(activity, containerId, activity.getString(R.string.ads_admob_unit_id));
            }
        });
    }

    @Override
    public void showRectBanner(Activity activity, int containerId) {
    }

    @Override
    public void destroyBanner(Activity activity, int containerId) {
        // Only the AdMob banner is torn down, since the Facebook center is never asked to show
        // one.
        m_adCenterAdmob.destroyBanner(activity, containerId);
    }

    @Override
    public void showNativeBanner(Activity activity, int containerId) {

    }

    @Override
    public void prepareInterstitialAd(Context context) {

    }

    @Override
    public void showInterstitialAd(Activity activity, Fragment fragment, Runnable postAction) {

    }

    @Override
    public void showRewardedInterstitialAd(Activity activity, Fragment fragment, Runnable postAction) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }
}
