/*
 * Builds the list of trick categories from a content JSON array and a per-language localization
 * object, preferring copies downloaded into files/content over those bundled in assets. The list
 * is loaded when the instance is built and rebuilt by notifyObservers. That rebuild runs after
 * update writes fresh content or localization from the backend, and whenever CurrentProfile
 * reports a new language. update also evicts cached trick videos listed by the backend and stores
 * the returned timestamp for the next request. Observers are kept under random tokens and are told
 * through tricksUpdated after each rebuild.
 */
package dv.rollerschool.service;

import android.content.Context;
import android.os.LocaleList;
import android.util.Log;

import dv.rollerschool.model.Trick;
import dv.rollerschool.model.TrickCategory;
import dv.rollerschool.service.locator.ServiceLocator;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrickService implements TrickServiceInterface, CurrentProfile.Observer {

    private static TrickService mSharedInstance;
    /**
     * Built on the first call; construction loads the categories and registers with
     * CurrentProfile.
     */
    public static TrickServiceInterface sharedInstance() {
        if (mSharedInstance == null) {
            mSharedInstance = new TrickService();
        }
        return mSharedInstance;
    }

    /**
     * Field initializers run before the constructor body, so categories are parsed from
     * ServiceLocator.context before this instance observes CurrentProfile.
     */
    private ArrayList<TrickCategory> mCategories = loadCategories(ServiceLocator.context);
    private HashMap<String, TrickServiceObserver> mObservers = new HashMap<>();

    public TrickService() {
        CurrentProfile.instance.addObserver(this);
    }

    private ArrayList<TrickCategory> loadCategories(Context context) {
        String currentLocale = getCurrentLocale(context);
        // The code "pg" is replaced by "pt" before file names are built.
        if (currentLocale.equals("pg")) {
            currentLocale = "pt";
        }

        // Content and localization fall back to the bundle separately, so a downloaded content
        // file can be paired with bundled strings.
        JSONArray contentJson = contentJSONFromLocalStorage(context);
        if (contentJson == null) {
            contentJson = contentJSONFromAppBundle(context);
        }
        JSONObject localizationJson = localizationJsonFromLocalStorage(context, currentLocale);
        if (localizationJson == null) {
            localizationJson = localizationFromAppBundle(context, currentLocale);
        }

        // Any parse failure, such as a trick with no localized title, becomes an unchecked
        // exception without the original cause, which stops the load.
        try {
            return parseCategories(contentJson, localizationJson, context);
        } catch (Exception e) {
            // This probably means something's wrong with json
            throw new RuntimeException();
        }
    }

    /***** workflow for loading content *****/

    private File contentFolder(Context context) {
        File result = new File(context.getFilesDir(), "content");
        // Created on demand so the save methods can write into it; the result of mkdir is not
        // checked.
        if (!result.exists()) {
            result.mkdir();
        }

        return result;
    }

    // localization

    private JSONObject localizationJsonFromLocalStorage(Context context, String currentLocale) {
        File contentFolder = contentFolder(context);
        // Files are named by language, for example ru_localization.json.
        File localizeFile = new File(contentFolder, currentLocale + "_localization.json");
        try {
            String localizationFileContent = TextFileLoader.readFileAt(context, localizeFile);
            return new JSONObject(localizationFileContent);
        } catch (Exception e) {
            return null;
        }
    }

    private void saveLocalizationToLocalStorage(Context context, JSONObject localization, String currentLocale) {
        try {
            File contentFolder = contentFolder(context);
            File localizeFile = new File(contentFolder, currentLocale + "_localization.json");

            // The file is overwritten as a whole; a failure is only logged, and a file that no
            // longer parses makes the next load use the bundled copy.
            try (FileWriter writer = new FileWriter(localizeFile)) {
                writer.append(localization.toString());

                writer.flush();
            }
        } catch (Exception e) {
            Log.d("TrickService", e.toString());
        }
    }


    // content
    
    private JSONArray contentJSONFromLocalStorage(Context context) {
        File contentFolder = contentFolder(context);
        File contentFile = new File(contentFolder, "content.json");
        try {
            String contentContent = TextFileLoader.readFileAt(context, contentFile);
            return new JSONArray(contentContent);
        } catch (Exception e) {
            return null;
        }
    }

    private void saveContentJSONToLocalStorage(Context context, JSONArray content) {
        try {
            File contentFolder = contentFolder(context);
            File contentFile = new File(contentFolder, "content.json");

            try (FileWriter writer = new FileWriter(contentFile)) {
                writer.append(content.toString());

                writer.flush();
            }
        } catch (Exception e) {
            Log.d("TrickService", e.toString());
        }
    }

    /***** workflow for loading content from app bundle *****/

    private JSONArray contentJSONFromAppBundle(Context context) {
        try {
            // readAssetFile returns null for a missing asset and parsing that null fails, so a
            // missing bundled file stops the load.
            String contentJsonString = TextFileLoader.readAssetFile(context, "content.json");
            return new JSONArray(contentJsonString);
        } catch (Exception e) {
            // This probably means something's wrong with json
            throw new RuntimeException();
        }
    }

    private JSONObject localizationFromAppBundle(Context context, String currentLocale) {
        try {
            String localizationJsonString = TextFileLoader.readAssetFile(context, currentLocale + "_localization.json");
            return new JSONObject(localizationJsonString);
        } catch (Exception e) {
            // This probably means something's wrong with json
            throw new RuntimeException();
        }
    }

    /*** public interface ***/

    @Override
    public String getCurrentLocale(Context context) {
        // A language chosen in the profile takes precedence over the device locales.
        String userLanguage = CurrentProfile.instance.language();
        if (userLanguage != null)
            return userLanguage;

        return getSystemLocale(context);
    }

    @Override
    public String getSystemLocale(Context context) {
        LocaleList language = context.getResources().getConfiguration().getLocales();
        // Tags come comma-separated in order of preference and are cut at the first hyphen; for
        // example, "de-DE,uk-UA" gives de, then uk.
        String languages = language.toLanguageTags();

        List<String> langs = new ArrayList<String>();

        for (String s: languages.split(",")) {
            String[] ss = s.split("-");
            langs.add(ss[0]);
        }
        // The first tag that matches a list decides: in the example, de matches nothing and uk
        // gives "ru". pt and es map to "en", and no match at all also gives "en".
        for (String lang: langs) {
            if (Arrays.asList("pt", "en", "es").contains(lang))
                return "en";
            if (Arrays.asList("ru", "uk", "be", "kk").contains(lang))
                return "ru";
        }

        return "en";
    }

    @Override
    public ArrayList<TrickCategory> getCategories() {
        return mCategories;
    }

    @Override
    public TrickCategory getCategory(String stringId) {
        // Linear search over the current list; returns null when no category has that id.
        for (TrickCategory category: this.getCategories()) {
            if (category.string_id.equals(stringId)) return category;
        }
        return null;
    }

    private static ArrayList<TrickCategory> parseCategories(JSONArray jsonCategories, JSONObject jsonStrings, Context context) throws JSONException {
        ArrayList<TrickCategory> result = new ArrayList<TrickCategory>();
        // Category order follows the array; a single malformed category aborts the whole parse.
        for (int i = 0; i < jsonCategories.length(); i += 1) {
            JSONObject jsonCategory = jsonCategories.getJSONObject(i);
            TrickCategory category = parseCategory(jsonCategory, jsonStrings, context);
            result.add(category);
        }
        return result;
    }

    private static TrickCategory parseCategory(JSONObject jsonCategory, JSONObject jsonStrings, Context context) throws JSONException {
        JSONObject jsonCategories = jsonStrings.getJSONObject("categories");

        String categoryStringId = jsonCategory.getString("string_id");
        String title = jsonCategories.getString(categoryStringId);
        // The category is built before its tricks so each Trick can hold it; its trick list is
        // filled in afterwards.
        TrickCategory result = new TrickCategory(categoryStringId, title, null);

        ArrayList<Trick> tricks = new ArrayList<Trick>();
        JSONArray jsonTricks = jsonCategory.getJSONArray("tricks");
        for (int i = 0; i < jsonTricks.length(); i += 1) {
            JSONObject jsonTrick = jsonTricks.getJSONObject(i);
            // The trick's index within the category's array becomes its order.
            Trick trick = parseTrick(jsonTrick, jsonStrings, result, i, context);
            tricks.add(trick);
        }
        result.tricks = tricks;
        return result;
    }

    private static Trick parseTrick(JSONObject jsonTrick, JSONObject jsonStrings, TrickCategory category, Integer order, Context context) throws JSONException {
        String stringId = jsonTrick.getString("string_id");
        ArrayList<String> requiredTrickIds = new ArrayList<String>();

        JSONObject stringsTricks = jsonStrings.getJSONObject("tricks");
        // Localized strings are nested by tricks, then category id, then trick id; a missing level
        // at any point throws.
        JSONObject stringsCategory = stringsTricks.getJSONObject(category.string_id);
        JSONObject stringsTrick = stringsCategory.getJSONObject(stringId);
        String title = stringsTrick.getString("title");
        String description = stringsTrick.getString("desc");

        // req_tricks must be present, even if it is empty.
        JSONArray jsonRequiredTrickIds = jsonTrick.getJSONArray("req_tricks");
        for (int i = 0; i < jsonRequiredTrickIds.length(); i += 1) {
            String requiredTrickId = jsonRequiredTrickIds.getString(i);
            requiredTrickIds.add(requiredTrickId);
        }

        return new Trick(context, stringId, title, description, category, order, requiredTrickIds);
    }

    @Override
    public void update() {

        Context context = ServiceLocator.context;
        RollerschoolAPI.sharedInstance().getConfigWithTimestamp(
                Settings.instance.lastConfigUpdateTimestamp(),
                (content, localization, videos_to_remove_from_cache, isPro, paidCategories, updateTimestamp, err) -> {
                    // On error nothing is written and the stored timestamp stays, so the next
                    // request asks again from the same point.
                    if (err != null) {
                        return;
                    }
                    boolean newData = false;
                    if (content != null) {
                        saveContentJSONToLocalStorage(context, content);
                        newData = true;
                    }
                    if (localization != null) {
                        // A language absent from the object throws and is skipped by the catch;
                        // each one found is saved and counts as new data.
                        List<String> languages = Arrays.asList("ru", "en", "pt", "es");
                        for (String language: languages) {
                            String key = language + "_localization";
                            try {
                                JSONObject locLang = localization.getJSONObject(key);
                                saveLocalizationToLocalStorage(context, locLang, language);
                                newData = true;
                            } catch (Exception e) {}
                        }
                    }
                    if (videos_to_remove_from_cache != null) {
                        // Keys are category ids and values are arrays of trick ids. Lookups use
                        // the categories loaded before this update, and an unknown category or
                        // trick ends that category's loop through the caught exception.
                        Iterator<String> iter = videos_to_remove_from_cache.keys();
                        while (iter.hasNext()) {
                            String categoryId = iter.next();
                            TrickCategory category = TrickService.sharedInstance().getCategory(categoryId);
                            try {
                                JSONArray tricksToRemove = videos_to_remove_from_cache.getJSONArray(categoryId);
                                for (int i = 0; i < tricksToRemove.length(); i++) {
                                    String trickId = tricksToRemove.getString(i);
                                    category.trickWithId(trickId).removeCachedVideo(context);
                                }
                            } catch (Exception e) {}
                        }
                        // Any non-empty eviction list also wipes the whole player cache directory,
                        // not only the listed videos.
                        if (videos_to_remove_from_cache.length() > 0) {
                            deleteRecursive(new File(context.getCacheDir().getAbsolutePath() + "/exoPlayerCache"));
                        }
                    }
                    // Zero means the server sent no timestamp, so the stored one is kept.
                    if (updateTimestamp != 0) {
                        Settings.instance.setLastConfigUpdateTimestamp(updateTimestamp);
                    }
                    // Evicting videos alone does not rebuild the categories or notify observers.
                    if (newData) {
                        this.notifyObservers();
                    }
                });
    }

    @Override
    public void currentProfileUpdatedAccess() {
    }

    @Override
    public void currentProfileUpdatedLanguage(String s) {
        // The new language changes which localization file loadCategories reads.
        this.notifyObservers();
    }

    @Override
    public String addObserver(TrickServiceObserver observer) {
        String observerToken = UUID.randomUUID().toString();
        mObservers.put(observerToken, observer);
        return observerToken;
    }

    @Override
    public void removeObserverWithToken(String observerToken) {
        mObservers.remove(observerToken);
    }

    public void notifyObservers() {
        // Reloaded first, so observers read the new list inside tricksUpdated.
        mCategories = loadCategories(ServiceLocator.context);
        for (TrickServiceObserver observer: mObservers.values()) {
            observer.tricksUpdated();
        }
    }

    void deleteRecursive(File fileOrDirectory) {
        // Children are removed first because File.delete fails on a non-empty directory.
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            for (File child : files)
                deleteRecursive(child);
        }
        fileOrDirectory.delete();
    }
}
