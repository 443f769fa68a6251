/*
 * Draws a pill-shaped outline and, inside it, a fill whose width is progress divided by max, both
 * in the progress colour. The setters only store values or paint settings, and onDraw reads them
 * all on every draw. The border width sets both the outline thickness and the inset of the fill.
 */
package dv.rollerschool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

public class ProgressBar extends View {
    private Paint strokePaint = new Paint();
    /**
     * Uses the same colour as the outline, but for the inner filled bar.
     */
    private Paint fillPaint;

    public double getBorderWidth(){
        return strokePaint.getStrokeWidth();
    }
    /**
     * Width is in pixels; the constructor starts it at 1dp.
     */
    public void setBorderWidth(float strokeWidth){
        strokePaint.setStrokeWidth(strokeWidth);
    }

    public ProgressBar(Context context){
        super(context);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        // SRC mode writes the fill colour over whatever lies beneath it instead of blending with
        // it.
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);

        // A default max of 1 lets progress be given directly as a fraction between 0 and 1.
        setMax(1);
        setBorderWidth(DP.from(1));
    }

    private int progressColor;
    public int getProgressColor() {
        return progressColor;
    }
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        strokePaint.setColor(progressColor);
        fillPaint.setColor(progressColor);
    }

    private double max;
    public Double getMax() {
        return max;
    }
    public void setMax(double max) {
        this.max = max;
    }

    private double progress;
    public Double getProgress() {
        return progress;
    }
    public void setProgress(double progress) {
        this.progress = progress;
    }

    @Override
    protected void onDraw (Canvas canvas){
        super.onDraw(canvas);

        float borderWidth = (float) getBorderWidth();
        // A stroke is centred on its path, so the outline is inset by half the border on every
        // side. Without this inset, the outer half of the stroke would be clipped at the view
        // edges.
        float maxX = getWidth() - borderWidth / 2.0f;
        float maxY = getHeight() - borderWidth / 2.0f;

        RectF rect = new RectF(borderWidth / 2.0f, borderWidth / 2.0f,maxX,maxY);
        // A radius of half the height turns both ends into half circles. For example, a height of
        // 40 and a border of 2 give maxY 39 and a radius of 19.5.
        canvas.drawRoundRect(rect, maxY / 2.0f, maxY / 2.0f, strokePaint);

        // Nothing but the outline is drawn when progress is exactly zero.
        float p = (float) (getProgress() / getMax());
        if (p == 0){
            return;
        }

        // The fill width scales with p inside the outline. For a width of 200, a border of 3 and
        // p 0.5, the right edge is 3 + (200 - 6) * 0.5 = 100.
        RectF frect = new RectF(borderWidth, borderWidth, borderWidth + (getWidth() - 2 * borderWidth) * p, getHeight() - borderWidth);
        canvas.drawRoundRect(frect, maxY / 2.0f, maxY / 2.0f, fillPaint);
    }
}
