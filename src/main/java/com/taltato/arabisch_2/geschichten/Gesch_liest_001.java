/*
 * Lists ten story titles on a portrait-locked screen with a banner ad and opens the chosen story
 * in Gesch_wieb_001. Only the tapped list position, starting at 0, is passed on, under the extra
 * key geschichten_001. Gesch_wieb_001 adds 1 to it and loads that numbered HTML file from the
 * geschichten_001 asset folder, so the order of this array decides which file each title opens.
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

public class Gesch_liest_001 extends AppCompatActivity {
    /**
     * Index order fixes the target file: the entry at index 2 opens 3.html.
     */
    String[] geschichten_001 = {
            "قصة: عودة الهدايا السحرية",
            "قصة: حب عمل الخير",
            "قصة: أضرار استخدام الجوال",
            "قصة: حب الأخوة",
            "قصة: احترام الجيران",
            "قصة: الاحترام",
            "الليلة المظلمة",
            "البحث عن الكنز",
            "رحلة البحث عن الغابة المفقودة",
            "سر القلعة المهجورة"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.geschichten_istview_ads);

        // The banner goes into adViewParent, which exists only after setContentView, so these two
        // steps must stay in this order.
        Ads.showBanner(this, findViewById(R.id.adViewParent));

        ListView listView = findViewById(R.id.ListView);
        // Each title is placed in the textitme TextView of one geschichten_raw_ads row.
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.geschichten_raw_ads, R.id.textitme, geschichten_001));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Gesch_liest_001.this, Gesch_wieb_001.class);
                // This key must match the one Gesch_wieb_001 reads; with a different key, getInt
                // there returns 0 and every title opens 1.html.
                intent.putExtra("geschichten_001", position);
                startActivity(intent);
            }
        });
    }
}
