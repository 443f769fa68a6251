package dv.rollerschool;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.revenuecat.purchases.Purchases;

import dv.rollerschool.service.CurrentProfile;
import dv.rollerschool.service.PaymentService;
import dv.rollerschool.service.RollerschoolAPI;
import dv.rollerschool.service.Settings;
import dv.rollerschool.service.TrickService;
import dv.rollerschool.service.locator.ServiceLocator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import standin.StoreCatalogue;
import standin.backend.BackendStandIn;

/**
 * Test support. Robolectric keeps static fields across the tests of a sandbox while each test gets
 * a new Application, so every test starts by rebuilding the app's singletons on its own context.
 */
public final class TestApp {

    /**
     * Points the app at the backend (when given) and rebuilds the singletons and stand-ins.
     */
    public static Context reset(BackendStandIn backend) throws Exception {
        // With no backend the URL points at loopback port 9, which the tests treat as a closed
        // port, so requests fail. It is set before the singletons are rebuilt so that they pick it
        // up.
        System.setProperty("rollerschool.api.url", backend != null ? backend.apiUrl() : "http://127.0.0.1:9/api");
        Context context = ServiceLocator.context;
        FirebaseRemoteConfig.getInstance().resetForTest();
        // The store catalogues are cleared before Purchases is configured on them.
        StoreCatalogue.reset();
        BillingClient.resetStore();
        Purchases.configure(context);
        Settings.instance = new Settings(context);
        CurrentProfile.instance = new CurrentProfile(context);
        PaymentService.instance = new PaymentService(context, null);
        // Both classes keep their instance in a private static mSharedInstance. Clearing it makes
        // the next sharedInstance() build anew on the current URL and context. A renamed field
        // throws NoSuchFieldException here.
        for (Class<?> singleton : new Class<?>[] {TrickService.class, RollerschoolAPI.class}) {
            java.lang.reflect.Field field = singleton.getDeclaredField("mSharedInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        return context;
    }

    /**
     * A backend stand-in serving a copy of the bundled content, with the given data timestamp.
     */
    public static BackendStandIn startBackend(File dataFolder, long timestampSeconds) throws IOException {
        for (String name : new String[] {"content.json", "en_localization.json", "ru_localization.json"}) {
            File file = new File(dataFolder, name);
            // Read from src/main/assets relative to the working directory. Replacing lets a reused
            // folder start from the bundled copy.
            Files.copy(new File("src/main/assets", name).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // Modification times are in milliseconds, for example 1700000001 s becomes
            // 1700000001000.
            file.setLastModified(timestampSeconds * 1000);
        }
        BackendStandIn backend = new BackendStandIn(dataFolder);
        backend.start();
        return backend;
    }

    /**
     * Runs the main looper until the condition holds, for answers that arrive from other threads.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 seconds. The condition is checked after each idle, so one that
        // already holds returns after a single pass.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            // The pause gives other threads time to deliver before the next idle.
            Thread.sleep(20);
        }
    }
}
