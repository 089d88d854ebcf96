// Stand-in for Firebase Analytics: logEvent writes the event to the Android log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder();
        // A null params bundle throws NullPointerException here, unlike Firebase Analytics, which
        // accepts null params.
        for (String key : params.keySet()) {
            text.append(text.length() == 0 ? "" : ", ").append(key).append('=').append(params.get(key));
        }
        Log.i("FirebaseAnalytics", "logEvent " + name + " {" + text + "}");
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_CATEGORY = "item_category";
    }
}
