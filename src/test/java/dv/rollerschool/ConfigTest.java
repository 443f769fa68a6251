/*
 * Checks RemoteConfig's fallbacks and remote overrides, then the buy-pro feedback flow they drive.
 * Closing the buy-pro screen counts toward starting BuyProFeedbackActivity, which is gated by a
 * remote flag and by whether feedback was already given. Remote values are set on the
 * FirebaseRemoteConfig instance and pulled in through RemoteConfig.update before the main looper
 * is idled. TestApp.reset is called without a backend.
 */
package dv.rollerschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dv.rollerschool.activity.BuyProActivity;
import dv.rollerschool.activity.BuyProFeedbackActivity;
import dv.rollerschool.service.Analytics;
import dv.rollerschool.service.CurrentProfile;
import dv.rollerschool.service.RemoteConfig;
import dv.rollerschool.web.FeedbackWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** [config] RemoteConfig fallbacks and the buy-pro feedback flow it drives. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = TestApp.reset(null);
    }

    /**
     * Each call sets one console value and refreshes; values set earlier stay in place, so a test
     * can layer several keys.
     */
    private static void remote(String key, String value) {
        FirebaseRemoteConfig.getInstance().setConsoleValue(key, value);
        RemoteConfig.instance.update();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unsetOrZeroValuesFallBack() {
        // Zero counts as unset, so both counts fall back to their defaults, as does
        // offering_to_show, which was never set here.
        remote("free_elements_count", "0");
        remote("buy_pro_shows_for_feedback", "0");
        assertEquals(6, RemoteConfig.instance.freeElementsCount());
        assertEquals("default", RemoteConfig.instance.offeringToShow());
        assertEquals(3, RemoteConfig.instance.buyProShowsForFeedback());
    }

    @Test
    public void remoteValuesAreUsed() {
        remote("free_elements_count", "4");
        remote("offering_to_show", "promo");
        remote("buy_pro_shows_for_feedback", "5");
        assertEquals(4, RemoteConfig.instance.freeElementsCount());
        assertEquals("promo", RemoteConfig.instance.offeringToShow());
        assertEquals(5, RemoteConfig.instance.buyProShowsForFeedback());
    }

    /** Opens and closes the buy-pro screen; returns the activity it started, if any. */
    private Intent closeBuyPro() {
        Intent intent = new Intent(context, BuyProActivity.class)
                .putExtra(BuyProActivity.kCategoryIdKey, "basics")
                .putExtra(BuyProActivity.kIntentBuyProSource, "test");
        // Runs the whole lifecycle from create to destroy; getNextStartedActivity then returns the
        // activity started in the meantime, or null, and consumes it.
        Robolectric.buildActivity(BuyProActivity.class, intent).setup().pause().stop().destroy();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void thirdCloseOpensFeedbackWhenFlagIsOn() {
        closeBuyPro();
        closeBuyPro();
        // With the flag off, even the third close starts nothing.
        assertNull("flag off", closeBuyPro());
        // Clearing the feedback screen's preferences makes counting start over once the flag is
        // on: the first two closes start nothing and the third opens feedback.
        context.getSharedPreferences("BuyProFeedbackActivity", Context.MODE_PRIVATE).edit().clear().commit();
        remote("should_show_buy_pro_feedback", "true");
        assertNull(closeBuyPro());
        assertNull(closeBuyPro());
        Intent third = closeBuyPro();
        assertEquals(BuyProFeedbackActivity.class.getName(), third.getComponent().getClassName());
    }

    private FeedbackWebView webViewOf(BuyProFeedbackActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The feedback screen's content view is its first child, which is expected to be the
        // FeedbackWebView.
        return (FeedbackWebView) content.getChildAt(0);
    }

    @Test
    public void feedbackAnswerIsStoredFinishesAndStopsFurtherFeedback() {
        remote("should_show_buy_pro_feedback", "true");
        BuyProFeedbackActivity feedback = Robolectric.buildActivity(BuyProFeedbackActivity.class).setup().get();
        // Calls the web view's completion hook directly, as if the page had reported an answer.
        webViewOf(feedback).feedbackCompleted("too expensive");
        assertTrue(feedback.isFinishing());
        assertTrue(context.getSharedPreferences("BuyProFeedbackActivity", Context.MODE_PRIVATE)
                .getBoolean("got_buy_pro_feedback", false));
        // Four more closes, one past the three that would otherwise open feedback, and none of
        // them starts anything.
        for (int i = 0; i < 4; i++) {
            assertNull(closeBuyPro());
        }
    }

    @Test
    @Config(qualifiers = "ru")
    public void feedbackPageCarriesDeviceIdAndSystemLanguage() {
        CurrentProfile.instance.setLanguage("en"); // the page follows the system, not the profile
        BuyProFeedbackActivity feedback = Robolectric.buildActivity(BuyProFeedbackActivity.class).setup().get();
        String url = shadowOf(webViewOf(feedback)).getLastLoadedUrl();
        // The page URL carries the same device id that Analytics reports.
        assertTrue(url, url.contains("identifier=" + Analytics.instance.getDeviceId()));
        assertTrue(url, url.contains("lang=ru"));
    }
}
