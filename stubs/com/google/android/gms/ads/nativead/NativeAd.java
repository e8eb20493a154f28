// Stand-in for the Google Mobile Ads SDK, which no registry here serves.
package com.google.android.gms.ads.nativead;

/** A native ad; carries no assets here. */
public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
