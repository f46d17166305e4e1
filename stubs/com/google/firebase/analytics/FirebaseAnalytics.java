package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

// SKELETON: stand-in to be written
public class FirebaseAnalytics {
    public static class Event {
        public static final String TUTORIAL_BEGIN = "tutorial_begin";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
    }

    public static FirebaseAnalytics getInstance(Context context) { return new FirebaseAnalytics(); }

    public void logEvent(String name, Bundle params) { }
}
