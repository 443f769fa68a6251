/*
 * Builds one row of the trick list: the trick title on the left, a LearnTrickButton at the right
 * and a 1dp separator line along the bottom. setViewModel binds a Trick and greys the title when
 * the trick cannot be learned. setOnLearnListener forwards taps on the button, passing whichever
 * trick the cell holds at the moment of the tap.
 */
package dv.rollerschool.view.tricks_list;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dv.rollerschool.R;
import dv.rollerschool.model.Trick;
import dv.rollerschool.view.DP;
import dv.rollerschool.view.LearnTrickButton;

public class TrickCell extends RelativeLayout {

    private static final int HEIGHT = 60;
    private static final int TITLE_LEFT = 12;
    private static final int TITLE_RIGHT = 0;
    private static final int BUTTON_ORIGIN = 60;
    private static final int TITLE_SIZE = 20;
    private static int kDividerHeight = 1;


    /**
     * The trick currently bound to this row; the learn button's click handler reads it.
     */
    private Trick mViewModel;

    private final TextView mTitle;
    private final LearnTrickButton mLearnButton;


    public TrickCell(Context context) {
        super(context);
        // Blocking descendant focus stops the focusable button from taking focus from the row, so
        // the ListView's item click still fires for taps outside the button.
        setDescendantFocusability(RelativeLayout.FOCUS_BLOCK_DESCENDANTS);

        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DP.from(HEIGHT)));

        // Button
        {
            mLearnButton = new LearnTrickButton(context);
            // Given an id so that the title can be constrained LEFT_OF the button.
            mLearnButton.setId(View.generateViewId());
        }

        // Label
        {
            mTitle = new TextView(context);
            mTitle.setTextSize(TITLE_SIZE);
            mTitle.setTextColor(getResources().getColor(R.color.textColor));
        }

        // Constraints
        {
            LayoutParams params;

            params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_LEFT);
            params.addRule(CENTER_VERTICAL);
            // Together with ALIGN_PARENT_LEFT, this bounds the title between the left edge and the
            // 60dp button.
            params.addRule(LEFT_OF, mLearnButton.getId());
            params.setMargins(DP.from(TITLE_LEFT), 0, DP.from(TITLE_RIGHT), 0);
            addView(mTitle, params);

            params = new LayoutParams(
                    DP.from(BUTTON_ORIGIN),
                    DP.from(BUTTON_ORIGIN));
            params.addRule(ALIGN_PARENT_RIGHT);
            params.addRule(CENTER_VERTICAL);
            addView(mLearnButton, params);
        }

        // Separator
        {
            View line = new View(context);
            line.setBackgroundResource(R.color.separatorColor);
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    DP.from(kDividerHeight));
            params.addRule(ALIGN_PARENT_BOTTOM);
            addView(line, params);
        }
    }

    void setViewModel(Trick viewModel) {
        mViewModel = viewModel;
        mTitle.setText(viewModel.localizedName);
        mLearnButton.setTrick(viewModel);

        // Both branches set a color because a recycled cell may still carry the other color from
        // its previous trick.
        if (viewModel.canLearn()) {
            mTitle.setTextColor(getResources().getColor(R.color.textColor));
        } else {
            mTitle.setTextColor(getResources().getColor(R.color.disabledTextColor));
        }
    }

    public void set(String title, int imageResId) {
        // Unlike setViewModel, this shows a title and image without binding a Trick, so mViewModel
        // is left as it was.
        mTitle.setText(title);

        mLearnButton.setBackgroundResource(imageResId);
        mLearnButton.setVisibility(VISIBLE);
    }

    void setOnLearnListener(TricksListViewInterface.OnLearnClick onLearnListener) {
        // mViewModel is read when the tap happens, so after the cell is rebound the callback
        // receives the new trick.
        mLearnButton.setOnClickListener(view -> onLearnListener.onLearnClick(mViewModel));
    }
}
