/*
 * Runs a short full-screen tutorial on a black background, split into three tap zones by two
 * dashed vertical lines. A state enum steps through center, left and right. Each touch-down
 * advances it, and updateLabels reveals the matching label and tap icon while dimming the labels
 * already shown. When the state reaches Completed, the delegate is notified and the view stops
 * claiming the touch. onLayout resizes the three labels and three icons so that each fits one
 * third of the current width.
 */
package dv.rollerschool.view.video;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dv.rollerschool.R;
import dv.rollerschool.view.DP;

public class VideoTutorial extends RelativeLayout {

    private Path mPath;
    private Paint mPaint;
    private TextView[] mLabels;
    /**
     * The zone currently highlighted; it starts at CenterHighlighted and only moves forward
     * through next().
     */
    private VideoTutorialState mState;
    private ImageView[] mTapIcons;

    /**
     * Notified when the third tap moves the state to Completed.
     */
    public VideoTutorialDelegate delegate;

    public VideoTutorial(Context context) {
        super(context);

        setBackgroundColor(Color.BLACK);

        // Paint
        {
            mPaint = new Paint();
            // An alpha of 76 out of 255 gives white at about 30% opacity for the guide lines.
            mPaint.setARGB(76, 255, 255, 255);
            mPaint.setStyle(Paint.Style.STROKE);
            // Dashes are 12dp long with 8dp gaps, and the pattern starts 6dp in.
            mPaint.setPathEffect(new DashPathEffect(new float[] { DP.from(12), DP.from(8) }, DP.from(6)));
            mPaint.setStrokeWidth(DP.from(2));

            mPath = new Path();
        }

        // Tutorial State
        {
            mState = VideoTutorialState.CenterHighlighted;
            Resources res = getResources();

            // Indexes 0, 1 and 2 are the left, center and right zones; updateLabels and onLayout
            // rely on that order.
            mLabels = new TextView[]{
                    tutorialTextViewWithText(context, res.getString(R.string.video_tutorial_left)),
                    tutorialTextViewWithText(context, res.getString(R.string.video_tutorial_center)),
                    tutorialTextViewWithText(context, res.getString(R.string.video_tutorial_right))
            };

            mTapIcons = new ImageView[] {
                    tutorialImageView(context),
                    tutorialImageView(context),
                    tutorialImageView(context)
            };
        }

        // Labels
        {
            LinearLayout layout = new LinearLayout(context);
            layout.setId(View.generateViewId());

            for (TextView label : mLabels) {
                layout.addView(label);
            }

            LinearLayout tapIconsLayout = new LinearLayout(context);
            tapIconsLayout.setGravity(Gravity.CENTER_VERTICAL);

            for (ImageView icon : mTapIcons) {
                tapIconsLayout.addView(icon);
            }

            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.bottomMargin = DP.from(30);
            addView(layout, params);

            params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            params.addRule(ALIGN_PARENT_TOP);
            // The icon row fills the space from the top down to the label row, and it centers its
            // icons vertically within that space.
            params.addRule(ABOVE, layout.getId());
            addView(tapIconsLayout, params);
        }

        updateLabels();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The width is split into three equal columns, and the margins are recomputed on every
        // layout pass. For example, if DP.from doubles its input and w is 1080, each column is
        // 360. The labels are then 360-64=296 wide, and each icon gets (360-252)/2=54 on each
        // side.
        int k = 3;
        int w = getWidth();

        for (int i = 0; i < k; i++) {
            TextView label = mLabels[i];
            int labelMargin = DP.from(16);
            int labelW = (w / k) - (labelMargin * 2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    labelW,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.leftMargin = params.rightMargin = labelMargin;
            label.setLayoutParams(params);

            ImageView icon = mTapIcons[i];
            int iconWH = DP.from(126);
            int iconMargin = ((w / k)  - iconWH) / 2;
            params = new LinearLayout.LayoutParams(
                    iconWH, iconWH
            );
            params.leftMargin = params.rightMargin = iconMargin;
            icon.setLayoutParams(params);
        }

    }

    private TextView tutorialTextViewWithText(Context context, String text) {
        TextView label = new TextView(context);
        label.setTextSize(17);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER_HORIZONTAL);

        label.setText(text);

        return label;
    }

    private ImageView tutorialImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(R.drawable.tap);

        return imageView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPath.reset();
        // The lines sit at one third and two thirds of the width; for a 900 px wide view that is
        // x=300 and about x=600.
        float kThirdOfScreenWidth = getWidth() / 3.f;
        float kTwoThirdOfScreenWidth = getWidth() * 0.6666667f;

        mPath.moveTo(kThirdOfScreenWidth, 0);
        mPath.lineTo(kThirdOfScreenWidth, getHeight());

        mPath.moveTo(kTwoThirdOfScreenWidth, 0);
        mPath.lineTo(kTwoThirdOfScreenWidth, getHeight());

        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only the touch-down of a gesture advances the tutorial, so each tap counts once.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            mState = mState.next();
            if (mState == VideoTutorialState.Completed) {
                delegate.videoTutorialCompleted(this);
                // Returning false on the final tap means this view does not claim the rest of the
                // gesture.
                return false;
            }
            else {
                updateLabels();
                // Claiming the down event keeps the rest of this gesture routed to this view.
                return true;
            }
        }

        return false;
    }

    private void updateLabels() {
        // The same 30% white as the guide lines, used for zones that were already shown.
        int color = Color.argb(76, 255, 255, 255);
        // Everything is hidden and dimmed first, so each state shows only its own set.
        for (TextView label : mLabels) {
            label.setVisibility(INVISIBLE);
            label.setTextColor(color);
        }
        for (ImageView icon : mTapIcons) {
            icon.setVisibility(INVISIBLE);
        }

        switch (mState) {
            case CenterHighlighted:
                mLabels[1].setTextColor(Color.WHITE);
                mLabels[1].setVisibility(VISIBLE);
                mTapIcons[1].setVisibility(VISIBLE);
                break;

            // The left step keeps the center label visible but dimmed, and shows the left label
            // and icon in white.
            case LeftHighlighted:
                mLabels[0].setTextColor(Color.WHITE);
                mLabels[0].setVisibility(VISIBLE);
                mTapIcons[0].setVisibility(VISIBLE);

                mLabels[1].setVisibility(VISIBLE);
                break;

            // The right step shows all three labels; only the right one is white, and only it has
            // a tap icon.
            case RightHighlighted:
                mLabels[2].setTextColor(Color.WHITE);
                mLabels[2].setVisibility(VISIBLE);
                mTapIcons[2].setVisibility(VISIBLE);

                mLabels[0].setVisibility(VISIBLE);
                mLabels[1].setVisibility(VISIBLE);
                break;
        }
    }

    //region Inner Classes

    public interface VideoTutorialDelegate {
        void videoTutorialCompleted(VideoTutorial videoTutorial);
    }

    private enum VideoTutorialState {
        CenterHighlighted,
        LeftHighlighted,
        RightHighlighted,
        Completed;

        /**
         * The order is center, left, right, then Completed; asking for the state after Completed
         * throws a RuntimeException.
         */
        public VideoTutorialState next() {
            switch (this) {
                case CenterHighlighted: return LeftHighlighted;
                case LeftHighlighted: return RightHighlighted;
                case RightHighlighted: return Completed;
                case Completed: throw new RuntimeException();
            }
            return null;
        }
    }

    //endregion
}
