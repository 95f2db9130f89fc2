/*
 * Shows one story from the app's assets in a WebView, with pinch zoom, hidden on-screen zoom
 * buttons, text enlarged to 110% and JavaScript on. It takes the zero-based position that
 * Gesch_liest_002 sends under geschichten_002 and loads the file numbered one higher.
 */
package com.taltato.arabisch_2.geschichten;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.taltato.arabisch_2.Ads;
import com.taltato.arabisch_2.R;

import java.util.Objects;

public class Gesch_wieb_002 extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.geschichten_webvie_ads);

        Ads.showBanner(this, findViewById(R.id.adViewParent));

        webView = findViewById(R.id.WebView);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setTextZoom(110);
        webView.getSettings().setJavaScriptEnabled(true);

        // requireNonNull throws when no extras were sent; position 4 becomes 5, giving
        // geschichten_002/5.html.
        int pos = Objects.requireNonNull(getIntent().getExtras()).getInt("geschichten_002") + 1;
        webView.loadUrl("file:///android_asset/geschichten_002/" + pos + ".html");
    }
}
