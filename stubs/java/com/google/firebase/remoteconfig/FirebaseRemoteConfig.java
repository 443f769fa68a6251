// Stand-in for Firebase Remote Config, used because the real SDK and the Firebase service can't be
// had or run here.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import standin.StoreCatalogue;

/**
 * The "console" is /remote_config.json on the classpath plus test edits; fetchAndActivate()
 * copies it into the active values on the main looper. Until then every key has the defaults.
 */
public final class FirebaseRemoteConfig {

    private static final String kConsoleResource = "/remote_config.json";
    private static final Set<String> kTrueWords = Set.of("1", "true", "t", "yes", "y", "on");
    private static final FirebaseRemoteConfig kInstance = new FirebaseRemoteConfig();

    private final Map<String, String> mConsole = new HashMap<>();
    private final Map<String, String> mActive = new HashMap<>();

    private FirebaseRemoteConfig() {
        readConsole();
    }

    public static FirebaseRemoteConfig getInstance() {
        return kInstance;
    }

    /** Completes with true if the activated values differ from the ones active before. */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean changed;
            synchronized (this) {
                changed = !mActive.equals(mConsole);
                mActive.clear();
                mActive.putAll(mConsole);
            }
            source.setResult(changed);
        });
        return source.getTask();
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        return new Value(mActive.getOrDefault(key, ""));
    }

    /** Test-only: sets a parameter in the console; it is seen after the next fetchAndActivate(). */
    public synchronized void setConsoleValue(String key, String value) {
        mConsole.put(key, value);
    }

    /** Test-only: drops console edits and active values, re-reading the console file. */
    public synchronized void resetForTest() {
        mActive.clear();
        readConsole();
    }

    private synchronized void readConsole() {
        mConsole.clear();
        try {
            JSONObject file = new JSONObject(StoreCatalogue.readResource(kConsoleResource));
            for (Iterator<String> keys = file.keys(); keys.hasNext(); ) {
                String key = keys.next();
                mConsole.put(key, String.valueOf(file.get(key)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Bad " + kConsoleResource, e);
        }
    }

    private static final class Value implements FirebaseRemoteConfigValue {

        private final String mValue;

        Value(String value) {
            mValue = value;
        }

        @Override
        public long asLong() {
            try {
                return Long.parseLong(mValue.trim());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }

        @Override
        public String asString() {
            return mValue;
        }

        @Override
        public boolean asBoolean() {
            return kTrueWords.contains(mValue.trim().toLowerCase());
        }
    }
}
