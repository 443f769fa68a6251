/*
 * Shows the upgrade screen. From the launch extras it picks a category-specific or full-access
 * layout, asks the payment service to price the matching in-app ids, and forwards the service's
 * callbacks to that layout. The activity registers as payment listener in onCreate and unregisters
 * in onDestroy. Each close bumps a counter in shared preferences; together with remote config,
 * that counter decides when the feedback screen is launched.
 */
package dv.rollerschool.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import dv.rollerschool.R;
import dv.rollerschool.model.TrickCategory;
import dv.rollerschool.service.Analytics;
import dv.rollerschool.service.PaymentService;
import dv.rollerschool.service.PaymentServiceListener;
import dv.rollerschool.service.RemoteConfig;
import dv.rollerschool.service.TrickService;
import dv.rollerschool.view.buypro.AbstractBuyProView;
import dv.rollerschool.view.buypro.BuyProViewDelegate;
import dv.rollerschool.view.buypro.category.CategoryAccessBuyProView;
import dv.rollerschool.view.buypro.full.FullAccessBuyProView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BuyProActivity extends Activity implements BuyProViewDelegate, PaymentServiceListener {
    /**
     * Extra keys read from the launching intent: the source is only passed on to analytics, and
     * the category id selects the category layout.
     */
    public static final String kIntentBuyProSource = "source";
    public static final String kCategoryIdKey = "category_id";

    /**
     * Product ids to price, full access first; the same list is sent on start and on every refresh
     * the view requests.
     */
    private List<String> inAppIds;
    private Analytics analytics;
    private String source;

    private AbstractBuyProView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Without extras, onCreate returns before setting a content view, the product list or the
        // listener.
        if (extras == null)
            return;

        String fullAccessInAppId = RemoteConfig.instance.fullAccessInAppId();
        String categoryId = extras.getString(kCategoryIdKey);
        String categoryInAppId = RemoteConfig.instance.inAppIdFor(categoryId);

        // A category id offers both the whole-app product and that category's product; without one
        // only full access is offered.
        if (categoryId != null) {
            inAppIds = Arrays.asList(fullAccessInAppId, categoryInAppId);

            TrickCategory category = TrickService.sharedInstance().getCategory(categoryId);

            view = new CategoryAccessBuyProView(this, category, this);
        } else {
            inAppIds = Collections.singletonList(fullAccessInAppId);

            view = new FullAccessBuyProView(this, this);
        }

        setContentView(view);

        analytics = Analytics.instance;
        source = getIntent().getExtras().getString(kIntentBuyProSource);

        PaymentService.instance.addListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Prices are requested again each time the screen becomes visible; results come back
        // through the paymentService callbacks below.
        PaymentService.instance.updatePrices(inAppIds);
        analytics.buyProOpened(source);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        PaymentService.instance.removeListener(this);

        analytics.buyProClosed(source);

        // The file is named after BuyProFeedbackActivity so both activities share the close
        // counter and the got-feedback flag.
        SharedPreferences preferences = getSharedPreferences(BuyProFeedbackActivity.class.getSimpleName(), MODE_PRIVATE);
        int showCount = preferences.getInt("buy_pro_shown", 0) + 1;
        preferences.edit().putInt("buy_pro_shown", showCount).apply();

        // Example: with a threshold of 3, the third close makes the counter 3 and opens feedback,
        // and so does every later close until the feedback activity stores got_buy_pro_feedback.
        boolean shouldShowFeedback = showCount >= RemoteConfig.instance.buyProShowsForFeedback();
        boolean gotFeedback = preferences.getBoolean("got_buy_pro_feedback", false);
        if (RemoteConfig.instance.shouldShowBuyProFeedback() && !gotFeedback && shouldShowFeedback) {
            startActivity(new Intent(this, BuyProFeedbackActivity.class));
            Analytics.instance.buyProFeedbackShown(showCount);
        }
    }

    @Override
    public void buyProViewAskToOpenURL(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void buyProViewDidAskToBuy(SkuDetails product) {
        PaymentService.instance.purchaseItem(this, product);
    }

    /**
     * The requestor is ignored; the whole id list is priced again.
     */
    @Override
    public void buyProViewDidAskToUpdatePrice(AbstractBuyProView requestor) {
        PaymentService.instance.updatePrices(inAppIds);
    }

    @Override
    public void paymentServiceDidStartLoadingPrices() {
        view.startLoadingPrice();
    }

    @Override
    public void paymentServiceDidFailToLoadPrices(String error) {
        view.updateValuesForError(error);
    }

    @Override
    public void paymentServiceDidUpdatePricesFor(BillingResult result, List<SkuDetails> inAppProducts) {
        view.updateValueforProducts(inAppProducts);
    }

    @Override
    public void paymentServiceDidRestorePurchase(BillingResult result, String inAppId) {
        analytics.purchaseRestored(inAppId, source);
    }

    @Override
    public void paymentServiceDidCompletePurchase(BillingResult result, String inAppId) {
        analytics.purchaseCompleted(inAppId, source);
    }

    @Override
    public void paymentServiceDidEndPurchaseValidation() {
        finish();
    }

    @Override
    public void paymentServiceDidFailPurchaseValidation(Exception e) {
        View view = getWindow().getDecorView();
        // The alert is only shown while the window is on screen, so a failure arriving after the
        // user has left the screen shows nothing.
        if (!view.isShown())
            return;

        new AlertDialog.Builder(this)
                .setTitle(R.string.buy_pro_cant_purchase)
                .setNeutralButton(R.string.general_ok, (dialog, which) -> {

                })
                .show();
    }

    @Override
    public void paymentServiceDidAcknowledgePurchase(BillingResult result, String inAppId) {
        analytics.purchaseAcknowledged(inAppId, source);
        finish();
    }
}
