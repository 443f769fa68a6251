/*
 * Draws a bordered purchase row with three states: a spinner while loading, a title and price once
 * a price is known, and a centred retry label when it is not. The constructor builds all four
 * children, and after that only their visibility changes. onSizeChanged rebuilds a rounded path
 * that dispatchDraw uses to clip the children.
 */
package dv.rollerschool.view.buypro.category;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import dv.rollerschool.R;
import dv.rollerschool.view.DP;

public class CategoryAccessButton extends RelativeLayout {
    /**
     * Sizes in dp, converted by DP.from; each row is 68 tall with 8 above and below, so every
     * stacked row takes 84.
     */
    private static final int kButtonHeight = 68;
    private static final int kButtonVerticalMargin = 8;
    private static final int kProgressBarVerticalInset = 10;
    /**
     * Protected so FullAccesButton can use the same left inset when it repositions the title.
     */
    protected static final int kTitleHorizontalInset = 12;

    /**
     * These are public because the owning layout sets the title text and the subclass restyles
     * title and price.
     */
    public TextView title;
    public TextView price;
    public TextView errorLabel;

    private ProgressBar progressBar;
    private Path path;

    public CategoryAccessButton(Context context) {
        super(context);

        setBackground(getResources().getDrawable(R.drawable.buy_pro_category_button_border));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DP.from(kButtonHeight));
        layoutParams.setMargins(0, DP.from(kButtonVerticalMargin), 0, DP.from(kButtonVerticalMargin));
        setLayoutParams(layoutParams);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(0, DP.from(kProgressBarVerticalInset), 0, DP.from(kProgressBarVerticalInset));
        // The spinner fills the row minus 10dp top and bottom and stays hidden until startLoading.
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        progressBar.setId(generateViewId());
        progressBar.setVisibility(INVISIBLE);
        addView(progressBar, params);
        this.progressBar = progressBar;

        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_VERTICAL);
        titleParams.addRule(ALIGN_PARENT_LEFT);
        titleParams.setMargins(DP.from(kTitleHorizontalInset), 0, 0, 0);
        TextView title = new TextView(context);
        title.setId(generateViewId());
        title.setTextSize(18);
        title.setTextColor(getResources().getColor(R.color.textColor));
        addView(title, titleParams);
        this.title = title;

        LayoutParams priceParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        priceParams.addRule(CENTER_VERTICAL);
        priceParams.addRule(ALIGN_PARENT_RIGHT);
        // Anchored right of the title and to the parent's right edge, the price takes the
        // remaining width, and right gravity puts the text at the edge.
        priceParams.addRule(RIGHT_OF, title.getId());
        priceParams.setMargins(0, 0, DP.from(kTitleHorizontalInset), 0);
        TextView price = new TextView(context);
        price.setId(generateViewId());
        price.setGravity(Gravity.RIGHT);
        price.setTextSize(18);
        price.setTextColor(getResources().getColor(R.color.textColor));
        addView(price, priceParams);
        this.price = price;

        LayoutParams errorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        errorParams.addRule(CENTER_IN_PARENT);
        TextView errorTitle = new TextView(context);
        errorTitle.setTextSize(18);
        errorTitle.setTextColor(getResources().getColor(R.color.textColor));
        // The label's fixed text asks the user to request the price; it appears only when
        // stopLoadingWithPrice gets null.
        errorTitle.setText(R.string.request_price);
        errorTitle.setVisibility(INVISIBLE);
        addView(errorTitle, errorParams);
        errorLabel = errorTitle;
    }

    public void startLoading() {
        title.setVisibility(INVISIBLE);
        price.setVisibility(INVISIBLE);
        errorLabel.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * A null price means loading failed: title and price stay hidden and the retry label shows. A
     * non-null price does the reverse.
     */
    public void stopLoadingWithPrice(@Nullable String priceValue) {
        progressBar.setVisibility(INVISIBLE);
        title.setVisibility(priceValue != null ? VISIBLE : INVISIBLE);
        price.setVisibility(priceValue != null ? VISIBLE : INVISIBLE);
        errorLabel.setVisibility(priceValue != null ? INVISIBLE : VISIBLE);

        price.setText(priceValue);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The path is rebuilt on every size change so the 4dp corner clip matches the current
        // bounds; before the first size change it is null and children draw unclipped.
        float radius = DP.from(4);

        path = new Path();
        path.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (path != null)
            canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }
}
