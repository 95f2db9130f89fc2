// Stand-in for the native ad templates, which are not served here: only the members the app calls.
package com.google.android.ads.nativetemplates;

public class NativeTemplateStyle {
    public static class Builder {
        /**
         * Builds an empty style; the real builder keeps the fields set on it.
         */
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
