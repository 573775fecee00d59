/* Stand-in for the ads library's VideoOptions, written for this project: only what its callers use. */
package com.google.android.gms.ads;

/**
 * Video settings of a native ad request. No ad is ever delivered here, so none is kept.
 */
public class VideoOptions {

    public static class Builder {

        /** Sets whether the video starts muted. */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        /** Builds the options. */
        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
