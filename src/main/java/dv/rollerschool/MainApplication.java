/*
 * Sets up the app once per launch. It configures the service locator with this application,
 * increments the stored session count, refreshes RemoteConfig, configures Purchases, checks the
 * subscription through PaymentService and updates the tricks.
 */
package dv.rollerschool;

import android.app.Application;

import com.revenuecat.purchases.Purchases;

import dv.rollerschool.service.PaymentService;
import dv.rollerschool.service.RemoteConfig;
import dv.rollerschool.service.Settings;
import dv.rollerschool.service.TrickService;
import dv.rollerschool.service.locator.ServiceLocator;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // First: Settings, TrickService, RollerschoolAPI and the views read this context.
        ServiceLocator.configure(this);
        Settings.instance.setSessionsCount(Settings.instance.getSessionsCount() + 1);

        RemoteConfig.instance.update();
        Purchases.configure(this);
        PaymentService.instance.checkSubscriptionStatus();
        TrickService.sharedInstance().update();
    }
}
