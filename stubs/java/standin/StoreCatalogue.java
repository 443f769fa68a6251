// Stand-in store data shared by the RevenueCat and Play Billing stand-ins, used because the real
// stores can't be reached here.
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads /store_catalogue.json from the classpath once and hands out the same mutable object. */
public final class StoreCatalogue {

    private static final String kResource = "/store_catalogue.json";

    private static JSONObject mData;

    private StoreCatalogue() {
    }

    /** The parsed catalogue; edits made to it by tests are seen by every later store call. */
    public static synchronized JSONObject data() {
        if (mData == null) {
            try {
                mData = new JSONObject(readResource(kResource));
            } catch (JSONException e) {
                throw new IllegalStateException("Bad " + kResource, e);
            }
        }
        return mData;
    }

    /** Drops the cached catalogue so the next data() re-reads the file. */
    public static synchronized void reset() {
        mData = null;
    }

    /** Reads a classpath resource as UTF-8 text; shared with the other stand-ins. */
    public static String readResource(String name) {
        try (InputStream in = StoreCatalogue.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("Missing classpath resource " + name);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Can't read " + name, e);
        }
    }
}
