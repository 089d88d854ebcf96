// Stand-in for the Google Mobile Ads SDK: answers as AdMob does for a registered test device.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static boolean s_testFill = true;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {});
            }
        });
    }

    /**
     * Ignored here; the SDK applies it, such as test device IDs, to later requests.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    /** Tests only: with false, every load fails with a LoadAdError. */
    public static void setTestFill(boolean testFill) {
        s_testFill = testFill;
    }

    /** Used by the stand-in's loaders: posts onAdLoaded(ad), or onAdFailedToLoad when fill is off. */
    public static <T> void deliver(final AdLoadCallback<T> callback, final T ad) {
        final boolean fill = s_testFill;
        post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    callback.onAdLoaded(ad);
                } else {
                    callback.onAdFailedToLoad(noFill());
                }
            }
        });
    }

    static boolean isTestFill() {
        return s_testFill;
    }

    static LoadAdError noFill() {
        return new LoadAdError(3, "No fill.", "com.google.android.gms.ads");
    }

    /** Used by the stand-in's ads: their callbacks come on the main thread, as the SDK's do. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
