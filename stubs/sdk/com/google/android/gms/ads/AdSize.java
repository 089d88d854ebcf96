// Stand-in for the Google Mobile Ads SDK: banner size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    final int m_width;
    final int m_height;

    public AdSize(int width, int height) {
        m_width = width;
        m_height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Fixed 50 dp here; the SDK derives the height.
        return new AdSize(width, 50);
    }
}
