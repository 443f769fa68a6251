package dv.rollerschool.model;

import android.content.Context;
import android.content.SharedPreferences;

import dv.rollerschool.service.CurrentProfile;
import dv.rollerschool.service.RemoteConfig;
import dv.rollerschool.service.RollerschoolAPI;

import java.io.File;
import java.util.ArrayList;

/**
 * One trick of a category. The learned mark lives in SharedPreferences under the category and
 * trick ids, so it survives reloading the content.
 */
public class Trick {
    private static final String kLearnedPreferences = "LearnedTricks";

    public String string_id;
    public String localizedName;
    public String localizedDescription;
    public TrickCategory category;
    public Integer order;
    public ArrayList<String> requiredTrickIds;

    /**
     * Used only for the learned-mark preferences; the cache methods take their own context.
     */
    private final Context mContext;

    public Trick(Context context, String stringId, String title, String description, TrickCategory category, Integer order, ArrayList<String> requiredTrickIds) {
        mContext = context;
        this.string_id = stringId;
        this.localizedName = title;
        this.localizedDescription = description;
        this.category = category;
        this.order = order;
        this.requiredTrickIds = requiredTrickIds;
    }

    private SharedPreferences preferences() {
        return mContext.getSharedPreferences(kLearnedPreferences, Context.MODE_PRIVATE);
    }

    private String learnedKey() {
        // Category "basics" and trick "x" give "basics.x". The category id keeps equal trick ids
        // in different categories apart.
        return category.string_id + "." + string_id;
    }

    public boolean isLearned() {
        return preferences().getBoolean(learnedKey(), false);
    }

    public void setLearned(boolean learned) {
        preferences().edit().putBoolean(learnedKey(), learned).apply();
    }

    /**
     * Every required trick of the same category is learned.
     */
    public boolean canLearn() {
        for (String requiredTrickId : requiredTrickIds) {
            Trick requiredTrick = category.trickWithId(requiredTrickId);
            // A required id with no trick in this category counts as not learned, so canLearn
            // stays false.
            if (requiredTrick == null || !requiredTrick.isLearned()) return false;
        }
        return true;
    }

    /**
     * Tricks past the free ones are premium unless their category has been bought.
     */
    public boolean isPremium() {
        // With freeElementsCount 6, orders 0 to 5 are free and 6 onwards premium. order must not
        // be null, since unboxing it would throw.
        return order >= RemoteConfig.instance.freeElementsCount()
                && !CurrentProfile.instance.paidCategories().contains(category.string_id);
    }

    /**
     * Null without required tricks, else their names joined with ", ".
     */
    public String requiredTricksList() {
        if (requiredTrickIds.isEmpty()) return null;
        ArrayList<String> names = new ArrayList<>();
        for (String requiredTrickId : requiredTrickIds) {
            Trick requiredTrick = category.trickWithId(requiredTrickId);
            // An unknown id is shown as the id itself.
            names.add(requiredTrick != null ? requiredTrick.localizedName : requiredTrickId);
        }
        return String.join(", ", names);
    }

    private String mediaURL(String extension) {
        // Category "basics" and trick "x" give the base URL + "/media/basics/x.jpg" or ".mp4".
        return RollerschoolAPI.baseURL() + "/media/" + category.string_id + "/" + string_id + extension;
    }

    public String photoURL() {
        return mediaURL(".jpg");
    }

    public String videoURL() {
        return mediaURL(".mp4");
    }

    /**
     * The video's cache file, in the folder that TrickService.update wipes.
     */
    public File cachedVideoFile(Context context) {
        // Category "basics" and trick "x" give exoPlayerCache/basics_x.mp4.
        return new File(new File(context.getCacheDir(), "exoPlayerCache"), category.string_id + "_" + string_id + ".mp4");
    }

    public void removeCachedVideo(Context context) {
        cachedVideoFile(context).delete();
    }
}
