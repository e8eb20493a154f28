// Stand-in for the Google Mobile Ads SDK, which no registry here serves.
package com.google.android.gms.ads.rewarded;

/** The reward earned from a rewarded ad; carries nothing here. */
public interface RewardItem {
}
