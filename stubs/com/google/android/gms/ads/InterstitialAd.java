/* Stand-in for the ads library's InterstitialAd, written for this project: only what its callers use. */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads: isLoaded() always answers false, so the callers never show it, and
 * show() shows nothing. With nothing loading, the unit id and the listener are never used.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** Ads are not rebuilt here: the request is dropped and nothing loads. */
    public void loadAd(AdRequest adRequest) {
    }

    /** Is an ad loaded: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad; with none loaded it does nothing. */
    public void show() {
    }
}
