/*
 * Smoke test of the home screen's default start: a banner AdView is the first child of
 * adViewParent and the native template is visible, and section_1_button starts SectionActivity
 * carrying the asset folder name in the ASSET_FOLDER_NAME extra.
 */
package com.taltato.arabisch_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.taltato.arabisch_2.activities.A_MainActivity;
import com.taltato.arabisch_2.activities.SectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void homeScreenShowsAdsAndOpensSectionOne() {
        A_MainActivity activity = Robolectric.buildActivity(A_MainActivity.class).setup().get();
        FrameLayout adViewParent = activity.findViewById(R.id.adViewParent);
        // Checks the type of the first child, so the banner must be added to the parent as an
        // AdView itself.
        assertTrue(adViewParent.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nativeAdTemplate).getVisibility());

        activity.findViewById(R.id.section_1_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionActivity.class.getName(), next.getComponent().getClassName());
        // "section1" is the asset folder prefix used by section one's file paths, such as
        // section1/ba.mp3.
        assertEquals("section1", next.getStringExtra(A_MainActivity.ASSET_FOLDER_NAME));
    }
}
