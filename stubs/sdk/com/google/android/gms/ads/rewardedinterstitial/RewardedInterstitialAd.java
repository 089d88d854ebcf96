// Stand-in for the Google Mobile Ads SDK: a test rewarded interstitial; show() posts shown, reward, dismissed.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public class RewardedInterstitialAd {
    private FullScreenContentCallback m_callback;

    private RewardedInterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedInterstitialAdLoadCallback callback) {
        MobileAds.deliver(callback, new RewardedInterstitialAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        m_callback = callback;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                // Shown, reward and dismissed arrive at once with nothing displayed.
                if (m_callback != null) {
                    m_callback.onAdShowedFullScreenContent();
                }
                // Fixed here; the real reward comes from the ad unit's settings.
                listener.onUserEarnedReward(new RewardItem() {
                    @Override
                    public int getAmount() {
                        return 10;
                    }

                    @Override
                    public String getType() {
                        return "Reward";
                    }
                });
                if (m_callback != null) {
                    m_callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
