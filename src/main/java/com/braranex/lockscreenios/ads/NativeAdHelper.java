/*
 * Loads one unified native ad through the Google Mobile Ads AdLoader and shows it inside a
 * FrameLayout that the caller supplies. loadNativeAd hides the container, builds the loader from
 * the ad unit id in resources with video set to start unmuted, and sends the request. When the
 * load callback fires, it inflates the ad layout, fills it through populateNativeAdView, swaps it
 * into the container and only then makes the container visible. If no ad arrives, the container
 * stays hidden.
 */
package com.braranex.lockscreenios.ads;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bleupersan.lockios.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class NativeAdHelper {
    /**
     * Registers the headline, body, call-to-action and icon views with the ad view before filling
     * them, so the SDK knows which views belong to the ad. setNativeAd is called last, after every
     * asset view is in place.
     */
    private static void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        VideoController videoController = nativeAd.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());


        // An ad without an icon hides the icon view instead of leaving an empty image gap.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(

                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    public static void loadNativeAd(final Activity activity, final FrameLayout container) {
        AdLoader.Builder builder = new AdLoader.Builder(activity, activity.getString(R.string.native_ads));
        // Hidden until the load callback runs, so a slot with no ad takes no space.
        container.setVisibility(View.GONE);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.view_lock_ads, null);
                populateNativeAdView(unifiedNativeAd, adView);
                // Drops any earlier ad so that repeated loads into the same container replace
                // views instead of stacking them.
                container.removeAllViews();
                container.addView(adView);
                container.setVisibility(View.VISIBLE);
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
