/*
 * Reads tuning values from Firebase Remote Config and substitutes a built-in default whenever a
 * value comes back as zero or an empty string. update fetches and activates the latest values,
 * then sends a summary of two of them to analytics.
 */
package dv.rollerschool.service;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dv.rollerschool.R;
import dv.rollerschool.service.locator.ServiceLocator;

import org.json.JSONObject;

public class RemoteConfig {

    public static RemoteConfig instance = new RemoteConfig();

    private FirebaseRemoteConfig mConfig = FirebaseRemoteConfig.getInstance();

    public void update() {
        // continueWith runs whether the fetch succeeded or failed, so analytics receives the
        // values in effect either way.
        mConfig.fetchAndActivate()
                .continueWith(task -> {
                    Analytics.instance.didReceiveRemoteConfig(analyticsValues());
                    return null;
                }
        );
    }

    public int freeElementsCount() {
        long num = mConfig.getValue("free_elements_count").asLong();
        // Zero stands for unset here, so a configured 0 also becomes 6.
        if (num == 0) {
            return 6;
        }
        return (int) num;
    }

    public String offeringToShow() {
        String value = mConfig.getValue("offering_to_show").asString();
        if (value.length() == 0)
            value = "default";
        return value;
    }

    /**
     * Zero is treated as unset and replaced by 3, the closes of the buy-pro screen before feedback.
     */
    public long buyProShowsForFeedback() {
        long num = mConfig.getValue("buy_pro_shows_for_feedback").asLong();
        if (num == 0) {
            return 3;
        }
        return num;
    }

    public boolean shouldShowBuyProFeedback() {
        return mConfig.getValue("should_show_buy_pro_feedback").asBoolean();
    }

    public String fullAccessInAppId() {
        return stringOrDefault("full_access_in_app_id", "app.rollerschool.full_access");
    }

    /**
     * Called with a null category id when there is none; the result is then unused.
     */
    public String inAppIdFor(String categoryId) {
        // The key is built from the id: for categoryId "slalom" it reads in_app_id_slalom and
        // falls back to app.rollerschool.category.slalom.
        return stringOrDefault("in_app_id_" + categoryId, "app.rollerschool.category." + categoryId);
    }

    public String buyProText() {
        return stringOrDefault("buy_pro_text", ServiceLocator.context.getString(R.string.buy_pro_text));
    }

    private String stringOrDefault(String key, String defaultValue) {
        String value = mConfig.getValue(key).asString();
        return value.length() == 0 ? defaultValue : value;
    }

    public JSONObject analyticsValues() {
        JSONObject result = new JSONObject();
        // A JSON error leaves the object with whatever keys were put before the error.
        try {
            result.put("free_elements_count", freeElementsCount());
            result.put("offering_to_show", offeringToShow());
        } catch (Exception e) {
        }

        return result;
    }

}
