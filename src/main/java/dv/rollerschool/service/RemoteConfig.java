package dv.rollerschool.service;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;

/**
 * Singleton over Firebase Remote Config with local fallbacks for unset values.
 */
public class RemoteConfig {

    public static RemoteConfig instance = new RemoteConfig();

    private FirebaseRemoteConfig mConfig = FirebaseRemoteConfig.getInstance();

    /**
     * Analytics gets the current values after the fetch finishes, whether it succeeded or failed.
     */
    public void update() {
        mConfig.fetchAndActivate()
                .continueWith(task -> {
                    Analytics.instatnce.didReceiveRemoteConfig(analyticsValues());
                    return null;
                }
        );
    }

    /**
     * Zero is treated as unset and replaced by 6, so a remote value of 0 cannot be configured.
     */
    public int freeElementsCount() {
        long num = mConfig.getValue("free_elements_count").asLong();
        if (num == 0) {
            return 6;
        }
        return (int) num;
    }

    /**
     * An empty value falls back to the offering id "default".
     */
    public String offeringToShow() {
        String value = mConfig.getValue("offering_to_show").asString();
        if (value.length() == 0)
            value = "default";
        return value;
    }

    /**
     * Failures while filling the object are swallowed, leaving a partial or empty object.
     */
    public JSONObject analyticsValues() {
        JSONObject result = new JSONObject();
        try {
            result.put("free_elements_count", freeElementsCount());
            result.put("offering_to_show", offeringToShow());
        } catch (Exception e) {
        }

        return result;
    }

}
