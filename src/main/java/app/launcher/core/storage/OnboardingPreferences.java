/*
 * Keeps one boolean, whether onboarding is completed, in a private SharedPreferences file; from()
 * builds a new wrapper on each call, and every wrapper reads the same file.
 */
package app.launcher.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records whether onboarding has been completed.
 */
public class OnboardingPreferences {
    private static final String PREFS_NAME = "onboarding";
    private static final String KEY_COMPLETED = "completed";

    private final SharedPreferences preferences;

    private OnboardingPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static OnboardingPreferences from(Context context) {
        return new OnboardingPreferences(context.getApplicationContext());
    }

    /**
     * Whether onboarding has been completed.
     */
    public boolean isCompleted() {
        // Defaults to false, so a fresh install counts as not onboarded until setCompleted(true)
        // is called.
        return preferences.getBoolean(KEY_COMPLETED, false);
    }

    public void setCompleted(boolean completed) {
        preferences.edit().putBoolean(KEY_COMPLETED, completed).apply();
    }
}
