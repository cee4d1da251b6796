/* Stand-in for Google Mobile Ads, which the registry does not serve; no ad network is reached. */
package com.google.android.gms.ads;

/** Why an ad failed to load. */
public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
