/*
 * Stores the pro flag, the set of bought category ids and an optional language in a
 * SharedPreferences file named after the class. After each write it notifies the registered
 * observers: access observers after pro or category changes, and language observers with the new
 * value. Writes use apply, so a read right afterwards already sees the new value while the disk
 * write finishes later.
 */
package dv.rollerschool.service;

import android.content.Context;
import android.content.SharedPreferences;

import dv.rollerschool.service.locator.ServiceLocator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The user's access (pro, bought categories) and chosen language, kept in SharedPreferences.
 */
public class CurrentProfile {
    /**
     * Built when the class is first used, reading ServiceLocator.context at that moment, so
     * ServiceLocator.configure must have run by then.
     */
    public static CurrentProfile instance = new CurrentProfile(ServiceLocator.context);

    public interface Observer {
        void currentProfileUpdatedAccess();
        void currentProfileUpdatedLanguage(String language);
    }

    private static final String kProKey = "is_pro";
    private static final String kPaidCategoriesKey = "paid_categories";
    private static final String kLanguageKey = "language";

    private final SharedPreferences mPreferences;
    private final ArrayList<Observer> mObservers = new ArrayList<>();

    public CurrentProfile(Context context) {
        mPreferences = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    public void addObserver(Observer observer) {
        mObservers.add(observer);
    }

    public boolean isPro() {
        return mPreferences.getBoolean(kProKey, false);
    }

    public void setPro(boolean pro) {
        mPreferences.edit().putBoolean(kProKey, pro).apply();
        notifyAccessUpdated();
    }

    /**
     * As SharedPreferences requires, callers must not modify the returned set; when nothing is
     * stored, a new empty set comes back.
     */
    public Set<String> paidCategories() {
        return mPreferences.getStringSet(kPaidCategoriesKey, new HashSet<>());
    }

    public void setPaidCategories(Set<String> categoryIds) {
        mPreferences.edit().putStringSet(kPaidCategoriesKey, new HashSet<>(categoryIds)).apply();
        notifyAccessUpdated();
    }

    /**
     * Null unless a language was set; the system language applies then.
     */
    public String language() {
        return mPreferences.getString(kLanguageKey, null);
    }

    public void setLanguage(String language) {
        mPreferences.edit().putString(kLanguageKey, language).apply();
        // Iterates over a copy, so an observer may add observers while it is being notified.
        for (Observer observer : new ArrayList<>(mObservers)) {
            observer.currentProfileUpdatedLanguage(language);
        }
    }

    private void notifyAccessUpdated() {
        for (Observer observer : new ArrayList<>(mObservers)) {
            observer.currentProfileUpdatedAccess();
        }
    }
}
