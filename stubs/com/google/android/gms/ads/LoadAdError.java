// Stand-in for the Google Mobile Ads SDK, which no registry here serves.
package com.google.android.gms.ads;

/** An error met while loading an ad. */
public class LoadAdError extends AdError {
}
