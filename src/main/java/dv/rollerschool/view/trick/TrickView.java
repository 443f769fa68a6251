/*
 * Builds a scrolling trick detail screen entirely in code. From top to bottom it shows a photo, a
 * banner of required tricks, a title row with video and learn buttons, the description and, for
 * non-pro profiles, a buy-pro button. setViewModel refreshes these same views in place instead of
 * rebuilding them. The click handlers read mViewModel only when tapped, so they always act on the
 * trick set most recently. The photo's height is fixed once, after the first layout pass has given
 * the content a width.
 */
package dv.rollerschool.view.trick;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import dv.rollerschool.R;
import dv.rollerschool.model.Trick;
import dv.rollerschool.service.AnalyticsInterface;
import dv.rollerschool.service.CurrentProfile;
import dv.rollerschool.service.locator.ServiceLocator;
import dv.rollerschool.view.DP;
import dv.rollerschool.view.LearnTrickButton;
import dv.rollerschool.view.ResizableImage;
import dv.rollerschool.view.tricks_list.TricksListViewInterface;

public class TrickView extends ScrollView implements TrickViewInterface {
    /**
     * Replaced by setViewModel; the click lambdas read it at tap time.
     */
    private Trick mViewModel;

    private final LinearLayout mContentView;
    private final ImageView mImageView;
    private final TextView mTitleLabel;
    private final TextView mDescriptionLabel;
    private final TextView mRequiredLabel;

    private final LearnTrickButton mLearnButton;
    private final ResizableImage mVideoButton;
    /**
     * Stays null when the profile was already pro at construction, since the button is only
     * created for non-pro profiles.
     */
    private Button mBuyProButton;


    private static final int DESCRIPTION_SIZE = 20;
    private static final int TITLE_SIZE = 29;


    private static final int VERTICAL_INSET = 16;
    private static final int HORIZONTAL_INSET = 16;
    private static final int INSTA_AD_SIZE = 16;
    private static final int BUY_PRO_BUTTON_TEXT_SIZE = 19;
    private static final int REQUIRED_LABEL_TEXT_SIZE = 16;
    private static final int REQUIRED_LABEL_VERTICAL_INSET = 16;


    /**
     * Each title-row button is a 45dp square with its 35dp icon centred inside.
     */
    private static final int BUTTONS_ORIGIN = 45;
    private static final int BUTTONS_IMAGE_ORIGIN = 35;

    public TrickView(Context context, Trick viewModel) {
        super(context);
        mViewModel = viewModel;

        setBackgroundResource(R.color.backgroundColor);

        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        mContentView = contentView;
        addView(mContentView);

        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setAdjustViewBounds(true);
        mContentView.addView(mImageView);
        // Uses the shared ServiceLocator context, so ServiceLocator.configure must have run before
        // this view is built.
        Glide.with(ServiceLocator.context).load(viewModel.photoURL()).into(mImageView);

        String requiredTricksList = viewModel.requiredTricksList();
        // A null list means the trick has no prerequisites, and the label is hidden.
        TextView requiredLabel = new TextView(context);
        requiredLabel.setTextSize(REQUIRED_LABEL_TEXT_SIZE);
        requiredLabel.setPadding(DP.from(HORIZONTAL_INSET), DP.from(REQUIRED_LABEL_VERTICAL_INSET), DP.from(HORIZONTAL_INSET),DP.from(REQUIRED_LABEL_VERTICAL_INSET));
        requiredLabel.setTextColor(getResources().getColor(R.color.rsOrangeColor));
        requiredLabel.setBackgroundColor(getResources().getColor(R.color.requiredLabelBackground));
        mContentView.addView(requiredLabel);
        mRequiredLabel = requiredLabel;
        requiredLabel.setVisibility(requiredTricksList != null ? VISIBLE : GONE);
        String label = getResources().getString(R.string.required_tricks_label_prefix) + " " + requiredTricksList;
        requiredLabel.setText(label);

        RelativeLayout layoutTitle = new RelativeLayout(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(DP.from(HORIZONTAL_INSET),DP.from(VERTICAL_INSET),DP.from(HORIZONTAL_INSET),DP.from(VERTICAL_INSET));
        layoutTitle.setLayoutParams(titleParams);

        TextView titleLabel = new TextView(context);
        titleLabel.setTextSize(TITLE_SIZE);
        // Generated ids let the RelativeLayout rules below refer to the title, video and learn
        // views as siblings.
        titleLabel.setId(generateViewId());
        titleLabel.setTextColor(getResources().getColor(R.color.textColor));
        titleLabel.setText(viewModel.localizedName);
        mTitleLabel = titleLabel;
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        mLearnButton = new LearnTrickButton(context);
        mLearnButton.setId(generateViewId());
        mLearnButton.setImageOrigin(DP.from(BUTTONS_IMAGE_ORIGIN));
        mLearnButton.setTrick(viewModel);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(DP.from(BUTTONS_ORIGIN), DP.from(BUTTONS_ORIGIN));
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);

        mVideoButton = new ResizableImage(context);
        mVideoButton.setImageOrigin(DP.from(BUTTONS_IMAGE_ORIGIN));
        mVideoButton.setBackgroundResource(R.drawable.play);
        mVideoButton.setId(generateViewId());
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(DP.from(BUTTONS_ORIGIN), DP.from(BUTTONS_ORIGIN));
        // The title row is laid out right to left: the learn button is pinned right, the video
        // button sits left of it, and the title sits left of the video button. This way a long
        // title wraps before it reaches the buttons.
        videoParams.addRule(RelativeLayout.LEFT_OF, mLearnButton.getId());
        videoParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // This rule needs mVideoButton's id, so it must come after that button's setId call.
        labelParams.addRule(RelativeLayout.LEFT_OF, mVideoButton.getId());
        layoutTitle.addView(mTitleLabel, labelParams);
        layoutTitle.addView(mVideoButton, videoParams);
        layoutTitle.addView(mLearnButton, buttonParams);
        mContentView.addView(layoutTitle);


        TextView descriptionLabel = new TextView(context);
        descriptionLabel.setTextSize(DESCRIPTION_SIZE);
        // Adds 6 pixels of extra space between lines, with the normal line-height multiplier of 1.
        descriptionLabel.setLineSpacing(6,1);
        descriptionLabel.setTextColor(getResources().getColor(R.color.textColor));
        descriptionLabel.setText(viewModel.localizedDescription);
        mDescriptionLabel = descriptionLabel;
        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        descriptionParams.gravity = Gravity.TOP;
        descriptionParams.setMargins(DP.from(HORIZONTAL_INSET), 0, DP.from(HORIZONTAL_INSET), DP.from(VERTICAL_INSET));
        mContentView.addView(descriptionLabel, descriptionParams);

        // The pro state is read only once here. A profile that is pro at this point gets no button
        // and nothing to remove later.
        if (!CurrentProfile.instance.isPro()){
            mBuyProButton = new Button(context);
            mBuyProButton.setText(context.getResources().getString(R.string.settings_buy_pro));
            mBuyProButton.setTextSize(BUY_PRO_BUTTON_TEXT_SIZE);
            mBuyProButton.setTextColor(getResources().getColor(R.color.buttonTextColor));
            mBuyProButton.setBackgroundColor(Color.TRANSPARENT);
            LinearLayout.LayoutParams buyProBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buyProBtnParams.setMargins(DP.from(HORIZONTAL_INSET), 0, DP.from(HORIZONTAL_INSET), DP.from(VERTICAL_INSET));
            mContentView.addView(mBuyProButton, buyProBtnParams);
        }

        // The photo's height depends on the content width, which is only known after layout. For a
        // width of 1080, the height becomes (int) 892.56 = 892.
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the layout pass started by
                    // setLayoutParams does not run this code again.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
                    lp.width = contentView.getWidth(); // MATCH_PARENT
                    lp.height = (int) (lp.width * 0.8264462809917356); // W:H = 200:242
                    mImageView.setLayoutParams(lp);
                }
            });
        }
    }

    @Override
    public void setViewModel(Trick viewModel) {
        mViewModel = viewModel;
        mTitleLabel.setText(viewModel.localizedName);
        mDescriptionLabel.setText(viewModel.localizedDescription);
        String requiredTricksList = viewModel.requiredTricksList();
        mRequiredLabel.setVisibility(requiredTricksList != null ? VISIBLE : GONE);
        mRequiredLabel.setText(getResources().getString(R.string.required_tricks_label_prefix) + " " + requiredTricksList);
        Glide.with(ServiceLocator.context).load(viewModel.photoURL()).into(mImageView);

        // removeView ignores a view that is no longer a child, so repeated calls after the first
        // removal change nothing.
        if (CurrentProfile.instance.isPro() && mBuyProButton != null)
            mContentView.removeView(mBuyProButton);

        mLearnButton.setTrick(viewModel);
    }

    @Override
    public void setOnClickVideoListener(TricksListViewInterface.OnVideoClick listener) {
        // Both targets report the same trick, and the VideoClickSource tells the listener whether
        // the button or the photo was tapped.
        mVideoButton.setOnClickListener(view -> listener.onVideoClick(mViewModel, AnalyticsInterface.VideoClickSource.Button));
        mImageView.setOnClickListener(view -> listener.onVideoClick(mViewModel, AnalyticsInterface.VideoClickSource.Image));
    }

    @Override
    public void setOnLearnTrickListener(TricksListViewInterface.OnLearnClick listener) {
        // setTrick runs after the listener, so the icon and enabled state reflect whatever the
        // listener left on the same Trick object.
        mLearnButton.setOnClickListener(view -> {
            listener.onLearnClick(mViewModel);
            // show the changed learn state on the button right away
            mLearnButton.setTrick(mViewModel);
        });
    }

    @Override
    public void setOnRemoveAdsClickListener(TricksListViewInterface.OnRemoveAdsClick listener) {
        // For profiles that were pro at construction there is no button, and the listener is never
        // attached.
        if (mBuyProButton != null){
            mBuyProButton.setOnClickListener(view -> listener.onRemoveAdsClick(mViewModel));
        }
    }
}
