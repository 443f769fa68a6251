/*
 * Drives BuyProActivity under Robolectric against a local backend started for each test in a
 * temporary folder. The tests check the shown prices and discount, what a buy tap does with and
 * without approval, the dialog shown when receipt validation fails, and the retry after a price
 * fails to load. Views are found by walking the window's view tree by class, and the backend's
 * request log shows whether a receipt was posted.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import dv.rollerschool.activity.BuyProActivity;
import dv.rollerschool.service.Analytics;
import dv.rollerschool.service.CurrentProfile;
import dv.rollerschool.view.buypro.category.CategoryAccessButton;
import dv.rollerschool.view.buypro.category.FullAccesButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StoreCatalogue;
import standin.backend.BackendStandIn;

/** [buypro] BuyProActivity over the Play Billing stand-in and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BuyProTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackendStandIn backend;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Each test gets a backend rooted in its own temporary folder, which TestApp.reset takes
        // and from which it returns the context used below.
        backend = TestApp.startBackend(folder.getRoot(), 1_700_000_000L);
        context = TestApp.reset(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The buy-pro screen for a category, or for full access when categoryId is null. */
    private BuyProActivity open(String categoryId) {
        Intent intent = new Intent(context, BuyProActivity.class)
                .putExtra(BuyProActivity.kIntentBuyProSource, "test");
        if (categoryId != null) intent.putExtra(BuyProActivity.kCategoryIdKey, categoryId);
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs the tasks queued during setup before the assertions read the views.
        BuyProActivity activity = Robolectric.buildActivity(BuyProActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Depth-first with the parent before its children, so the list follows tree order; isInstance
     * also matches subclasses.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private static <T extends View> T first(BuyProActivity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type, new ArrayList<>()).get(0);
    }

    /** The full-access screen's buy button: the only button that is not a legal link. */
    private Button buyButton(BuyProActivity activity) {
        return first(activity, Button.class);
    }

    /** The category screen's category row: the second CategoryAccessButton, after full access. */
    private static CategoryAccessButton categoryButton(BuyProActivity activity) {
        return find(activity.getWindow().getDecorView(), CategoryAccessButton.class, new ArrayList<>()).get(1);
    }

    private List<String> shownTexts(BuyProActivity activity) {
        List<String> texts = new ArrayList<>();
        for (TextView view : find(activity.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            // isShown also requires every ancestor to be visible, so text in hidden parts of the
            // tree is left out.
            if (view.isShown()) texts.add(view.getText().toString());
        }
        return texts;
    }

    private List<String> receipts() {
        List<String> found = new ArrayList<>();
        for (String request : backend.requests()) {
            // Matches by prefix, so the query string with the user id and restored flag doesn't
            // matter here.
            if (request.startsWith("POST /api/v1/receipt_android")) found.add(request);
        }
        return found;
    }

    @Test
    public void fullAccessScreenShowsPrice() {
        // With no category id the full-access screen opens, and its button text embeds the
        // catalogue's full price.
        assertEquals("Buy for $9.99", buyButton(open(null)).getText().toString());
    }

    @Test
    public void categoryScreenShowsBothPricesAndDiscount() {
        BuyProActivity activity = open("basics");
        assertEquals("$9.99", first(activity, FullAccesButton.class).price.getText().toString());
        assertEquals("$3.99", categoryButton(activity).price.getText().toString());
        // 1 - 9.99 / (3 categories x 3.99) = 16.5%
        assertTrue(shownTexts(activity).toString(), shownTexts(activity).contains("17% off"));
    }

    @Test
    public void unpaidTapLeavesProOff() {
        BuyProActivity activity = open(null);
        // Without approveNextPurchase the purchase doesn't go through: pro stays off, the screen
        // stays open and no receipt is sent.
        buyButton(activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CurrentProfile.instance.isPro());
        assertFalse(activity.isFinishing());
        assertTrue(receipts().isEmpty());
    }

    @Test
    public void approvedPurchaseIsValidatedAndCloses() throws Exception {
        String userId = Analytics.instance.getDeviceId();
        // The backend is told in advance what this user owns, so validation grants the basics
        // category and not pro.
        backend.markPaid(userId, false, Set.of("basics"));
        BuyProActivity activity = open("basics");
        BillingClient.approveNextPurchase();
        categoryButton(activity).performClick();
        TestApp.idleUntil(activity::isFinishing);
        assertEquals(Set.of("basics"), CurrentProfile.instance.paidCategories());
        assertFalse(CurrentProfile.instance.isPro());
        // Exactly one receipt post, with the device id as userID and restored=false for a new
        // purchase.
        assertEquals(List.of("POST /api/v1/receipt_android?userID=" + userId + "&restored=false"), receipts());
    }

    @Test
    public void validationErrorShowsDialog() throws Exception {
        BuyProActivity activity = open(null);
        // Stopping the backend before the tap makes receipt validation fail while the purchase
        // itself is still approved.
        backend.stop();
        BillingClient.approveNextPurchase();
        buyButton(activity).performClick();
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title is read through AppCompat's alert title id, so the dialog must be an AppCompat
        // alert dialog.
        assertEquals(context.getString(R.string.buy_pro_cant_purchase),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertFalse(CurrentProfile.instance.isPro());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedPriceLoadOffersRetry() throws Exception {
        StoreCatalogue.data().getJSONArray("inapp").remove(0); // the full-access product
        BuyProActivity activity = open(null);
        assertEquals(context.getString(R.string.request_price), buyButton(activity).getText().toString());

        // With the catalogue restored, the tap only reloads the prices and starts no purchase, so
        // no receipt appears.
        StoreCatalogue.reset();
        buyButton(activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Buy for $9.99", buyButton(activity).getText().toString());
        assertTrue(receipts().isEmpty());
    }
}
