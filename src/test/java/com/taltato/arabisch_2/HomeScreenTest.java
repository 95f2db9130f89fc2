/*
 * Robolectric tests of the home screen activity. Each test builds a fresh A_MainActivity through
 * start(), drives it with view clicks, and checks either the intents it starts or the ad views it
 * fills. click() idles the main looper after every click, so work posted by a click listener runs
 * before the started intent is read; the interstitial test splits those two steps to check the
 * ordering. The consent test sets the consent answer before each start(), so that activity sees
 * the answer during its own setup.
 */
package com.taltato.arabisch_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.taltato.arabisch_2.activities.A_MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * setup() drives the activity through create, start and resume, so views, click listeners and
     * ad loading are in place when it is returned.
     */
    private static A_MainActivity start() {
        return Robolectric.buildActivity(A_MainActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity takes the oldest unread started intent off the shadow's queue, so
     * successive calls on one activity see successive starts, and null when nothing was started.
     */
    private static Intent click(A_MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Ads count as shown only when the banner parent holds exactly one child and the native
     * template is visible; either condition alone yields false.
     */
    private static boolean showsAds(A_MainActivity activity) {
        return ((FrameLayout) activity.findViewById(R.id.adViewParent)).getChildCount() == 1
                && activity.findViewById(R.id.nativeAdTemplate).getVisibility() == View.VISIBLE;
    }

    @Test
    public void linksOpenTheirUrls() {
        A_MainActivity activity = start();
        Intent allApps = click(activity, R.id.all_apps);
        assertEquals(Intent.ACTION_VIEW, allApps.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Developer", allApps.getDataString());
        // The Custom Tabs session extra is what separates these two links from the three plain
        // ACTION_VIEW links checked below.
        assertTrue(allApps.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        Intent privacy = click(activity, R.id.Privacypolicy);
        assertEquals("https://sites.google.com/view/sampledeveloper/home", privacy.getDataString());
        assertTrue(privacy.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        // buttons[i] is paired with urls[i], so the two arrays must keep the same length and
        // order.
        int[] buttons = {R.id.aktilsersn, R.id.learn, R.id.learn2};
        int[] urls = {R.string.url_update, R.string.download, R.string.download2};
        for (int i = 0; i < buttons.length; i++) {
            Intent intent = click(activity, buttons[i]);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(activity.getString(urls[i]), intent.getDataString());
        }
    }

    @Test
    public void shareOpensChooserWithAppText() {
        A_MainActivity activity = start();
        Intent chooser = click(activity, R.id.sherapps);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.app_name), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the title, while subject and text sit on the send intent wrapped
        // inside it under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.url_sher_masg_inf), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void interstitialIsShownBeforeNavigationAndReloaded() {
        A_MainActivity activity = start();
        // The ad is read from the private field "interstitialAd" by reflection, so renaming that
        // field breaks this test without a compile error.
        Object loaded = ReflectionHelpers.getField(activity, "interstitialAd");
        assertNotNull(loaded);
        activity.findViewById(R.id.gessas).performClick();
        // Navigation only lands after the looper runs its posted work, so a read before idling
        // must find no started intent.
        assertNull(shadowOf(activity).getNextStartedActivity()); // the ad is still on screen
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.taltato.arabisch_2.geschichten.Gesch_liest_001", next.getComponent().getClassName());
        Object reloaded = ReflectionHelpers.getField(activity, "interstitialAd");
        assertNotNull(reloaded);
        // A different object proves that a new interstitial was loaded after the first was shown,
        // rather than the old one kept.
        assertNotSame(loaded, reloaded);
    }

    @Test
    public void consentBranchesDecideWhetherAdsShow() {
        // The same consent object is reused across all three cases, and each start() reads
        // whatever answer was set just before it, so each answer must stay directly above its
        // start().
        ConsentInformation consent = UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication());
        consent.answerUpdateWith(ConsentInformation.ConsentStatus.REQUIRED, false);
        // REQUIRED with false leaves no ads, REQUIRED with true shows them, and a failed update
        // leaves none.
        assertFalse(showsAds(start()));

        consent.answerUpdateWith(ConsentInformation.ConsentStatus.REQUIRED, true);
        assertTrue(showsAds(start()));

        consent.failUpdate();
        assertFalse(showsAds(start()));
    }
}
