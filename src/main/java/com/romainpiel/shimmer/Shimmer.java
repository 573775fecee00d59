package com.romainpiel.shimmer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;

/**
 * Creates an animator that sweeps a reflection across any view that
 * implements the {@link com.romainpiel.shimmer.ShimmerViewBase} interface.
 */
public class Shimmer {

    /**
     * Null until a sweep is built, and set back to null when it ends. isAnimating depends on this.
     */
    private ObjectAnimator animator;
    private Animator.AnimatorListener listener;
    private int repeatCount;
    private long duration;
    private long startDelay;
    private int direction;

    /**
     * Defaults are endless repeats, a 1000 ms sweep, no start delay, and left-to-right direction.
     */
    public Shimmer() {
        // repeats infinitely
        repeatCount = ValueAnimator.INFINITE;
        duration = 1000;
        startDelay = 0;
        direction = 0;
    }

    /**
     * The duration of the animation in milliseconds
     *
     * @param duration duration of the animation in milliseconds
     * @return the {@link com.romainpiel.shimmer.Shimmer} for this animation
     */
    public Shimmer setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Runs the animator infinitely on the given view
     *
     * @param view The view to run the animator on.
     */
    public <V extends View & ShimmerViewBase> void start(final V view) {
        // A second start while a sweep is running is ignored.
        if (isAnimating()) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                view.setShimmering(true);

                float fromX = 0;
                // The width is read when the runnable runs, not when start is called.
                float toX = view.getWidth();

                // direction 1 sweeps from right to left
                if (direction == 1) {
                    toX = fromX;
                    fromX = view.getWidth();
                }
                // ObjectAnimator drives "gradientX" by reflection, so the view must expose a
                // matching setGradientX setter.
                animator = ObjectAnimator.ofFloat(view, "gradientX", fromX, toX);
                // With the default of INFINITE, onAnimationEnd runs only if the animator is
                // stopped.
                animator.setRepeatCount(repeatCount);
                animator.setDuration(duration);
                animator.setStartDelay(startDelay);

                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        view.setShimmering(false);
                        // postInvalidateOnAnimation exists only from API 16 (JELLY_BEAN).
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            view.postInvalidate();
                        } else {
                            view.postInvalidateOnAnimation();
                        }
                        // Clearing the field makes isAnimating false, so a later start can build a
                        // new sweep.
                        Shimmer.this.animator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });

                // The caller's listener is added after the internal one, so it is notified after
                // shimmering is switched off.
                if (listener != null) {
                    animator.addListener(listener);
                }

                animator.start();
            }
        };

        if (!view.isSetUp()) {
            view.setAnimationSetupCallback(new ShimmerViewHelper.AnimationSetupCallback() {

                @Override
                public void onSetupAnimation(View target) {
                    runnable.run();
                }
            });
        } else {
            runnable.run();
        }
    }

    /**
     * Returns whether the animator is currently running
     *
     * @return Whether the animator is currently running
     */
    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }
}
