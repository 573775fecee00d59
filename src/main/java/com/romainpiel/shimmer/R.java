package com.romainpiel.shimmer;

/**
 * Resource ids of the shimmer library.
 */
public final class R {

    /**
     * Attributes of the ShimmerView
     */
    public static final class styleable {
        public static final int ShimmerView_reflectionColor = 0;
        public static final int[] ShimmerView;

        static {
            ShimmerView = new int[]{
                    2130903454
            };
        }
    }
}
