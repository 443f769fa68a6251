/*
 * Declares the events the app reports, grouped by buy-pro screen, purchases, paywall, remote
 * config and video taps, plus the device id accessor that Analytics implements.
 */
package dv.rollerschool.service;

import org.json.JSONObject;

/**
 * The app's analytics events.
 */
public interface AnalyticsInterface {

    /**
     * Which part of the trick page started the video; TrickActivity passes the value from
     * TrickView on to videoClicked.
     */
    enum VideoClickSource {
        Button,
        Image
    }

    String getDeviceId();

    void buyProOpened(String source);
    void buyProClosed(String source);
    void buyProFeedbackShown(int showCount);
    void buyProFeedbackCompleted(int showCount);

    void purchaseRestored(String inAppId, String source);
    void purchaseCompleted(String inAppId, String source);
    void purchaseAcknowledged(String inAppId, String source);
    void purchaseFailed(String inAppId, String message);

    void paywallOpened(String analyticsId);
    void paywallClosed(String analyticsId);
    void paywallFailToLoadPurchases(String message);

    void didReceiveRemoteConfig(JSONObject values);

    void videoClicked(String categoryId, String trickId, VideoClickSource source);
}
