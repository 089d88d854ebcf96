// Stand-in for the Google Mobile Ads SDK: loads native test ads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener m_nativeAdListener;
    private final AdListener m_adListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener nativeAdListener, AdListener adListener) {
        m_nativeAdListener = nativeAdListener;
        m_adListener = adListener;
    }

    public void loadAds(AdRequest adRequest, final int maxNumberOfAds) {
        final boolean fill = MobileAds.isTestFill();
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (!fill) {
                    if (m_adListener != null) {
                        m_adListener.onAdFailedToLoad(MobileAds.noFill());
                    }
                    return;
                }
                // Always exactly maxNumberOfAds here; the real SDK may return fewer.
                for (int i = 0; i < maxNumberOfAds; i++) {
                    m_nativeAdListener.onNativeAdLoaded(new NativeAd("Test ad"));
                }
            }
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener m_nativeAdListener;
        private AdListener m_adListener;

        /**
         * Context and ad unit ID are ignored here.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            m_nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            m_adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(m_nativeAdListener, m_adListener);
        }
    }
}
