// Stand-in for the Google Mobile Ads SDK, which no registry here serves.
package com.google.android.gms.ads.initialization;

/** The state reached by initialization; carries nothing here. */
public interface InitializationStatus {
}
