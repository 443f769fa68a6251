/*
 * Builds a TrickView for the trick named by the intent and wires its three actions. Learning goes
 * through TricksActivity.learn. A video tap is logged to Analytics with its source and opens
 * VideoActivity with the same category and trick ids. The remove-ads tap opens the paywall with
 * the analytics id "trick". The trick is kept in a field so onRestart can rebuild the view from
 * it.
 */
package dv.rollerschool.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import dv.rollerschool.model.Trick;
import dv.rollerschool.service.Analytics;
import dv.rollerschool.view.trick.TrickView;

/**
 * One trick's page, for the trick that the intent's category and trick ids name.
 */
public class TrickActivity extends AppCompatActivity {

    private Trick mTrick;
    private TrickView mTrickView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTrick = TricksActivity.trickFrom(getIntent());
        setTitle(mTrick.category.localizedName);

        mTrickView = new TrickView(this, mTrick);
        mTrickView.setOnLearnTrickListener(trick -> TricksActivity.learn(this, trick));
        // VideoActivity resolves the trick again from these two ids through
        // TricksActivity.trickFrom, so both must come from the tapped trick.
        mTrickView.setOnClickVideoListener((trick, source) -> {
            Analytics.instance.videoClicked(trick.category.string_id, trick.string_id, source);
            startActivity(new Intent(this, VideoActivity.class)
                    .putExtra(TricksActivity.kCategoryIdKey, trick.category.string_id)
                    .putExtra(TricksActivity.kTrickIdKey, trick.string_id));
        });
        mTrickView.setOnRemoveAdsClickListener(trick ->
                startActivity(new Intent(this, PaywallActivity.class)
                        .putExtra(PaywallActivity.Intent.getAnalyticsId(), "trick")));
        setContentView(mTrickView);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A purchase made on another screen unlocks the trick and hides the buy-pro button.
        mTrickView.setViewModel(mTrick);
    }
}
