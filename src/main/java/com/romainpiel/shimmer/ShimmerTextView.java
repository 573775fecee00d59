/*
 * Builds a ShimmerViewHelper from the view's own paint, its current text colour and the
 * reflectionColor attribute, then forwards the ShimmerViewBase calls and the size and draw
 * callbacks to that helper. The helper puts its gradient shader on the paint, and TextView then
 * uses that paint to draw the text.
 */
package com.romainpiel.shimmer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that {@link Shimmer} can sweep with a reflection. The reflection colour comes from
 * the reflectionColor attribute (white when not set).
 */
public class ShimmerTextView extends TextView implements ShimmerViewBase {

    private ShimmerViewHelper shimmer;

    public ShimmerTextView(Context context) {
        super(context);
        init(null);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ShimmerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // attrs is null from the one-argument constructor; the TypedArray must be recycled once
        // the colour is read.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ShimmerView, 0, 0);
        int reflectionColor = a.getColor(R.styleable.ShimmerView_reflectionColor, 0xFFFFFFFF);
        a.recycle();
        // The text colour is captured once here as an int, so a later setTextColor does not change
        // the gradient's outer colour.
        shimmer = new ShimmerViewHelper(this, getPaint(), getCurrentTextColor(), reflectionColor);
    }

    @Override
    public void setShimmering(boolean shimmering) {
        shimmer.setShimmering(shimmering);
    }

    @Override
    public boolean isSetUp() {
        return shimmer.isSetUp();
    }

    @Override
    public void setAnimationSetupCallback(ShimmerViewHelper.AnimationSetupCallback callback) {
        shimmer.setAnimationSetupCallback(callback);
    }

    @Override
    public void setGradientX(float gradientX) {
        shimmer.setGradientX(gradientX);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // shimmer is assigned only after super's constructor returns, so a callback arriving from
        // inside that constructor finds it null.
        if (shimmer != null) {
            shimmer.onSizeChanged();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shimmer != null) {
            // Runs before super.onDraw so the paint already carries, or has lost, the gradient
            // when TextView draws the text with it.
            shimmer.onDraw();
        }
        super.onDraw(canvas);
    }
}
