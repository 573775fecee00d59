/* Stand-in for the ads library's VideoController, written for this project: only what its callers use. */
package com.google.android.gms.ads;

/**
 * The video of a native ad. No ad is ever delivered here, so it has none to play.
 */
public class VideoController {

    /** Video events; none ever happens. */
    public abstract static class VideoLifecycleCallbacks {
        /** The video ended. */
        public void onVideoEnd() {
        }
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }
}
