// Stand-in for Facebook Audience Network: a native test ad.
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

public class NativeAd {
    public String getAdvertiserName() {
        return "Test advertiser";
    }

    public String getAdHeadline() {
        return "Test ad";
    }

    public String getAdBodyText() {
        return "Test ad body";
    }

    public String getAdCallToAction() {
        return "Install";
    }

    /**
     * Empty here; Audience Network tracks clicks on these views.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, ImageView adIconView) {
    }
}
