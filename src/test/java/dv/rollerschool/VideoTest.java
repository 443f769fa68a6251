/*
 * Robolectric tests of VideoActivity for the basics ready_position trick, run against a local
 * backend over a temporary folder. A cached file plays with no media request; a missing one is
 * downloaded from the backend's media path into the cache and then played; a failed download shows
 * a toast and finishes. A tutorial overlay appears on first use and goes away after three taps,
 * and later taps seek in the outer thirds and toggle playback in the middle. The activity's root
 * holds the VideoView as child 0 and the tutorial as child 1 while it is shown.
 */
package dv.rollerschool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import dv.rollerschool.activity.TricksActivity;
import dv.rollerschool.activity.VideoActivity;
import dv.rollerschool.model.Trick;
import dv.rollerschool.service.TrickService;
import dv.rollerschool.view.video.VideoTutorial;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import standin.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Used both as cache content and as served media, and compared byte for byte after a download.
     */
    private static final byte[] kVideo = {0, 0, 0, 24, 'f', 't', 'y', 'p'};

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private BackendStandIn backend;
    private Context context;
    private Trick trick;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend(folder.getRoot(), 1700000000L);
        context = TestApp.reset(backend);
        // Looked up after reset so the trick belongs to the rebuilt TrickService.
        trick = TrickService.sharedInstance().getCategory("basics").trickWithId("ready_position");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private VideoActivity open() {
        Intent intent = new Intent().putExtra(TricksActivity.kCategoryIdKey, "basics")
                .putExtra(TricksActivity.kTrickIdKey, "ready_position");
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    private static ViewGroup root(VideoActivity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ShadowVideoView video(VideoActivity activity) {
        return shadowOf((VideoView) root(activity).getChildAt(0));
    }

    private static VideoTutorial tutorial(VideoActivity activity) {
        ViewGroup root = root(activity);
        // The tutorial counts as present only while the root has a second child; otherwise null.
        return root.getChildCount() > 1 ? (VideoTutorial) root.getChildAt(1) : null;
    }

    private static void tap(View view, float x) {
        // A down and an up at the same x with y 10 make a single tap on the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
    }

    private void cache() throws Exception {
        File file = trick.cachedVideoFile(context);
        // The cache folder may not exist yet, so it is created before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), kVideo);
    }

    @Test
    public void cachedVideoPlaysWithoutDownloadAndCanBeRemoved() throws Exception {
        cache();
        VideoActivity activity = open();
        assertEquals(trick.cachedVideoFile(context).getPath(), video(activity).getVideoPath());
        // No request containing /media/ may reach the backend when the file is already cached.
        assertTrue(backend.requests().stream().noneMatch(r -> r.contains("/media/")));

        trick.removeCachedVideo(context);
        assertFalse(trick.cachedVideoFile(context).exists());
    }

    @Test
    public void missingVideoIsDownloadedThenPlayed() throws Exception {
        // Placed under media/basics/ready_position.mp4 in the served folder, which the backend
        // logs as GET /api/media/basics/ready_position.mp4.
        File media = new File(folder.getRoot(), "media/basics/ready_position.mp4");
        media.getParentFile().mkdirs();
        Files.write(media.toPath(), kVideo);
        VideoActivity activity = open();
        // The download finishes off the main thread, so the test waits until a path is set on the
        // video.
        TestApp.idleUntil(() -> video(activity).getVideoPath() != null);
        File cached = trick.cachedVideoFile(context);
        assertEquals(cached.getPath(), video(activity).getVideoPath());
        assertArrayEquals(kVideo, Files.readAllBytes(cached.toPath()));
        assertTrue(backend.requests().contains("GET /api/media/basics/ready_position.mp4"));
    }

    @Test
    public void failedDownloadShowsAnErrorAndFinishes() throws Exception {
        // No media file is served here, so the download fails and the activity must finish.
        VideoActivity activity = open();
        TestApp.idleUntil(activity::isFinishing);
        assertEquals(context.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
        assertNull(video(activity).getVideoPath());
        // A failed download must leave no cache file behind.
        assertFalse(trick.cachedVideoFile(context).exists());
    }

    @Test
    public void tutorialShowsOnceAndCompletesAfterThreeTaps() throws Exception {
        cache();
        VideoActivity first = open();
        VideoTutorial tutorial = tutorial(first);
        assertNotNull(tutorial);
        // While the tutorial is shown the video has not started.
        assertNotEquals(ShadowVideoView.START, video(first).getCurrentVideoState());
        tap(tutorial, 10);
        tap(tutorial, 10);
        // Two taps are not enough; the same overlay is still attached.
        assertSame(tutorial, tutorial(first));
        tap(tutorial, 10);
        // Removal after the third tap is posted to the main looper, so it is run before checking.
        TestApp.idleUntil(() -> true);
        assertNull(tutorial(first));
        assertEquals(ShadowVideoView.START, video(first).getCurrentVideoState());

        VideoActivity second = open();
        // The tutorial was already completed in this test, so a second open shows none and starts
        // playback at once.
        assertNull(tutorial(second));
        assertEquals(ShadowVideoView.START, video(second).getCurrentVideoState());
    }

    @Test
    public void tapsOnTheThirdsSeekAndPause() throws Exception {
        cache();
        VideoActivity activity = open();
        // Three taps dismiss the tutorial so later taps reach the root.
        for (int i = 0; i < 3; i++) tap(tutorial(activity), 10);
        TestApp.idleUntil(() -> true);
        ViewGroup root = root(activity);
        float w = root.getWidth();
        // Tap positions are fractions of the root width, so the layout must have given it a size.
        assertTrue(w > 0);

        tap(root, w * 5 / 6);
        tap(root, w * 5 / 6);
        // Each tap at 5/6 of the width seeks ahead 5000 ms: 0, then 5000, then 10000.
        assertEquals(10000, ((VideoView) root.getChildAt(0)).getCurrentPosition());
        tap(root, w / 6);
        // A tap at 1/6 seeks back 5000 ms, from 10000 to 5000.
        assertEquals(5000, ((VideoView) root.getChildAt(0)).getCurrentPosition());
        tap(root, w / 6);
        tap(root, w / 6);
        // Two more left taps go 5000 to 0 and then stay at 0 instead of going below it.
        assertEquals(0, ((VideoView) root.getChildAt(0)).getCurrentPosition());

        tap(root, w / 2);
        // A tap at the middle pauses playback, and the next one starts it again.
        assertEquals(ShadowVideoView.PAUSE, video(activity).getCurrentVideoState());
        tap(root, w / 2);
        assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
    }
}
