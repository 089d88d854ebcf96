/*
 * Implements every AdCommon operation as an empty method, so no call has any effect. Unlike the
 * AdMob class, it never runs a post action, so a caller that passes one here will not see it run.
 */
package com.melmevel.wallpapers.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class AdCenterFacebook implements AdCommon{
    @Override
    public void showBanner(@NonNull Activity activity, int containerId) {

    }

    @Override
    public void destroyBanner(@NonNull Activity activity, int containerId) {
    }

    @Override
    public void showRectBanner(@NonNull Activity activity, int containerId) {

    }

    @Override
    public void showNativeBanner(@NonNull Activity activity, int container_id) {

    }

    @Override
    public void prepareInterstitialAd(@NonNull Context context) {

    }

    @Override
    public void showInterstitialAd(@NonNull Activity activity, Fragment fragment, Runnable post_action) {

    }

    @Override
    public void showRewardedInterstitialAd(@NonNull Activity activity, Fragment fragment, Runnable post_action) {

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
