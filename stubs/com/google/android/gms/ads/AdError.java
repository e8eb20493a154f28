// Stand-in for the Google Mobile Ads SDK, which no registry here serves.
package com.google.android.gms.ads;

/** An error met by an ad; carries nothing here. */
public class AdError {
}
