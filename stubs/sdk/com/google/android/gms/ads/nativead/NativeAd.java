// Stand-in for the Google Mobile Ads SDK: a native test ad (headline only).
package com.google.android.gms.ads.nativead;

public class NativeAd {
    private final String m_headline;

    public NativeAd(String headline) {
        m_headline = headline;
    }

    public String getHeadline() {
        return m_headline;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
