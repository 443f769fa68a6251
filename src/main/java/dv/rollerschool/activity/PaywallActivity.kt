/*
 * Shows a subscription paywall with annual and monthly plans, driven by a PaymentService and
 * updated through its listener callbacks. onCreate reads the analytics id from the extras, reports
 * the opening, shows placeholder prices, creates the service, wires the three buttons, registers a
 * listener and only then asks for prices. The callbacks switch between the button container and
 * the progress bar. The price callback stores the offering that the plan buttons need before they
 * can purchase. onDestroy removes the listener with the token that registration returned, then
 * reports the closing.
 */
package dv.rollerschool.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.revenuecat.purchases.Offering

import dv.rollerschool.R
import dv.rollerschool.service.Analytics
import dv.rollerschool.service.PaymentService
import dv.rollerschool.service.PaymentServiceListener

class PaywallActivity : AppCompatActivity() {

    companion object Intent {
        /**
         * Extras key under which callers pass the analytics id that onCreate reads.
         */
        val analyticsId = "analytics_id"
    }

    /**
     * Created in onCreate and reused by every click handler and by onDestroy.
     */
    private var paymentService: PaymentService? = null
    private var paymentServiceToken: String? = null

    private var analyticsIdValue: String? = null
    /**
     * Stays null until a price update arrives; while it is null, the plan buttons reload prices
     * instead of purchasing.
     */
    var offering: Offering? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.paywall)

        // Null when there are no extras or the key is missing, and passed on to analytics and the
        // service as it is.
        analyticsIdValue = intent.extras?.getString(analyticsId)

        Analytics.instance.paywallOpened(analyticsIdValue)

        val annualButton = findViewById<Button>(R.id.annualButton)
        val monthlyButton = findViewById<Button>(R.id.monthlyButton)
        val restorePurchases = findViewById<Button>(R.id.restorePurchases)
        val buttonsContainer = findViewById<LinearLayout>(R.id.buttonsContainer)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val infoLabel = findViewById<TextView>(R.id.infoLabel)

        // Initial state until the service reports a loading start or a price result.
        buttonsContainer.visibility = View.VISIBLE
        progressBar.visibility = View.INVISIBLE
        infoLabel.text = null
        annualButton.text = resources.getString(R.string.paywall_load_price)
        monthlyButton.text = resources.getString(R.string.paywall_load_price)

        paymentService = PaymentService(this, analyticsIdValue)

        annualButton.setOnClickListener {
            // Copied to a local so the null check holds for the call below, since the property can
            // change between reads.
            val offering = this.offering
            if (offering != null) {
                paymentService?.purchaseItem(this, offering.annual)
            } else {
                paymentService?.loadPricesIfNeeded()
            }
        }

        monthlyButton.setOnClickListener {
            val offering = this.offering
            if (offering != null) {
                paymentService?.purchaseItem(this, offering.monthly)
            } else {
                paymentService?.loadPricesIfNeeded()
            }
        }

        restorePurchases.setOnClickListener {
            paymentService?.tryToRestorePurchases(this)
        }

        // The token is the only handle onDestroy has for removing this same listener.
        paymentServiceToken = paymentService?.addListener(object : PaymentServiceListener {
            override fun paymentServiceDidStartLoadingPrices() {
                buttonsContainer.visibility = View.INVISIBLE
                progressBar.visibility = View.VISIBLE
                infoLabel.text = null
            }

            override fun paymentServiceDidStartPurchase() {
                buttonsContainer.visibility = View.INVISIBLE
                progressBar.visibility = View.VISIBLE
            }

            // Puts the screen back in its initial state so a button tap can retry loading.
            override fun paymentServiceDidFailToLoadPrices(error: String?) {
                buttonsContainer.visibility = View.VISIBLE
                progressBar.visibility = View.INVISIBLE
                infoLabel.text = null
                annualButton.text = resources.getString(R.string.paywall_load_price)
                monthlyButton.text = resources.getString(R.string.paywall_load_price)

                AlertDialog.Builder(this@PaywallActivity)
                    .setTitle(R.string.general_error)
                    .setMessage(error)
                    .setPositiveButton(R.string.general_ok, null)
                    .show()

                Analytics.instance.paywallFailToLoadPurchases(error)
            }

            // When pack is null, offering stays null and null price text reaches both format
            // calls, so the next plan tap reloads prices.
            override fun paymentServiceDidUpdatePricesFor(pack: Offering?) {
                offering = pack
                buttonsContainer.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
                val annual = pack?.annual
                val monthly = pack?.monthly
                infoLabel.text = String.format(
                    resources.getString(R.string.paywall_info_annual_week_trial),
                    annual?.product?.price?.formatted
                )
                // The annual button shows fixed trial text, and the annual price appears only in
                // the info label above.
                annualButton.text = resources.getString(R.string.paywall_annual_button_week_trial)
                monthlyButton.text = String.format(
                    resources.getString(R.string.paywall_monthly_button),
                    monthly?.product?.price?.formatted
                )
            }

            override fun paymentServiceDidCompletePurchase() {
                // Closing the screen leads to onDestroy, which unregisters this listener.
                finish()
            }

            override fun paymentServiceDidFailPurchase(error: String?) {
                // Shows the buttons again but keeps the offering and labels, so the user can try
                // the purchase again.
                buttonsContainer.visibility = View.VISIBLE
                progressBar.visibility = View.INVISIBLE
                AlertDialog.Builder(this@PaywallActivity)
                    .setTitle(R.string.paywall_cant_make_purchase)
                    .setMessage(error)
                    .setPositiveButton(R.string.general_ok, null)
                    .show()
            }

        })

        // Called after the listener is registered, so the start and result callbacks of this load
        // reach the screen.
        paymentService?.loadPricesIfNeeded()
    }

    override fun onDestroy() {
        super.onDestroy()
        paymentService?.removeListener(paymentServiceToken)
        Analytics.instance.paywallClosed(analyticsIdValue)
    }

}
