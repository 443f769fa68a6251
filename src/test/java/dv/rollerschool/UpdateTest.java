/*
 * Robolectric tests of TrickService.update against a local backend serving a temporary folder
 * whose data files carry kTimestamp as their modification time. setUp starts that backend before
 * reset so the API URL points at it. updateToNewContent edits the served files, asks for one
 * update and waits for the observer count to rise. The tests then check the applied content, the
 * saved timestamp, the timestamp sent on the next request, cached videos listed for removal, and
 * that a failed request changes nothing.
 */
package dv.rollerschool;

import static org.junit.Assert.*;

import android.content.Context;

import dv.rollerschool.model.Trick;
import dv.rollerschool.service.RollerschoolAPI;
import dv.rollerschool.service.Settings;
import dv.rollerschool.service.TrickService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Written as every data file's modification time, in milliseconds as seconds times 1000, and
     * expected back unchanged from Settings and in the request query.
     */
    private static final long kTimestamp = 1700000001L; // a float would round it

    /**
     * A new folder for each test, so edits to served files never carry over.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private BackendStandIn backend;
    private Context context;
    /**
     * Counts TrickService update notifications across the helper and the test body.
     */
    private final AtomicInteger updates = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // The backend starts first because reset needs its URL to set the API address.
        backend = TestApp.startBackend(folder.getRoot(), kTimestamp);
        context = TestApp.reset(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Writes a data file of the stand-in, keeping the data timestamp. */
    private void writeData(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // Files.write sets the modification time to now; setting it back makes the served
        // timestamp still equal kTimestamp.
        file.setLastModified(kTimestamp * 1000);
    }

    private String readData(String name) throws Exception {
        return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), StandardCharsets.UTF_8);
    }

    /** Newer content (slides without its last trick) and a renamed category, then one update. */
    private void updateToNewContent() throws Exception {
        JSONArray content = new JSONArray(readData("content.json"));
        // Category 2 is slides; removing its trick at index 3 leaves the three tricks that
        // assertNewContent expects.
        content.getJSONObject(2).getJSONArray("tricks").remove(3);
        writeData("content.json", content.toString());
        // Matching the quoted JSON value renames only the exact Basics string and leaves longer
        // strings that contain it alone.
        writeData("en_localization.json", readData("en_localization.json").replace("\"Basics\"", "\"Basics v2\""));
        // The observer is registered before update so a fast notification is not missed.
        TrickService.sharedInstance().addObserver(updates::incrementAndGet);
        TrickService.sharedInstance().update();
        TestApp.idleUntil(() -> updates.get() > 0);
    }

    /** Lets answers still on their way arrive. */
    private static void settle() throws InterruptedException {
        // Idles the main looper for about 500 ms no matter what, so late callbacks can arrive
        // before the test asserts that nothing more happened.
        long end = System.currentTimeMillis() + 500;
        TestApp.idleUntil(() -> System.currentTimeMillis() > end);
    }

    private static void assertNewContent() {
        assertEquals("Basics v2", TrickService.sharedInstance().getCategory("basics").localizedName);
        assertEquals(3, TrickService.sharedInstance().getCategory("slides").tricks.size());
    }

    @Test
    public void updateSavesNewerContentAndTheTimestamp() throws Exception {
        assertEquals("Basics", TrickService.sharedInstance().getCategory("basics").localizedName);
        updateToNewContent();
        assertNewContent();
        assertEquals(1, updates.get());
        // The saved timestamp equals the data timestamp reported by the backend.
        assertEquals(kTimestamp, Settings.instance.lastConfigUpdateTimestamp());

        // Rebuilding the singletons drops the in-memory content, so the new values must come from
        // the saved copy.
        TestApp.reset(backend); // a new start reads the saved copy
        assertNewContent();
    }

    @Test
    public void nextUpdateSendsTheTimestampAndGetsNothingNew() throws Exception {
        updateToNewContent();
        // Requests already logged are counted so only the new request is read.
        int before = backend.requests().size();
        TrickService.sharedInstance().update();
        TestApp.idleUntil(() -> backend.requests().size() > before);
        String request = backend.requests().get(before);
        // With kTimestamp 1700000001 the query must hold lastUpdateTimestamp=1700000001&, and the
        // trailing & keeps a longer number from matching.
        assertTrue(request, request.contains("/v1/config?") && request.contains("lastUpdateTimestamp=" + kTimestamp + "&"));
        settle();
        // Still one notification, so an answer with nothing new does not notify observers.
        assertEquals(1, updates.get());
        assertNewContent();
    }

    @Test
    public void videosListedForRemovalLoseTheirCachedFile() throws Exception {
        Trick trick = TrickService.sharedInstance().getCategory("basics").trickWithId("ready_position");
        File cached = trick.cachedVideoFile(context);
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[] {1, 2, 3});
        // Lists basics/ready_position for removal in the served data, so the update must delete
        // the cached file written above.
        writeData("videos_to_remove_from_cache.json", "{\"basics\": [\"ready_position\"]}");
        updateToNewContent();
        assertFalse(cached.exists());
    }

    @Test
    public void failedRequestKeepsTimestampAndContent() throws Exception {
        updateToNewContent();
        // The API now points at port 9, and the observer is registered again because the rebuilt
        // TrickService has none.
        TestApp.reset(null); // closed port
        TrickService.sharedInstance().addObserver(updates::incrementAndGet);
        TrickService.sharedInstance().update();
        AtomicBoolean failed = new AtomicBoolean();
        // A direct config request on the same dead address marks when failures have come back;
        // settle then covers the update's own answer.
        RollerschoolAPI.sharedInstance().getConfigWithTimestamp(0, (c, l, v, pro, paid, t, err) -> failed.set(err != null));
        TestApp.idleUntil(failed::get);
        settle();
        assertEquals(kTimestamp, Settings.instance.lastConfigUpdateTimestamp());
        // The counter still holds 1 from the successful update, so the failure sent no
        // notification and kept the timestamp.
        assertEquals(1, updates.get());
        assertNewContent();
        TestApp.reset(null);
        // A further rebuild still reads the saved new content.
        assertNewContent();
    }
}
