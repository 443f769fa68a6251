/*
 * Builds the upgrade card shown when one category is locked. The card holds a title, text from
 * remote config, a full-access button above a button for that category, and two legal links. The
 * host reports loading, failure and price results through the three AbstractBuyProView hooks, and
 * each is mapped onto both buttons. Priced products are kept in fields, so a later tap either buys
 * that product or, if it is still missing, asks the host to reload prices. Every user action goes
 * out through the BuyProViewDelegate.
 */
package dv.rollerschool.view.buypro.category;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;

import dv.rollerschool.R;
import dv.rollerschool.model.TrickCategory;
import dv.rollerschool.service.RemoteConfig;
import dv.rollerschool.service.TrickService;
import dv.rollerschool.view.DP;
import dv.rollerschool.view.buypro.AbstractBuyProView;
import dv.rollerschool.view.buypro.BuyProViewDelegate;

import java.util.List;

public class CategoryAccessBuyProView extends AbstractBuyProView {
    /**
     * Spacing in dp: the card sits 10 in from each screen side, and its contents sit 22 in from
     * the card's sides.
     */
    private static final int kBackgroundHorizontalInset = 10;
    private static final int kTitleTopOffset = 25;
    private static final int kSubtitleTopOffset = 22;
    private static final int kButtonsContainerTop = 13;
    private static final int kLegalButtonTop = 30;
    private static final int kLegalButtonBottom = 30;
    private static final int kHorizontalInset = 22;

    /**
     * The products stay null until a price result contains them; a later result lacking one keeps
     * the earlier value because the loop never clears them.
     */
    private FullAccesButton fullAccesButton;
    private CategoryAccessButton categoryAccessButton;
    private SkuDetails fullAccessProduct;
    private SkuDetails categoryProduct;
    private BuyProViewDelegate delegate;

    public CategoryAccessBuyProView(Context context, TrickCategory category, BuyProViewDelegate delegate) {
        super(context);

        // A partly transparent black backdrop around the vertically centred card.
        setBackgroundColor(0x21000000);
        this.delegate = delegate;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(DP.from(kBackgroundHorizontalInset), 0, DP.from(kBackgroundHorizontalInset), 0);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
        addView(content, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DP.from(kHorizontalInset), DP.from(kTitleTopOffset), DP.from(kHorizontalInset), 0);
        TextView title = new TextView(context);
        title.setId(View.generateViewId());
        title.setText(R.string.buy_pro_title);
        title.setTextSize(22);
        title.setLayoutParams(layoutParams);
        title.setTextColor(Color.BLACK);
        content.addView(title, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DP.from(kHorizontalInset), DP.from(kSubtitleTopOffset), DP.from(kHorizontalInset), 0);
        TextView subtitle = new TextView(context);
        subtitle.setId(View.generateViewId());
        subtitle.setText(RemoteConfig.instance.buyProText());
        subtitle.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        subtitle.setTextSize(16);
        subtitle.setTextColor(Color.BLACK);
        content.addView(subtitle, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DP.from(kHorizontalInset), DP.from(kButtonsContainerTop), DP.from(kHorizontalInset), 0);
        LinearLayout buttonsContainer = new LinearLayout(context);
        buttonsContainer.setOrientation(LinearLayout.VERTICAL);
        content.addView(buttonsContainer, layoutParams);

        FullAccesButton fullAccesButton = new FullAccesButton(context);
        fullAccesButton.title.setText(getResources().getString(R.string.buy_pro_full_access_button_title));
        fullAccesButton.setOnClickListener(v -> fullAccessButtonPressed());
        buttonsContainer.addView(fullAccesButton);
        this.fullAccesButton = fullAccesButton;

        CategoryAccessButton categoryAccessButton = new CategoryAccessButton(context);
        // The label is a localized prefix plus the category's localized name, so a null category
        // throws here.
        categoryAccessButton.title.setText(getResources().getString(R.string.buy_pro_category_button_prefix) + " " + category.localizedName);
        categoryAccessButton.setOnClickListener(v -> categoryButtonPressed());
        buttonsContainer.addView(categoryAccessButton);
        this.categoryAccessButton = categoryAccessButton;

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DP.from(kHorizontalInset), DP.from(kLegalButtonTop), DP.from(kHorizontalInset), DP.from(kLegalButtonBottom));
        LinearLayout legalContainer = new LinearLayout(context);
        legalContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(legalContainer, layoutParams);

        // Zero width with weight 1 splits the legal row evenly; both links share this params
        // object.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        buttonParams.weight = 1;
        Button termsButton = new Button(context);
        termsButton.setId(View.generateViewId());
        termsButton.setBackgroundColor(Color.TRANSPARENT);
        termsButton.setTextColor(Color.GRAY);
        termsButton.setTextSize(11);
        termsButton.setText(R.string.settings_terms_of_service);
        // The view does not open links itself; the delegate is given the URL.
        termsButton.setOnClickListener(v -> delegate.buyProViewAskToOpenURL("https://legal-pages.example/tos.html"));
        legalContainer.addView(termsButton, buttonParams);

        Button privacyButton = new Button(context);
        privacyButton.setId(View.generateViewId());
        privacyButton.setBackgroundColor(Color.TRANSPARENT);
        privacyButton.setTextColor(Color.GRAY);
        privacyButton.setTextSize(11);
        privacyButton.setText(R.string.settings_privacy_policy);
        privacyButton.setOnClickListener(v -> delegate.buyProViewAskToOpenURL("https://legal-pages.example/pp.html"));
        legalContainer.addView(privacyButton, buttonParams);
    }

    @Override
    public void startLoadingPrice() {
        // Both buttons show the spinner together and leave it only through updateValueforProducts
        // or updateValuesForError.
        categoryAccessButton.startLoading();
        fullAccesButton.startLoading();
    }

    @Override
    public void updateValueforProducts(List<SkuDetails> skuDetails) {
        // A SKU whose id starts with the full-access prefix becomes the full-access product; every
        // other SKU becomes the category product, so if there are several, the last one wins.
        for (SkuDetails inAppProduct : skuDetails) {
            if (inAppProduct.getSku().startsWith("app.rollerschool.full_access")) {
                fullAccessProduct = inAppProduct;
                continue;
            }

            categoryProduct = inAppProduct;
        }

        categoryAccessButton.stopLoadingWithPrice(categoryProduct != null ? categoryProduct.getPrice() : null);
        fullAccesButton.stopLoadingWithPrice(fullAccessProduct != null ? fullAccessProduct.getPrice() : null);

        // The sale needs both prices, so it is computed only when both products are known.
        if (categoryProduct != null && fullAccessProduct != null) {
            // Discount of full access compared to buying every category separately
            double fullAccessPrice = fullAccessProduct.getPriceAmountMicros();
            // Amounts are in micros, and the divisor counts every category, the current one
            // included. Example: full access 4,990,000, category 1,990,000 and 5 categories give
            // 9,950,000, so the value is 1 − 4.99/9.95 ≈ 0.498.
            double categoryPrice = (double) categoryProduct.getPriceAmountMicros() * TrickService.sharedInstance().getCategories().size();
            fullAccesButton.setSaleValue((float) (1 - fullAccessPrice / categoryPrice));
        }
    }

    @Override
    public void updateValuesForError(String error) {
        // The error text is not shown; both buttons just switch to their retry label.
        categoryAccessButton.stopLoadingWithPrice(null);
        fullAccesButton.stopLoadingWithPrice(null);
    }

    /**
     * A tap before the price has loaded becomes a reload request, so the retry label works as a
     * button.
     */
    private void categoryButtonPressed() {
        if (categoryProduct != null) {
            delegate.buyProViewDidAskToBuy(categoryProduct);
        } else {
            delegate.buyProViewDidAskToUpdatePrice(CategoryAccessBuyProView.this);
        }
    }

    /**
     * The same rule as categoryButtonPressed, applied to the full-access product.
     */
    private void fullAccessButtonPressed() {
        if (fullAccessProduct != null) {
            delegate.buyProViewDidAskToBuy(fullAccessProduct);
        } else {
            delegate.buyProViewDidAskToUpdatePrice(CategoryAccessBuyProView.this);
        }
    }
}
