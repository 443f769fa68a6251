/*
 * Keeps small per-install values in private SharedPreferences: a session counter, a generated user
 * id and the timestamp, in seconds, of the last content update.
 */
package dv.rollerschool.service;

import android.content.Context;
import android.content.SharedPreferences;

import dv.rollerschool.service.locator.ServiceLocator;

import java.util.UUID;

public class Settings {
    public static Settings instance = new Settings(ServiceLocator.context);

    private SharedPreferences preferences;

    private static String kSessionsCountKey = "session_count";
    private static String kUserIdKey = "user_id";

    public Settings(Context context) {
        // The preferences file is named after the runtime class, which is "Settings" for this
        // class.
        String prefsName = getClass().getSimpleName();
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public int getSessionsCount() {
        return preferences.getInt(kSessionsCountKey, 0);
    }

    public void setSessionsCount(int newValue) {
        preferences.edit().putInt(kSessionsCountKey, newValue).apply();
    }

    public String getUserId() {
        String result = preferences.getString(kUserIdKey, "");
        // An empty string marks a missing id; a random UUID is then generated and stored, so later
        // calls return the same id.
        if (result.equals("")) {
            result = UUID.randomUUID().toString();
            preferences.edit().putString(kUserIdKey, result).apply();
        }
        return result;
    }

    /**
     * In whole seconds. Defaults to 0, which the config request sends when there is no earlier
     * update.
     */
    public long lastConfigUpdateTimestamp() {
        return preferences.getLong("lastUpdateTimestampSeconds", 0);
    }

    public void setLastConfigUpdateTimestamp(long timestamp) {
        preferences.edit().putLong("lastUpdateTimestampSeconds", timestamp).apply();
    }
}
