/*
 * Builds an in-code purchase prompt: a white card on a dimmed backdrop holding a title, a
 * subtitle, a buy button with a spinner over it, and two legal link buttons. The price moves
 * through three states. startLoadingPrice shows the spinner and disables the button.
 * updateValueforProducts stores a product and shows its price. updateValuesForError offers to
 * request the price again. The stored product is shared between those updates and the button's
 * click handler. The handler uses it to send the delegate either a purchase request or a price
 * refresh request.
 */
package dv.rollerschool.view.buypro.full;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;

import dv.rollerschool.R;
import dv.rollerschool.service.RemoteConfig;
import dv.rollerschool.view.DP;
import dv.rollerschool.view.buypro.AbstractBuyProView;
import dv.rollerschool.view.buypro.BuyProViewDelegate;

import java.util.List;

public class FullAccessBuyProView extends AbstractBuyProView {

    /**
     * Each size below is passed through DP.from before use. kHorizontalInset is shared by the
     * title, subtitle, button and legal row, so their edges line up inside the card.
     */
    private final static int kBackgroundHorizontalInset = 10;
    private final static int kTitleTopOffset = 25;
    private final static int kSubtitleTopOffset = 22;
    private final static int kHorizontalInset = 22;
    private static final int kBuyProButtonHeight = 48;
    private static final int kBuyProButtonTop = 36;
    private static final int kLegalButtonBottom = 30;
    private static final int kLegalButtonTop = 30;
    private static final int kProgressBarVerticalInset = 10;

    /**
     * Stays null until updateValueforProducts receives a non-empty list. The error path does not
     * clear it, so after a successful load followed by an error, a tap still buys the earlier
     * product.
     */
    private SkuDetails product;

    /**
     * Kept as fields so the price state methods can change them after construction.
     */
    private Button buyProButton;
    private ProgressBar progressBar;

    public FullAccessBuyProView(Context context, BuyProViewDelegate delegate) {
        super(context);

        // ARGB black with alpha 0x21, about 13% opacity, dimming whatever lies behind the card.
        setBackgroundColor(0x21000000);

        // Background //
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        l.gravity = Gravity.CENTER_VERTICAL;
        l.setMargins(DP.from(kBackgroundHorizontalInset), 0, DP.from(kBackgroundHorizontalInset), 0);
        LinearLayout background = new LinearLayout(context);
        background.setOrientation(LinearLayout.VERTICAL);
        background.setBackgroundColor(Color.WHITE);
        background.setId(View.generateViewId());
        this.addView(background, l);

        // Title //
        l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        l.setMargins(DP.from(kHorizontalInset), DP.from(kTitleTopOffset), DP.from(kHorizontalInset), 0);
        TextView title = new TextView(context);
        title.setId(View.generateViewId());
        title.setText(R.string.buy_pro_title);
        title.setTextSize(22);
        title.setTextColor(Color.BLACK);
        background.addView(title, l);

        // Subtitle //
        l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        l.setMargins(DP.from(kHorizontalInset), DP.from(kSubtitleTopOffset), DP.from(kHorizontalInset), 0);
        TextView subtitle = new TextView(context);
        subtitle.setId(View.generateViewId());
        // The subtitle is read from remote config once, here; it does not change if the config
        // value changes later.
        subtitle.setText(RemoteConfig.instance.buyProText());
        subtitle.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        subtitle.setTextSize(16);
        subtitle.setTextColor(Color.BLACK);
        background.addView(subtitle, l);

        // Buy Pro Button //
        l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DP.from(kBuyProButtonHeight));
        l.setMargins(DP.from(kHorizontalInset), DP.from(kBuyProButtonTop), DP.from(kHorizontalInset), 0);
        // The button fills this container, and the spinner is centred in the same box, so loading
        // shows in place of the label.
        RelativeLayout buttonBackground = new RelativeLayout(context);
        background.addView(buttonBackground, l);
        // No text is set at construction, so until a state method runs the button is blank and
        // enabled, and a tap asks for the price because product is still null.
        Button buyProButton = new Button(context);
        buyProButton.setTextColor(Color.WHITE);
        buyProButton.setId(View.generateViewId());
        buyProButton.setBackgroundColor(getResources().getColor(R.color.rsOrangeColor));
        // This reads the product field when the button is tapped, not when the listener is set.
        // Without a loaded product, a tap asks for the price again instead of buying.
        buyProButton.setOnClickListener(v -> {
            if (product != null) {
                delegate.buyProViewDidAskToBuy(product);
            } else {
                delegate.buyProViewDidAskToUpdatePrice(FullAccessBuyProView.this);
            }
        });
        buttonBackground.addView(buyProButton, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The local variable shadows the field, so this assignment is what lets the state methods
        // reach the button.
        this.buyProButton = buyProButton;

        // Progress //
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressParams.setMargins(0, DP.from(kProgressBarVerticalInset), 0, DP.from(kProgressBarVerticalInset));
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progress.setId(View.generateViewId());
        progress.setIndeterminate(true);
        // INVISIBLE rather than GONE keeps its layout space reserved, so showing it later does not
        // resize the container.
        progress.setVisibility(View.INVISIBLE);
        buttonBackground.addView(progress, progressParams);
        this.progressBar = progress;

        // Legal //
        l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        l.setMargins(DP.from(kHorizontalInset), DP.from(kLegalButtonTop), DP.from(kHorizontalInset), DP.from(kLegalButtonBottom));
        LinearLayout legalLayout = new LinearLayout(context);
        legalLayout.setOrientation(LinearLayout.HORIZONTAL);
        background.addView(legalLayout, l);

        // One params object serves both legal buttons: width 0 with weight 1 splits the row into
        // equal halves.
        l = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        l.weight = 1;

        //      Terms      //
        Button terms = new Button(context);
        terms.setId(View.generateViewId());
        // A transparent background makes the legal links read as plain grey text.
        terms.setBackgroundColor(Color.TRANSPARENT);
        terms.setTextColor(Color.GRAY);
        terms.setTextSize(11);
        terms.setText(R.string.settings_terms_of_service);
        // The link is only handed to the delegate, which decides how to open it.
        terms.setOnClickListener(v -> delegate.buyProViewAskToOpenURL("https://app.example/tos.html"));
        legalLayout.addView(terms, l);

        //      Privacy      //
        Button privacy = new Button(context);
        privacy.setId(View.generateViewId());
        privacy.setBackgroundColor(Color.TRANSPARENT);
        privacy.setTextColor(Color.GRAY);
        privacy.setTextSize(11);
        privacy.setText(R.string.settings_privacy_policy);
        privacy.setOnClickListener(v -> delegate.buyProViewAskToOpenURL("https://app.example/pp.html"));
        legalLayout.addView(privacy, l);

    }

    /**
     * Clearing the text leaves only the spinner visible, and disabling the button blocks taps
     * while the price request is pending.
     */
    @Override
    public void startLoadingPrice() {
        progressBar.setVisibility(View.VISIBLE);
        buyProButton.setText("");
        buyProButton.setEnabled(false);
    }

    /**
     * Only the first entry is used, and any others are ignored. For example, if the first entry's
     * formatted price is "$4.99", the label becomes the prefix string, a space, then "$4.99". The
     * button is re-enabled, so a tap now buys.
     */
    @Override
    public void updateValueforProducts(List<SkuDetails> skuDetails) {
        // An empty list goes through the error path, which offers to request the price again.
        if (skuDetails.size() == 0) {
            updateValuesForError(null);
            return;
        }

        this.product = skuDetails.get(0);
        progressBar.setVisibility(View.INVISIBLE);
        buyProButton.setText(getResources().getString(R.string.buy_pro_button_prefix) + " " + product.getPrice());
        buyProButton.setEnabled(true);
    }

    /**
     * The error text is not shown and may be null, as when an empty list is passed on. The button
     * is enabled with the request-price label, and product is left as it was.
     */
    @Override
    public void updateValuesForError(String error) {
        progressBar.setVisibility(View.INVISIBLE);
        buyProButton.setText(R.string.request_price);
        buyProButton.setEnabled(true);
    }
}
