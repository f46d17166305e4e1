package com.crashlytics.android;

// SKELETON: stand-in to be written
public class Crashlytics {
    public static void log(String message) { }

    public static void logException(Throwable throwable) { }
}
