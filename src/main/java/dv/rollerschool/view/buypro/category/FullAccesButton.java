/*
 * Restyles the purchase row for the whole-app product: orange title and price, the title moved to
 * the top-left, and a sale badge at the bottom-left whose text comes from setSaleValue. It keeps
 * the parent's loading, price and retry states and adds the badge to them. The badge is hidden
 * while loading and whenever no price is known.
 */
package dv.rollerschool.view.buypro.category;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import dv.rollerschool.R;
import dv.rollerschool.view.DP;

public class FullAccesButton extends CategoryAccessButton {
    private static final int kElementsVerticalMargin = 8;
    private static final int kSaleHeight = 24;

    private View saleBackground;
    private TextView saleText;

    public FullAccesButton(Context context) {
        super(context);

        setBackground(getResources().getDrawable(R.drawable.buy_pro_all_categories_button_border));

        title.setTextColor(getResources().getColor(R.color.rsOrangeColor));
        price.setTextColor(getResources().getColor(R.color.rsOrangeColor));

        // Replacing the title's params moves it from vertically centred to the top; the price
        // stays anchored right of it, as set in the parent's constructor.
        LayoutParams titleParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParam.addRule(ALIGN_PARENT_LEFT);
        titleParam.addRule(ALIGN_PARENT_TOP);
        titleParam.setMargins(DP.from(kTitleHorizontalInset), DP.from(kElementsVerticalMargin), DP.from(kElementsVerticalMargin), 0);
        title.setLayoutParams(titleParam);

        LayoutParams saleBackgroundParams = new LayoutParams(DP.from(120), DP.from(kSaleHeight));
        saleBackgroundParams.addRule(ALIGN_PARENT_LEFT);
        saleBackgroundParams.addRule(ALIGN_PARENT_BOTTOM);
        // The -3dp left margin starts the 120dp badge just past the row's left edge, where the
        // parent's rounded clip trims it.
        saleBackgroundParams.setMargins(DP.from(-3), 0, 0, DP.from(kElementsVerticalMargin));
        LinearLayout saleBackground = new LinearLayout(context);
        saleBackground.setBackground(getResources().getDrawable(R.drawable.buy_pro_sale_background));
        saleBackground.setId(generateViewId());
        addView(saleBackground, saleBackgroundParams);
        this.saleBackground = saleBackground;


        LinearLayout.LayoutParams saleTextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        TextView saleText = new TextView(context);
        saleText.setTextSize(15);
        saleText.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        saleText.setTextColor(Color.WHITE);
        saleBackground.addView(saleText, saleTextParams);
        this.saleText = saleText;
    }

    @Override
    public void startLoading() {
        super.startLoading();

        saleBackground.setVisibility(INVISIBLE);
        saleText.setVisibility(INVISIBLE);
    }

    @Override
    public void stopLoadingWithPrice(@Nullable String priceValue) {
        super.stopLoadingWithPrice(priceValue);

        saleBackground.setVisibility(priceValue != null ? VISIBLE : INVISIBLE);
        saleText.setVisibility(priceValue != null ? VISIBLE : INVISIBLE);
    }

    public void setSaleValue(float value) {
        // The value is a fraction: 0.498 becomes 49.8, %.0f rounds it to 50, and the percent sign
        // and the localized sale word follow.
        saleText.setText(String.format("%.0f%% %s", value * 100f, getResources().getString(R.string.buy_pro_sale)));
    }
}
