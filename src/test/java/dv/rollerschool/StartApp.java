package dv.rollerschool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dv.rollerschool.activity.MainActivity;
import dv.rollerschool.service.Settings;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import standin.backend.BackendStandIn;

/**
 * The README's start command (mvn -B test -Dtest=StartApp): the app under Robolectric, its host
 * here, against the backend stand-in on a loopback port. Prints the screen's texts and writes
 * target/start-screen.png. Kept out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static BackendStandIn backend;

    /**
     * Runs before the app is created, so that its start reaches the stand-in.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        // A new folder each run, so the content files are copied fresh.
        File data = Files.createTempDirectory("rollerschool-backend").toFile();
        // The time in seconds, matching the scaling to milliseconds done when the files'
        // modification times are set.
        backend = TestApp.startBackend(data, System.currentTimeMillis() / 1000);
        // Set before the test builds the app, so the app's requests go to this backend.
        System.setProperty("rollerschool.api.url", backend.apiUrl());
        System.out.println("Backend stand-in: " + backend.apiUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The start asked the backend for newer content; the screen shows it once it is saved.
        TestApp.idleUntil(() -> Settings.instance.lastConfigUpdateTimestamp() > 0);

        View root = controller.get().getWindow().getDecorView();
        // Laid out at the bitmap's size, so the drawing fills the whole image.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("Screen texts:");
        printTexts(root);

        // NATIVE graphics mode is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory. Opening the stream fails if target does not exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Only texts that are shown and not empty are printed.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
