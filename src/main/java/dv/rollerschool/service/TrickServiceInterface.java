/*
 * Contract for the trick catalog: category lookup, locale resolution, backend refresh and
 * token-based observer registration, implemented by TrickService.
 */
package dv.rollerschool.service;

import android.content.Context;

import dv.rollerschool.model.TrickCategory;

import java.util.ArrayList;

public interface TrickServiceInterface {
    ArrayList<TrickCategory> getCategories();
    TrickCategory getCategory(String stringId);
    String getCurrentLocale(Context context);
    String getSystemLocale(Context context);
    void update();
    String addObserver(TrickServiceObserver observer);
    void removeObserverWithToken(String observerToken);
}
