/* Stand-in for Google Mobile Ads, which the registry does not serve; no ad network is reached. */
package com.google.android.gms.ads;

/** A request for an ad. */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
