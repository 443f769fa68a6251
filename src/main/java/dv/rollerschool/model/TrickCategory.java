/*
 * Holds a category's id, display name and trick list, and answers lookups and progress from that
 * list: a linear search by trick id and a count of the tricks whose learned mark is set.
 */
package dv.rollerschool.model;

import java.util.ArrayList;

/**
 * A named group of tricks; TrickService assigns tricks after parsing them.
 */
public class TrickCategory {
    public String string_id;
    public String localizedName;
    public ArrayList<Trick> tricks;

    public TrickCategory(String stringId, String title, ArrayList<Trick> tricks) {
        this.string_id = stringId;
        this.localizedName = title;
        this.tricks = tricks;
    }

    /**
     * Null for an unknown id.
     */
    public Trick trickWithId(String stringId) {
        for (Trick trick : tricks) {
            if (trick.string_id.equals(stringId)) return trick;
        }
        return null;
    }

    public int learnedTricksCount() {
        int result = 0;
        for (Trick trick : tricks) {
            if (trick.isLearned()) result += 1;
        }
        return result;
    }

    public boolean isAllTricksLearned() {
        // True for an empty category, since 0 learned equals 0 tricks.
        return learnedTricksCount() == tricks.size();
    }
}
