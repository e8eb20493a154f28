// Stand-in for the Google Mobile Ads SDK, which no registry here serves.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

/** Told when a rewarded ad has loaded or failed to load. */
public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
