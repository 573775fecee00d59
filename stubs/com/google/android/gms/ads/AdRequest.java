/* Stand-in for the ads library's AdRequest, written for this project: only what its callers use. */
package com.google.android.gms.ads;

/**
 * An ad request. The stand-in sends none, so it carries nothing; the test devices the callers name
 * only matter to a real ad server.
 */
public class AdRequest {

    public static class Builder {

        /** Adds a test device id. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
