// Stand-in for Firebase Analytics, which no registry here serves: instead of sending events to
// Firebase, each logged event is written with its parameters to the Android log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    public static class Event {
        public static final String TUTORIAL_BEGIN = "tutorial_begin";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
    }

    private static FirebaseAnalytics instance;

    /**
     * The context is ignored here, unlike in Firebase.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder message = new StringBuilder(name);
        if (params != null) {
            for (String key : params.keySet()) {
                message.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i(TAG, message.toString());
    }
}
