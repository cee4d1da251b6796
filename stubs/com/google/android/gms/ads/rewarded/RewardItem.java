/* Stand-in for Google Mobile Ads, which the registry does not serve; no ad network is reached. */
package com.google.android.gms.ads.rewarded;

/** An ad's reward: an amount of a type. */
public class RewardItem {

    private final int amount;
    private final String type;

    /**
     * The library's RewardItem is an interface apps do not build.
     */
    public RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return amount + " " + type;
    }
}
