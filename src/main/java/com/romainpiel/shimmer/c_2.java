package com.romainpiel.shimmer;

/**
 * What {@link Shimmer} needs of a view it sweeps: the sweep switch, whether the gradient is set up
 * yet, a callback for when it is, and the "gradientX" property the animator drives.
 */
public interface c_2 {
    void setShimmering(boolean shimmering);

    /**
     * @return whether the gradient is set up (the view has been sized)
     */
    boolean a();

    void setAnimationSetupCallback(d.a_2 callback);

    void setGradientX(float gradientX);
}
