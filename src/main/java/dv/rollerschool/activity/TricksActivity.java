package dv.rollerschool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import dv.rollerschool.model.Trick;
import dv.rollerschool.model.TrickCategory;
import dv.rollerschool.service.CurrentProfile;
import dv.rollerschool.service.TrickService;
import dv.rollerschool.view.tricks_list.TricksListView;

/**
 * One category's tricks. Also holds the learn action that this screen and TrickActivity share.
 */
public class TricksActivity extends AppCompatActivity {
    /**
     * Intent keys shared by this screen, TrickActivity and VideoActivity; the last two look their
     * trick up through trickFrom.
     */
    public static final String kCategoryIdKey = "category_id";
    public static final String kTrickIdKey = "trick_id";

    private TricksListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TrickCategory category = TrickService.sharedInstance().getCategory(getIntent().getStringExtra(kCategoryIdKey));
        setTitle(category.localizedName);

        mListView = new TricksListView(this, category.tricks);
        mListView.setOnTrickClickListener(trick ->
                startActivity(new Intent(this, TrickActivity.class)
                        .putExtra(kCategoryIdKey, trick.category.string_id)
                        .putExtra(kTrickIdKey, trick.string_id)));
        mListView.setOnLearnTrickClickListener(trick -> {
            learn(this, trick);
            // Redraws at once, because the mark changes without leaving this screen.
            mListView.reload();
        });
        setContentView(mListView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A trick's page or a purchase can change marks and locks while this screen is hidden.
        mListView.reload();
    }

    /**
     * A premium trick, for a user without pro, opens BuyProActivity for its category; otherwise a
     * learned trick is unmarked and a learnable one is marked.
     */
    static void learn(Activity activity, Trick trick) {
        // The premium check comes first, so a locked trick can be neither marked nor unmarked.
        if (trick.isPremium() && !CurrentProfile.instance.isPro()) {
            activity.startActivity(new Intent(activity, BuyProActivity.class)
                    .putExtra(BuyProActivity.kCategoryIdKey, trick.category.string_id)
                    .putExtra(BuyProActivity.kIntentBuyProSource, "locked_trick"));
        } else if (trick.isLearned()) {
            trick.setLearned(false);
        } else if (trick.canLearn()) {
            trick.setLearned(true);
        }
    }

    /**
     * The trick that an intent of these screens names by its category and trick ids.
     */
    static Trick trickFrom(Intent intent) {
        TrickCategory category = TrickService.sharedInstance().getCategory(intent.getStringExtra(kCategoryIdKey));
        // Null when the category has no trick with that id.
        return category.trickWithId(intent.getStringExtra(kTrickIdKey));
    }
}
