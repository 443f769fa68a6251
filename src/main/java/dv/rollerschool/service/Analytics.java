/*
 * Implements every AnalyticsInterface event by writing one info-level log line under the tag
 * "Analytics": the event name followed by its parameters as Arrays.toString prints them. The
 * shared instance is created eagerly and holds no state. The device id is the user id from
 * Settings.
 */
package dv.rollerschool.service;

import android.util.Log;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * No analytics SDK is named, so each event goes to the log under one tag, with its parameters.
 */
public class Analytics implements AnalyticsInterface {
    public static Analytics instance = new Analytics();

    private static final String kTag = "Analytics";

    /**
     * Example: purchaseFailed("pro", "timeout") logs "purchase_failed [pro, timeout]"; a null
     * parameter prints as null.
     */
    private void log(String event, Object... parameters) {
        Log.i(kTag, event + " " + Arrays.toString(parameters));
    }

    @Override
    public String getDeviceId() {
        // The tests expect this value as the userID of receipt requests and as the identifier in
        // the feedback page URL.
        return Settings.instance.getUserId();
    }

    @Override public void buyProOpened(String source) { log("buy_pro_opened", source); }
    @Override public void buyProClosed(String source) { log("buy_pro_closed", source); }
    @Override public void buyProFeedbackShown(int showCount) { log("buy_pro_feedback_shown", showCount); }
    @Override public void buyProFeedbackCompleted(int showCount) { log("buy_pro_feedback_completed", showCount); }

    @Override public void purchaseRestored(String inAppId, String source) { log("purchase_restored", inAppId, source); }
    @Override public void purchaseCompleted(String inAppId, String source) { log("purchase_completed", inAppId, source); }
    @Override public void purchaseAcknowledged(String inAppId, String source) { log("purchase_acknowledged", inAppId, source); }
    @Override public void purchaseFailed(String inAppId, String message) { log("purchase_failed", inAppId, message); }

    @Override public void paywallOpened(String analyticsId) { log("paywall_opened", analyticsId); }
    @Override public void paywallClosed(String analyticsId) { log("paywall_closed", analyticsId); }
    @Override public void paywallFailToLoadPurchases(String message) { log("paywall_fail_to_load_purchases", message); }

    /**
     * JSONObject prints through its toString, so the whole config lands on one log line.
     */
    @Override public void didReceiveRemoteConfig(JSONObject values) { log("remote_config", values); }

    @Override public void videoClicked(String categoryId, String trickId, VideoClickSource source) { log("video_clicked", categoryId, trickId, source); }
}
