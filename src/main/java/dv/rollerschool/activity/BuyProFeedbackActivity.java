/*
 * Hosts the feedback web form that BuyProActivity launches. When the form reports completion, it
 * stores in the shared preferences file that feedback was given, which stops BuyProActivity from
 * launching it again, and it logs the close count at that moment.
 */
package dv.rollerschool.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import dv.rollerschool.service.Analytics;
import dv.rollerschool.web.FeedbackWebView;
import dv.rollerschool.web.FeedbackWebViewDelegate;

public class BuyProFeedbackActivity extends Activity implements FeedbackWebViewDelegate{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FeedbackWebView webView = new FeedbackWebView(this);
        webView.initWebView();
        webView.setDelegate(this);
        setContentView(webView);
    }

    @Override
    public void feedbackCompleted(String feedback) {
        SharedPreferences preferences = getSharedPreferences(BuyProFeedbackActivity.class.getSimpleName(), MODE_PRIVATE);
        preferences.edit().putBoolean("got_buy_pro_feedback", true).apply();
        // This reads the counter that BuyProActivity increments and leaves it unchanged.
        int showCount = preferences.getInt("buy_pro_shown", 0);
        Analytics.instance.buyProFeedbackCompleted(showCount);
        finish();
    }
}
