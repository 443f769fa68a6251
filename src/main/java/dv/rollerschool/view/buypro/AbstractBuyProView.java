/*
 * Base layout for the upgrade screens, declaring the three price-state hooks BuyProActivity calls
 * from payment callbacks: loading, failure and priced products.
 */
package dv.rollerschool.view.buypro;

import android.content.Context;
import android.widget.LinearLayout;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public abstract class AbstractBuyProView extends LinearLayout {
    public AbstractBuyProView(Context context) {
        super(context);
    }

    public abstract void startLoadingPrice();
    public abstract void updateValuesForError(String error);
    public abstract void updateValueforProducts(List<SkuDetails> products);
}
