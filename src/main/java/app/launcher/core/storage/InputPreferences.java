/*
 * Stores and reads back one string, the id of the last opened input, in a private
 * SharedPreferences file named "inputs". One shared instance is kept and is rebuilt whenever
 * getInstance is called with a different application context.
 */
package app.launcher.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the TV input that was opened last.
 */
public class InputPreferences {
    private static final String KEY_LAST_INPUT = "last_input";
    private static InputPreferences instance;

    private final Context context;
    private final SharedPreferences preferences;

    private InputPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("inputs", Context.MODE_PRIVATE);
    }

    /**
     * One instance for each application context.
     */
    public static synchronized InputPreferences getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The comparison is by identity, so a call from any Context of the same application
        // returns the existing instance.
        if (instance == null || instance.context != appContext) {
            instance = new InputPreferences(appContext);
        }
        return instance;
    }

    public String getLastInput() {
        // Returns null until saveLastInput has stored a value.
        return preferences.getString(KEY_LAST_INPUT, null);
    }

    public void saveLastInput(String inputId) {
        // apply writes to disk in the background, but getLastInput sees the new value at once.
        preferences.edit().putString(KEY_LAST_INPUT, inputId).apply();
    }
}
