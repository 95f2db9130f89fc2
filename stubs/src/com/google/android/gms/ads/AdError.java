// Stand-in for Google Mobile Ads, which is not served here: only the members the app calls.
package com.google.android.gms.ads;

public class AdError {
}
