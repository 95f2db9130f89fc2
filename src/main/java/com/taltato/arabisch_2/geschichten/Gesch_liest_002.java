/*
 * Lists ten more story titles on a portrait-locked screen with a banner ad and opens the chosen
 * one in Gesch_wieb_002. The tapped zero-based position is the only data sent, under the extra key
 * geschichten_002. Gesch_wieb_002 adds 1 and loads the matching numbered HTML file from the
 * geschichten_002 asset folder. Reordering or inserting titles here therefore changes which file
 * each title opens.
 */
package com.taltato.arabisch_2.geschichten;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.taltato.arabisch_2.Ads;
import com.taltato.arabisch_2.R;

public class Gesch_liest_002 extends AppCompatActivity {
    /**
     * Position in this array maps to a file number one higher: index 0 opens 1.html, index 9 opens
     * 10.html.
     */
    String[] geschichten_002 = {
            "رحلة البحث عن كنز الأحلام",
            "مغامرة في عالم الأحلام",
            "رحلة البحث عن السعاد",
            "قصة: رحلة البحث عن العدالة",
            "رحلة البحث عن الإبداع",
            "رحلة البحث عن السلام الداخلي",
            "رحلة البحث عن الكنز الضائع",
            "رحلة البحث عن القوة الداخلية",
            "قصة الأمل والمغامرة",
            "قصة التفاؤل والأمل"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.geschichten_istview_ads);

        // The banner goes into adViewParent, which exists only after setContentView has inflated
        // the layout.
        Ads.showBanner(this, findViewById(R.id.adViewParent));

        ListView listView = findViewById(R.id.ListView);
        // Each title fills the textitme TextView of one geschichten_raw_ads row.
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.geschichten_raw_ads, R.id.textitme, geschichten_002));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Gesch_liest_002.this, Gesch_wieb_002.class);
                // The key must be the one Gesch_wieb_002 reads; with any other key, getInt there
                // yields 0 and 1.html always opens.
                intent.putExtra("geschichten_002", position);
                startActivity(intent);
            }
        });
    }
}
