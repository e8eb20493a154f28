// Stand-in for the User Messaging Platform SDK, which no registry here serves.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

/** Consent state, read from the IABTCF_ values in the default shared preferences. */
public class ConsentInformation {
    private static final String PREFIX = "IABTCF_";

    private final Context context;

    public ConsentInformation(Context context) {
        this.context = context;
    }

    public interface ConsentStatus {
        int NOT_REQUIRED = 1;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        // Always posts success to the main thread, ignoring params and onFailure; the real SDK
        // requests consent status from its server and can report failure.
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public boolean canRequestAds() {
        // A fixed true here, whereas the real SDK's answer depends on the consent status.
        return true;
    }

    public int getConsentStatus() {
        return preferences().contains(PREFIX + "TCString")
                ? ConsentStatus.OBTAINED : ConsentStatus.NOT_REQUIRED;
    }

    public void reset() {
        SharedPreferences preferences = preferences();
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(PREFIX)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
