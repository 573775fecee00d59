/* Stand-in for the ads library's UnifiedNativeAd, written for this project: only what its callers use. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

/**
 * A loaded native ad and its assets. The stand-in never delivers one.
 */
public abstract class UnifiedNativeAd {

    /** The headline. */
    public abstract String getHeadline();

    /** The body text. */
    public abstract String getBody();

    /** The app icon, or null when the ad has none. */
    public abstract Image getIcon();

    /** The call-to-action text. */
    public abstract String getCallToAction();

    /** The controller of the ad's video. */
    public abstract VideoController getVideoController();

    /** An image asset. */
    public abstract static class Image {
        /** The image itself. */
        public abstract Drawable getDrawable();
    }

    /** Told when a native ad has loaded. */
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
