/* Stand-in for the ads library's AdListener, written for this project: only what its callers use. */
package com.google.android.gms.ads;

/**
 * Ad events. In the stand-in no ad ever loads or shows, so none of them is ever called.
 */
public abstract class AdListener {
    /** The ad was closed. */
    public void onAdClosed() {
    }
}
