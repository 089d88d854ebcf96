// Stand-in for the Google Mobile Ads SDK: a test interstitial; show() posts shown, then dismissed, and an ad shown
// before posts that it failed to show.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {
    private FullScreenContentCallback m_callback;
    private boolean m_shown;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        MobileAds.deliver(callback, new InterstitialAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        m_callback = callback;
    }

    public void show(Activity activity) {
        final boolean reused = m_shown;
        m_shown = true;
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (m_callback != null && reused) {
                    m_callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
                } else if (m_callback != null) {
                    // Shown and dismissed come back to back with nothing displayed; the real ad
                    // stays up until the user closes it.
                    m_callback.onAdShowedFullScreenContent();
                    m_callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
