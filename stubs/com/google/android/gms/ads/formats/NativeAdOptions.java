/* Stand-in for the ads library's NativeAdOptions, written for this project: only what its callers use. */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

/**
 * Settings of a native ad request. No ad is ever delivered here, so none is kept.
 */
public class NativeAdOptions {

    public static class Builder {

        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        /** Builds the options. */
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
