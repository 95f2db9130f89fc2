// Stand-in for Google Mobile Ads, which is not served here: only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /**
     * Fixed here; the real adaptive height varies.
     */
    private static final int BANNER_HEIGHT = 50;
    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return BANNER_HEIGHT;
    }
}
