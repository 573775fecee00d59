package com.romainpiel.shimmer;

/**
 * What {@link Shimmer} needs of a view it sweeps: the sweep switch, whether the gradient is set up
 * yet, a callback for when it is, and the "gradientX" property the animator drives.
 */
public interface ShimmerViewBase {
    void setShimmering(boolean shimmering);

    /**
     * @return whether the gradient is set up (the view has been sized)
     */
    boolean isSetUp();

    void setAnimationSetupCallback(ShimmerViewHelper.AnimationSetupCallback callback);

    void setGradientX(float gradientX);
}
