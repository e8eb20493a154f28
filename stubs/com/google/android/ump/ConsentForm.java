// Stand-in for the User Messaging Platform SDK, which no registry here serves.
package com.google.android.ump;

/** A consent form; here it only holds its dismissal listener type. */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
