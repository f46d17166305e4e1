package c.b.a.b;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records whether onboarding has been completed.
 */
public class a_2 {
    private static final String PREFS_NAME = "onboarding";
    private static final String KEY_COMPLETED = "completed";

    private final SharedPreferences preferences;

    private a_2(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static a_2 a(Context context) {
        return new a_2(context.getApplicationContext());
    }

    /**
     * Whether onboarding has been completed.
     */
    public boolean a() {
        return preferences.getBoolean(KEY_COMPLETED, false);
    }

    public void a(boolean completed) {
        preferences.edit().putBoolean(KEY_COMPLETED, completed).apply();
    }
}
