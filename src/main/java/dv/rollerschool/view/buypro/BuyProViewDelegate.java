/*
 * Requests a buy-pro layout sends its host: refresh prices, buy a product, open a link.
 */
package dv.rollerschool.view.buypro;

import com.android.billingclient.api.SkuDetails;

public interface BuyProViewDelegate {
    void buyProViewDidAskToUpdatePrice(AbstractBuyProView requestor);
    void buyProViewDidAskToBuy(SkuDetails product);
    void buyProViewAskToOpenURL(String url);
}
