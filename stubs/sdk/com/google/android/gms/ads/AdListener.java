// Stand-in for the Google Mobile Ads SDK: listener of AdLoader loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
