/*
 * Robolectric tests of PaywallActivity on top of the Purchases and StoreCatalogue classes that
 * TestApp.reset reconfigures for each test. The screen loads the default offering, shows the
 * annual and monthly prices, and restores its buttons after a failed purchase or a failed load. A
 * purchase succeeds only when Purchases.approveNextPurchase was called before the tap; otherwise
 * an error dialog appears. Each test opens the activity, clicks a button and idles the main looper
 * before reading labels, the latest dialog and the pro flag on CurrentProfile.
 */
package dv.rollerschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.revenuecat.purchases.Purchases;

import dv.rollerschool.activity.PaywallActivity;
import dv.rollerschool.service.CurrentProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StoreCatalogue;

/** [paywall] PaywallActivity over the RevenueCat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    /**
     * Context returned by the reset, used to build intents and read expected strings.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = TestApp.reset(null);
    }

    private PaywallActivity open() {
        Intent intent = new Intent(context, PaywallActivity.class)
                .putExtra(PaywallActivity.Intent.getAnalyticsId(), "test");
        PaywallActivity activity = Robolectric.buildActivity(PaywallActivity.class, intent).setup().get();
        // Runs the queued offering callbacks so prices or errors are shown before the test looks.
        idle();
        return activity;
    }

    private static void idle() {
        // Runs only tasks already queued on the main looper and does not wait for work on other
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(PaywallActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The newest dialog must still be showing, so a dismissed one from an earlier step cannot
        // satisfy the check.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void showsBothPricesFromTheOffering() {
        PaywallActivity activity = open();
        // The annual price appears in the info label and the monthly price on its button.
        assertTrue(text(activity, R.id.infoLabel).contains("$29.99"));
        assertTrue(text(activity, R.id.monthlyButton).contains("$4.99"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonsContainer).getVisibility());
    }

    @Test
    public void unpaidPurchaseShowsErrorAndButtonsAgain() {
        PaywallActivity activity = open();
        // No purchase was approved, so this tap fails and the failure title is read from the
        // AppCompat alert.
        activity.findViewById(R.id.monthlyButton).performClick();
        idle();
        assertEquals(context.getString(R.string.paywall_cant_make_purchase),
                dialogText(androidx.appcompat.R.id.alertTitle));
        // After the failure the buttons are shown again, the profile is not pro and the screen
        // stays open.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonsContainer).getVisibility());
        assertFalse(CurrentProfile.instance.isPro());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void approvedPurchaseSetsProAndCloses() {
        PaywallActivity activity = open();
        // Approval has to be armed before the tap, because the purchase is decided during the
        // click.
        Purchases.approveNextPurchase();
        activity.findViewById(R.id.annualButton).performClick();
        idle();
        assertTrue(CurrentProfile.instance.isPro());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restoreWithNothingBoughtSaysSo() {
        PaywallActivity activity = open();
        activity.findViewById(R.id.restorePurchases).performClick();
        idle();
        // The nothing-to-restore text is the dialog's message body, not its title.
        assertEquals(context.getString(R.string.nothing_to_restore), dialogText(android.R.id.message));
        assertFalse(CurrentProfile.instance.isPro());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offeringWithoutMonthlyFailsAndTapReloads() throws Exception {
        // Dropping the monthly package from the default offering makes the load fail: an error
        // title, both buttons showing the load-price text and the container still visible.
        StoreCatalogue.data().getJSONObject("offerings").getJSONObject("default").remove("monthly");
        PaywallActivity activity = open();
        assertEquals(context.getString(R.string.general_error), dialogText(androidx.appcompat.R.id.alertTitle));
        String loadPrice = context.getString(R.string.paywall_load_price);
        assertEquals(loadPrice, text(activity, R.id.annualButton));
        assertEquals(loadPrice, text(activity, R.id.monthlyButton));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonsContainer).getVisibility());

        // With the catalogue restored, tapping monthly in the failed state loads the offering
        // again instead of buying, so prices appear and the profile stays not pro.
        StoreCatalogue.reset();
        ((Button) activity.findViewById(R.id.monthlyButton)).performClick();
        idle();
        assertTrue(text(activity, R.id.monthlyButton).contains("$4.99"));
        assertTrue(text(activity, R.id.infoLabel).contains("$29.99"));
        assertFalse(CurrentProfile.instance.isPro());
    }
}
