/*
 * A RelativeLayout that holds one ImageView of a fixed square size, centred in the layout. The
 * background is drawn on that inner image, so the drawable keeps its set size whatever the outer
 * view measures.
 */
package dv.rollerschool.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ResizableImage extends RelativeLayout {
    private static final int DEFAULT_IMAGE_ORIGIN = 26;

    private final ImageView mImageView;

    public ResizableImage(Context context) {
        super(context);
        mImageView = new ImageView(context);
        setImageOrigin(DP.from(DEFAULT_IMAGE_ORIGIN));
        addView(mImageView);
    }

    /**
     * View.setBackgroundResource passes its drawable through setBackground, so resource
     * backgrounds also land on the inner image.
     */
    @Override
    public void setBackground(Drawable background){
        mImageView.setBackground(background);
    }

    public void setImageOrigin(int imageOrigin){
        // The image is a square with side imageOrigin, in pixels.
        LayoutParams params = new LayoutParams(imageOrigin, imageOrigin);
        params.addRule(CENTER_IN_PARENT, TRUE);
        mImageView.setLayoutParams(params);
    }
}
