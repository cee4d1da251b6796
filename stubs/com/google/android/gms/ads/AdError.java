/* Stand-in for Google Mobile Ads, which the registry does not serve; no ad network is reached. */
package com.google.android.gms.ads;

/** Why an ad failed. */
public class AdError {

    private final String message;

    /**
     * The library's AdError also carries a code and a domain; this stub keeps only a message.
     */
    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
