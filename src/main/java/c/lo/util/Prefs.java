/*
 * Wraps the default shared preferences and resolves each int key to its string resource before
 * reading or writing; boolean defaults come from bool resources. The put methods return an
 * uncommitted editor, so the caller must call apply or commit, as LockSetupDialog does.
 */
package c.lo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.security.SecureRandom;

/**
 * The app's preferences, keyed by string resource ids.
 */
public class Prefs {
    private final Context context;
    private final SharedPreferences preferences;

    public Prefs(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(int key, int defaultBool) {
        return preferences.getBoolean(context.getString(key), context.getResources().getBoolean(defaultBool));
    }

    public String getString(int key) {
        return getStringOrDefault(key, null);
    }

    public String getStringOrDefault(int key, String defaultValue) {
        return preferences.getString(context.getString(key), defaultValue);
    }

    public SharedPreferences.Editor put(int key, Boolean value) {
        return preferences.edit().putBoolean(context.getString(key), value);
    }

    public SharedPreferences.Editor put(int key, String value) {
        return preferences.edit().putString(context.getString(key), value);
    }

    /**
     * Same write as put(int, String), under a name that states the type.
     */
    public SharedPreferences.Editor putString(int key, String value) {
        return put(key, value);
    }

    /** A new random code of six digits, that the user can dial to reach the password change. */
    public static String generateRecoveryCode(Context context) {
        // Each of the six digits is drawn on its own from 0 to 9, so leading zeros stay, for
        // example "042917"; the code is returned, not stored.
        SecureRandom random = new SecureRandom();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++)
            code.append(random.nextInt(10));
        return code.toString();
    }
}
