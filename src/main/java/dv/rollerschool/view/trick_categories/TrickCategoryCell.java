/*
 * Builds one fixed-height row for the category list: a completion checkmark at the left, the
 * category name beside it and a progress bar under the name. The views are created once in the
 * constructor. They are placed with RelativeLayout rules that refer to generated view ids.
 * setViewModel fills them from a TrickCategory, so the list can rebind the same cell when it
 * recycles it.
 */
package dv.rollerschool.view.trick_categories;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dv.rollerschool.R;
import dv.rollerschool.model.TrickCategory;
import dv.rollerschool.view.DP;
import dv.rollerschool.view.ProgressBar;

public class TrickCategoryCell extends RelativeLayout {

    /**
     * The sizes and margins below are in dp and pass through DP.from before use; HEIGHT is the
     * full row height.
     */
    private static final int HEIGHT = 100;
    private static final int COMPLETED_ICON_ORIGIN = 35;

    private static final int COMPLETED_ICON_LEFT = 13;
    private static final int COMPLETED_ICON_RIGHT = 8;

    private static final int CATEGORY_LABEL_RIGHT = 15;

    private static final int PROGRESS_BAR_LEFT = 13;
    private static final int PROGRESS_BAR_TOP = 8;
    private static final int PROGRESS_BAR_RIGHT = 15;
    private static final int PROGRESS_BAR_HEIGHT = 10;

    /**
     * Passed to TextView.setTextSize, which reads a bare number as scaled pixels.
     */
    private static final int TEXT_SIZE = 28;


    private final ImageView mCompletedIcon;
    private final TextView mCategoryLabel;
    private final ProgressBar mProgressBar;


    public TrickCategoryCell(Context context) {
        super(context);

        setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                DP.from(HEIGHT)));

        // Completed icon
        {
            mCompletedIcon = new ImageView(context);
            // The id is generated so that the label can be placed RIGHT_OF the icon.
            mCompletedIcon.setId(View.generateViewId());
        }

        // Category Label
        {
            mCategoryLabel = new TextView(context);
            // The progress bar is laid out BELOW this id.
            mCategoryLabel.setId(View.generateViewId());
            mCategoryLabel.setTextSize(TEXT_SIZE);
            mCategoryLabel.setTextColor(getResources().getColor(R.color.textColor));
        }

        // Progress Bar
        {
            mProgressBar = new ProgressBar(context);
            mProgressBar.setProgressColor(getResources().getColor(R.color.rsOrangeColor));
        }

        // Constraints
        {
            LayoutParams params;
            params = new LayoutParams(
                    DP.from(COMPLETED_ICON_ORIGIN),
                    DP.from(COMPLETED_ICON_ORIGIN));
            params.addRule(ALIGN_PARENT_LEFT);
            params.addRule(CENTER_VERTICAL);
            params.setMargins(DP.from(COMPLETED_ICON_LEFT), 0, DP.from(COMPLETED_ICON_RIGHT), 0);
            addView(mCompletedIcon, params);

            params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // The label starts after the icon's 8dp right margin and keeps 15dp clear on its
            // right.
            params.addRule(RIGHT_OF, mCompletedIcon.getId());
            params.addRule(CENTER_VERTICAL);
            params.setMargins(0, 0, DP.from(CATEGORY_LABEL_RIGHT), 0);
            addView(mCategoryLabel, params);

            params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    DP.from(PROGRESS_BAR_HEIGHT));
            // The bar spans the row width minus 13dp on the left and 15dp on the right, and sits
            // 8dp under the label.
            params.addRule(BELOW, mCategoryLabel.getId());
            params.setMargins(DP.from(PROGRESS_BAR_LEFT), DP.from(PROGRESS_BAR_TOP), DP.from(PROGRESS_BAR_RIGHT), 0);
            addView(mProgressBar, params);
        }
    }

    public void setViewModel(TrickCategory viewModel) {
        mCategoryLabel.setText(viewModel.localizedName);
        // The bar shows learned tricks over total tricks. For example, 4 learned of 10 fills four
        // tenths, and the icon stays check_category until all 10 are learned.
        mProgressBar.setMax(viewModel.tricks.size());
        mProgressBar.setProgress(viewModel.learnedTricksCount());
        mCompletedIcon.setImageResource(viewModel.isAllTricksLearned()
                ? R.drawable.check_selected : R.drawable.check_category);
    }
}
