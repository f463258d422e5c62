package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request, which no registry here serves: Toolbox.getNewAdRequest
 * builds it, and no ad is ever shown.
 */
public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
