package com.romainpiel.shimmer;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * Draws the reflection for a view: a linear gradient (text colour, reflection colour, text colour)
 * one view wide, set on the view's paint and moved across it by gradientX.
 */
public class ShimmerViewHelper {

    /**
     * Called once, when the view is first sized and the gradient can be built.
     */
    public interface AnimationSetupCallback {
        void onSetupAnimation(View target);
    }

    private View view;
    private Paint paint;
    private int primaryColor;
    private int reflectionColor;
    private float gradientX;
    private LinearGradient linearGradient;
    private Matrix linearGradientMatrix = new Matrix();
    private boolean shimmering;
    private boolean setUp;
    private AnimationSetupCallback callback;

    public ShimmerViewHelper(View view, Paint paint, int primaryColor, int reflectionColor) {
        this.view = view;
        this.paint = paint;
        this.primaryColor = primaryColor;
        this.reflectionColor = reflectionColor;
    }

    public void setGradientX(float gradientX) {
        this.gradientX = gradientX;
        view.invalidate();
    }

    public void setShimmering(boolean shimmering) {
        this.shimmering = shimmering;
    }

    public boolean isSetUp() {
        return setUp;
    }

    public void setAnimationSetupCallback(AnimationSetupCallback callback) {
        this.callback = callback;
    }

    /**
     * Rebuilds the gradient for the new width; the first time, reports the view as set up.
     */
    public void onSizeChanged() {
        linearGradient = new LinearGradient(-view.getWidth(), 0, 0, 0,
                new int[]{primaryColor, reflectionColor, primaryColor},
                new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        if (!setUp) {
            setUp = true;
            if (callback != null) {
                callback.onSetupAnimation(view);
            }
        }
    }

    /**
     * Call before the view draws its text: while shimmering the gradient sits at 2 * gradientX,
     * so a sweep of gradientX from 0 to the width carries the reflection right across.
     */
    public void onDraw() {
        if (shimmering && linearGradient != null) {
            if (paint.getShader() == null) {
                paint.setShader(linearGradient);
            }
            linearGradientMatrix.setTranslate(2 * gradientX, 0);
            linearGradient.setLocalMatrix(linearGradientMatrix);
        } else {
            paint.setShader(null);
        }
    }
}
