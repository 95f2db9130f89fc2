// Stand-in for the User Messaging Platform (consent), which is not served here: only the members the app calls.
// Showing the form reports its dismissal at once.
package com.google.android.ump;

import android.app.Activity;

public class ConsentForm {
    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        // Dismisses at once, unlike the real form.
        listener.onConsentFormDismissed(null);
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
