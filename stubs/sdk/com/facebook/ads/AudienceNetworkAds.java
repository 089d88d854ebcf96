// Stand-in for Facebook Audience Network: remembers that initialize ran.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean s_initialized;

    public static void initialize(Context context) {
        s_initialized = true;
    }

    public static boolean isInitialized(Context context) {
        return s_initialized;
    }
}
