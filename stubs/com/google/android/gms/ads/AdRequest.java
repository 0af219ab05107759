// Stand-in for the Google Mobile Ads SDK, an ad service not rebuilt here: a request that carries
// nothing, since no ads are fetched.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String testDeviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
