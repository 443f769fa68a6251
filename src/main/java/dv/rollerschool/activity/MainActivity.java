/*
 * Shows the trick categories from TrickService and opens a category's trick list on tap, passing
 * the category id under TricksActivity's key. The screen registers as a TrickService observer in
 * onCreate and unregisters with the returned token in onDestroy. A tricks update replaces the view
 * model with freshly fetched categories, while onResume only reloads the one already shown.
 */
package dv.rollerschool.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import dv.rollerschool.service.TrickService;
import dv.rollerschool.service.TrickServiceObserver;
import dv.rollerschool.view.trick_categories.TrickCategoriesView;

/**
 * The launcher: the trick categories with their progress.
 */
public class MainActivity extends AppCompatActivity implements TrickServiceObserver {

    private TrickCategoriesView mCategoriesView;
    /**
     * Token returned by addObserver, kept so onDestroy can unregister this screen.
     */
    private String mObserverToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCategoriesView = new TrickCategoriesView(this, TrickService.sharedInstance().getCategories());
        mCategoriesView.setCategoriesClickListener(category ->
                startActivity(new Intent(this, TricksActivity.class)
                        .putExtra(TricksActivity.kCategoryIdKey, category.string_id)));
        setContentView(mCategoriesView);

        mObserverToken = TrickService.sharedInstance().addObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tricks learned on the other screens show in the progress.
        mCategoriesView.reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TrickService.sharedInstance().removeObserverWithToken(mObserverToken);
    }

    @Override
    public void tricksUpdated() {
        mCategoriesView.setViewModel(TrickService.sharedInstance().getCategories());
    }
}
