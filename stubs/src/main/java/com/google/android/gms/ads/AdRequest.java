// Stand-in for the Google Mobile Ads SDK, which is not served here. No ad ever loads.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /**
         * Drops the ID; the SDK keeps it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
