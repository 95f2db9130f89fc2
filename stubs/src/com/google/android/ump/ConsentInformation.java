// Stand-in for the User Messaging Platform (consent), which is not served here: only the members the app calls.
// The status starts UNKNOWN, as on a first run; an update answers at once with NOT_REQUIRED and no
// form, unless a test's own call to answerUpdateWith or failUpdate chose otherwise.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    /**
     * Starts UNKNOWN per instance; the real status persists across launches.
     */
    private int consentStatus = ConsentStatus.UNKNOWN;
    private int updateStatus = ConsentStatus.NOT_REQUIRED;
    private boolean formAvailable;
    private boolean updateFails;

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean isConsentFormAvailable() {
        return formAvailable;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        // Answers synchronously; the real update answers asynchronously.
        if (updateFails) {
            failureListener.onConsentInfoUpdateFailure(new FormError());
        } else {
            consentStatus = updateStatus;
            successListener.onConsentInfoUpdateSuccess();
        }
    }

    /** For tests: the status the next update gives, and whether a form is available then. */
    public void answerUpdateWith(int status, boolean formAvailable) {
        updateStatus = status;
        this.formAvailable = formAvailable;
    }

    /** For tests: the next update fails. */
    public void failUpdate() {
        updateFails = true;
    }

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
