/*
 * Talks to the app's backend over Volley. getConfigWithTimestamp downloads trick content,
 * localizations, cache eviction lists and access state, and validateReceipt posts a Play purchase
 * receipt and returns the access it grants. Both requests send the analytics device id as the user
 * id and hand their outcome to a callback. The callback's exception is set only when the request
 * or the top-level parse of the response failed.
 */
package dv.rollerschool.service;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import dv.rollerschool.service.locator.ServiceLocator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RollerschoolAPI {

    private static RollerschoolAPI mSharedInstance;

    /**
     * Built lazily on the first call, which also creates the request queue from
     * ServiceLocator.context.
     */
    public static RollerschoolAPI sharedInstance() {
        if (mSharedInstance == null) {
            mSharedInstance = new RollerschoolAPI();
        }
        return mSharedInstance;
    }

    /**
     * The backend's base address, from the system property rollerschool.api.url; trick photos and
     * videos are served under it too.
     */
    public static String baseURL() {
        return System.getProperty("rollerschool.api.url", "https://app-backend.example/api");
    }

    /**
     * Read once when the instance is built; later changes to the system property do not reach it.
     */
    private String urlPrefix = baseURL();
    public interface ConfigResponse {
        void response(JSONArray content, JSONObject localization, JSONObject videos_to_remove_from_cache, boolean isPro, Set<String> paidCategories, long updateTimestamp, Exception err);
    }

    private RequestQueue queue = Volley.newRequestQueue(ServiceLocator.context);

    /**
     * The timestamp is in whole seconds; a float could not hold today's times to the second.
     */
    public void getConfigWithTimestamp(long updateTimestamp, ConfigResponse callback) {
        String url = String.format(
                "%s/v1/config?platform=android&lastUpdateTimestamp=%d&userID=%s",
                this.urlPrefix,
                updateTimestamp,
                Analytics.instance.getDeviceId()
        );

        StringRequest contentRequest = new StringRequest(
                Request.Method.GET,
                url,
                response -> {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        // Every field below is optional: a missing one leaves null, false, an
                        // empty set or 0, and only a body that is not a JSON object reaches the
                        // outer catch. For example, a body of {"isPro":true} yields null content
                        // and localization, isPro true, no paid categories and timestamp 0.
                        JSONArray content = null;
                        try {
                            content = responseObject.getJSONArray("content");
                        } catch (JSONException e) {}
                        JSONObject localization = new JSONObject();
                        // Only the ru and en blocks are gathered, kept under their original keys
                        // such as ru_localization; if neither is present the result is null.
                        for (String lng : Arrays.asList("ru", "en") ) {
                            try {
                                String locKey = lng + "_localization";
                                JSONObject localizationLng = responseObject.getJSONObject(locKey);
                                localization.put(locKey, localizationLng);
                            } catch (JSONException e) {}
                        }
                        if (localization.length() == 0)
                            localization = null;

                        JSONObject videosToRemove = null;
                        try {
                            videosToRemove = responseObject.getJSONObject("videos_to_remove_from_cache");
                        } catch (JSONException e) {}

                        boolean isPro = false;
                        try {
                            isPro = responseObject.getBoolean("isPro");
                        } catch (JSONException e) {}

                        Set<String> paidCategories = new HashSet<>();
                        try {
                            JSONArray arr = responseObject.getJSONArray("paidCategories");
                            for (int i = 0; i < arr.length(); i++) {
                                paidCategories.add(arr.getString(i));
                            }
                        } catch (JSONException e) {}

                        long newUpdateTimestamp = 0;
                        try {
                            newUpdateTimestamp = responseObject.getLong("lastUpdateTimestamp");
                        } catch (JSONException e) {}

                        callback.response(content, localization, videosToRemove, isPro, paidCategories, newUpdateTimestamp, null);
                    } catch (JSONException e) {
                        // Failures deliver nulls, false and 0 together with the exception, so
                        // callers check the error first.
                        callback.response(null, null, null, false, null, 0, e);
                    }
                }, error -> {
                    callback.response(null, null, null, false, null, 0, error);
                });
        queue.add(contentRequest);
    }

    public interface ReceiptResponse {
        void response(boolean isPro, Set<String> paidCategories, Exception error);
    }

    public void validateReceipt(Map<String, String> receipt, boolean restored, ReceiptResponse callback) {
        // restored travels as the literal true or false in the query string.
        String url = String.format("%s/v1/receipt_android?userID=%s&restored=%s", this.urlPrefix, Analytics.instance.getDeviceId(), restored ? "true" : "false");

        JSONObject jsonReceipt = new JSONObject();
        try {
            for (Map.Entry<String, String> entry: receipt.entrySet()) {
                jsonReceipt.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
        }
        JsonObjectRequest receiptRequest = new JsonObjectRequest(Request.Method.POST, url, jsonReceipt,
                result -> {
                    try {
                        // Both isPro and paidCategories are required; a reply missing either
                        // becomes a JSONException passed as the error, so the caller treats it as
                        // a failed validation.
                        boolean isPro = result.getBoolean("isPro");
                        Set<String> paidCategories = new HashSet<>();
                        JSONArray paidCategoriesJson = result.getJSONArray("paidCategories");
                        for (int i = 0; i < paidCategoriesJson.length(); i++) {
                            paidCategories.add(paidCategoriesJson.getString(i));
                        }

                        callback.response(isPro, paidCategories, null);
                    } catch (JSONException e) {
                        callback.response(false, null, e);
                    }
                }, error -> {
                    // Network and HTTP errors arrive as the Volley error, with no access values.
                    callback.response(false, null, error);
                });
        queue.add(receiptRequest);
    }
}
