/*
 * Keeps the application context in a static field so code without its own Context can fetch it
 * through getAppContext.
 */
package com.privoro.dashboard.app;

import android.app.Application;
import android.content.Context;

public class App extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context appContext) {
        App.appContext = appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getAppContext returns null until the application has been created.
        setAppContext(getApplicationContext());
    }
}
