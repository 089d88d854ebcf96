/*
 * Declares what each ad network class provides: showing and removing banners by container view id,
 * preparing and showing interstitials with an action to run afterwards, and lifecycle hooks.
 */
package com.melmevel.wallpapers.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public interface AdCommon {
    void showBanner(@NonNull Activity activity, int containerId);
    void showRectBanner(@NonNull Activity activity, int containerId);
    void showNativeBanner(@NonNull Activity activity, int container_id);
    void prepareInterstitialAd(@NonNull Context context);
    /**
     * post_action is the caller's continuation. The AdMob class runs it when the ad closes, or at
     * once when no ad is ready.
     */
    void showInterstitialAd(@NonNull Activity activity, Fragment fragment, Runnable post_action);
    void showRewardedInterstitialAd(@NonNull Activity activity, Fragment fragment, Runnable post_action);
    void onPause();
    void onResume();
    void onDestroy();
    void destroyBanner(@NonNull Activity activity, int containerId);
}
