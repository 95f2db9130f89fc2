// Stand-in for the User Messaging Platform (consent), which is not served here: only the members the app calls.
// There is no consent service here: see ConsentInformation for what an update answers.
package com.google.android.ump;

import android.content.Context;

public class UserMessagingPlatform {
    private static Context application;
    private static ConsentInformation consentInformation;

    /** One ConsentInformation per application, as the consent state is kept per install. */
    public static ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null || application != context.getApplicationContext()) {
            application = context.getApplicationContext();
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        // Answers at once from the test setting; the real load fetches asynchronously.
        if (getConsentInformation(context).isConsentFormAvailable()) {
            successListener.onConsentFormLoadSuccess(new ConsentForm());
        } else {
            failureListener.onConsentFormLoadFailure(new FormError());
        }
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
