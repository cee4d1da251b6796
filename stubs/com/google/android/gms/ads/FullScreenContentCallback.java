/* Stand-in for Google Mobile Ads, which the registry does not serve; no ad network is reached. */
package com.google.android.gms.ads;

/** Told what a full-screen ad does once shown. */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
