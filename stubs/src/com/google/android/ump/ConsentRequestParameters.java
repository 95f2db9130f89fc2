// Stand-in for the User Messaging Platform (consent), which is not served here: only the members the app calls.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        /**
         * The argument is ignored here.
         */
        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
