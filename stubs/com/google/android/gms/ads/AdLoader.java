/* Stand-in for the ads library's AdLoader, written for this project: only what its callers use. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Loads native ads. Ads are not rebuilt here: loadAd does nothing, so the listener never gets an
 * ad and the callers' ad containers stay hidden.
 */
public class AdLoader {

    private AdLoader() {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public static class Builder {

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        /** Builds the loader. */
        public AdLoader build() {
            return new AdLoader();
        }
    }
}
