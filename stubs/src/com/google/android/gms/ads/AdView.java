// Stand-in for Google Mobile Ads, which is not served here: only the members the app calls.
// It is a plain view: a solid strip labelled "Ad", as high as its AdSize.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setWidth((int) (adSize.getWidth() * density));
        setHeight((int) (adSize.getHeight() * density));
    }

    /**
     * Shows at once; the real view fetches first.
     */
    public void loadAd(AdRequest adRequest) {
        setVisibility(VISIBLE);
    }
}
