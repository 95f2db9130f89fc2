/*
 * Runs the portrait main menu: each of its fourteen buttons goes to onClick, which uses the view
 * id to open a section, story, video, web page, external link or the share sheet. Every
 * destination except sharing is wrapped in a Runnable and passed to showInterstitialAd. That
 * method either shows a loaded full-screen ad and keeps the Runnable in afterAd until the ad
 * closes, or runs the Runnable at once and starts a new load. interstitialAd and afterAd are the
 * shared state: loadInterstitialAd fills the first, and the dismissal callback empties it,
 * requests the next ad and runs the second.
 */
package com.taltato.arabisch_2.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.taltato.arabisch_2.Ads;
import com.taltato.arabisch_2.R;
import com.taltato.arabisch_2.Video1Activity;
import com.taltato.arabisch_2.Video2Activity;
import com.taltato.arabisch_2.geschichten.Gesch_liest_001;
import com.taltato.arabisch_2.geschichten.Gesch_liest_002;

public class A_MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * SECTION_1 to SECTION_4 are sent to SectionActivity as values under the key
     * ASSET_FOLDER_NAME; tapping section_3_button, for example, sends "section3" under
     * "asset_folder_name".
     */
    public static final String SECTION_1 = "section1";
    public static final String SECTION_2 = "section2";
    public static final String SECTION_3 = "section3";
    public static final String SECTION_4 = "section4";
    public static final String ASSET_FOLDER_NAME = "asset_folder_name";
    private AppCompatButton section1Btn;
    private AppCompatButton section2Btn;
    private AppCompatButton section3Btn;
    private AppCompatButton section4Btn;
    private AppCompatButton gessasBtn;
    private AppCompatButton gessasBtn2;
    private AppCompatButton video1Btn;
    private AppCompatButton video2Btn;
    private AppCompatButton allAppsBtn;
    private AppCompatButton aktilsersnBtn;
    private AppCompatButton learnBtn;
    private AppCompatButton learn2Btn;
    private AppCompatButton sherappsBtn;
    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/developer?id=Sample+Developer";
    private static final String PRIVACY_POLICY_URL = "https://sites.google.com/view/sampledeveloper/home";
    private AppCompatButton privacyPolicyBtn; // Declaration of the privacy policy button
    /**
     * Null while no ad is loaded and again after each ad closes; a non-null value means the next
     * tap shows this ad.
     */
    private InterstitialAd interstitialAd;
    private Runnable afterAd; // Where the tap leads once the shown ad has closed

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // findViews must run before setListeners, because setListeners dereferences every button
        // field and would throw a NullPointerException on fields that are still null.
        findViews();
        setListeners();
        Ads.initialize(this); // Initialize ads after findViews() and setListeners()

        // Starts the first load in the background so an ad may be ready by the first tap; until it
        // arrives, taps go straight through.
        loadInterstitialAd();
    }

    /**
     * The load completes asynchronously. On success the ad is stored and gets its callbacks; on
     * failure the error is only logged and the field keeps its value, so later taps run directly
     * and each one requests another load.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, Ads.INTERSTITIAL_ID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        A_MainActivity.this.interstitialAd = ad;
                        // Each load returns a new ad object, so the callbacks have to be attached
                        // again to every ad.
                        setupInterstitialAdCallbacks();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.e("ContentValues", "Ad failed to load: " + loadAdError.getMessage());
                    }
                });
    }

    /**
     * Dismissal clears the field and reloads before it runs afterAd, so a tap handled after that
     * point finds either no ad or a fresh one, never the ad that was just shown; afterAd is always
     * set just before show, so it is not null here.
     */
    private void setupInterstitialAdCallbacks() {
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clean up the previous interstitial ad and load a new one
                            interstitialAd = null;
                            loadInterstitialAd();
                            afterAd.run();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            // An ad that cannot be shown must not hold up the tap
                            onAdDismissedFullScreenContent();
                        }
                    });
        }
    }

    /**
     * Every button shares this activity as its listener, so all taps go through the id dispatch in
     * onClick.
     */
    private void setListeners() {
        section1Btn.setOnClickListener(this);
        section2Btn.setOnClickListener(this);
        section3Btn.setOnClickListener(this);
        section4Btn.setOnClickListener(this);
        gessasBtn.setOnClickListener(this);
        gessasBtn2.setOnClickListener(this);
        video1Btn.setOnClickListener(this);
        video2Btn.setOnClickListener(this);
        allAppsBtn.setOnClickListener(this);
        privacyPolicyBtn.setOnClickListener(this);
        aktilsersnBtn.setOnClickListener(this);
        learnBtn.setOnClickListener(this);
        learn2Btn.setOnClickListener(this);
        sherappsBtn.setOnClickListener(this);
    }

    /**
     * The new activity starts once the ad has closed, so it does not cover the ad.
     * FLAG_ACTIVITY_NO_ANIMATION removes the transition.
     */
    private void startNewActivity(Class<?> activityClass) {
        // Unlike the section intents built in onClick, these intents carry the no-animation flag.
        Intent nextActivity = new Intent(this, activityClass);
        nextActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        showInterstitialAd(() -> startActivity(nextActivity)); // Show interstitial ad before starting the new activity
    }

    /**
     * next runs once the shown ad has closed. When no ad is ready, the click is never blocked:
     * next runs at once and a fresh load starts. Repeated clicks while loading each start another
     * load.
     */
    private void showInterstitialAd(Runnable next) {
        if (interstitialAd != null) {
            afterAd = next;
            interstitialAd.show(this);
        } else {
            Log.d("ContentValues", "Interstitial ad not ready yet. Requesting again.");
            loadInterstitialAd();
            next.run();
        }
    }

    /**
     * Builds a Custom Tab with default settings; the URL is parsed and opened only after the ad
     * step finishes.
     */
    private void launchCustomTab(String url) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        showInterstitialAd(() -> customTabsIntent.launchUrl(this, Uri.parse(url))); // Show interstitial ad before launching Custom Tab
    }

    /**
     * Here the ad is tried after the intent is built, and startActivity runs once it has closed. If
     * no app can handle the URI, startActivity throws.
     */
    private void openExternalUrl(String url) {
        // The Uri and intent are built before the ad step, so a malformed resource string is dealt
        // with at tap time.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        showInterstitialAd(() -> startActivity(intent)); // Show interstitial ad before opening the external app
    }

    /**
     * Shares a plain-text message whose subject is app_name and whose body is the
     * url_sher_masg_inf string. This path calls startActivity directly, so no interstitial is
     * shown.
     */
    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        String urlSherappsInfo = getString(R.string.url_sher_masg_inf);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, urlSherappsInfo);
        // createChooser shows the app picker every time, with app_name as its title, instead of
        // going to a default share target.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.app_name)));
    }

    /**
     * Needs the a_activity_main layout to be set already; an id missing from that layout would
     * leave its field null and make setListeners throw.
     */
    private void findViews() {
        section1Btn = findViewById(R.id.section_1_button);
        section2Btn = findViewById(R.id.section_2_button);
        section3Btn = findViewById(R.id.section_3_button);
        section4Btn = findViewById(R.id.section_4_button);
        gessasBtn = findViewById(R.id.gessas);
        gessasBtn2 = findViewById(R.id.gessas2);
        video1Btn = findViewById(R.id.video1);
        video2Btn = findViewById(R.id.video2);
        allAppsBtn = findViewById(R.id.all_apps);
        privacyPolicyBtn = findViewById(R.id.Privacypolicy);
        aktilsersnBtn = findViewById(R.id.aktilsersn);
        learnBtn = findViewById(R.id.learn);
        learn2Btn = findViewById(R.id.learn2);
        sherappsBtn = findViewById(R.id.sherapps);
    }

    @Override
    public void onClick(View v) {
        // The if-else chain matches the tapped view's id against each button; an id that matches
        // no branch does nothing.
        int viewId = v.getId();

        // The four section branches differ only in the folder constant they put into the intent.
        if (viewId == R.id.section_1_button) {
            Intent intent = new Intent(A_MainActivity.this, SectionActivity.class);
            intent.putExtra(ASSET_FOLDER_NAME, SECTION_1);
            showInterstitialAd(() -> startActivity(intent)); // Show interstitial ad before navigating to section 1
        } else if (viewId == R.id.section_2_button) {
            Intent intent = new Intent(A_MainActivity.this, SectionActivity.class);
            intent.putExtra(ASSET_FOLDER_NAME, SECTION_2);
            showInterstitialAd(() -> startActivity(intent)); // Show interstitial ad before navigating to section 2
        } else if (viewId == R.id.section_3_button) {
            Intent intent = new Intent(A_MainActivity.this, SectionActivity.class);
            intent.putExtra(ASSET_FOLDER_NAME, SECTION_3);
            showInterstitialAd(() -> startActivity(intent)); // Show interstitial ad before navigating to section 3
        } else if (viewId == R.id.section_4_button) {
            Intent intent = new Intent(A_MainActivity.this, SectionActivity.class);
            intent.putExtra(ASSET_FOLDER_NAME, SECTION_4);
            showInterstitialAd(() -> startActivity(intent)); // Show interstitial ad before navigating to section 4
        } else if (viewId == R.id.gessas) {
            // The story and video screens go through startNewActivity, which adds the no-animation
            // flag before the ad step.
            startNewActivity(Gesch_liest_001.class);
        } else if (viewId == R.id.gessas2) {
            startNewActivity(Gesch_liest_002.class);
        } else if (viewId == R.id.video1) {
            startNewActivity(Video1Activity.class);
        } else if (viewId == R.id.video2) {
            startNewActivity(Video2Activity.class);
        } else if (viewId == R.id.all_apps) {
            // The two fixed URLs open in a Custom Tab, while the links below come from string
            // resources and are sent to whichever app handles ACTION_VIEW.
            launchCustomTab(PLAY_STORE_URL);
        } else if (viewId == R.id.Privacypolicy) { // Handle click on the privacy policy button
            launchCustomTab(PRIVACY_POLICY_URL);
        } else if (viewId == R.id.aktilsersn) {
            openExternalUrl(getString(R.string.url_update));
        } else if (viewId == R.id.learn) {
            openExternalUrl(getString(R.string.download));
        } else if (viewId == R.id.learn2) {
            openExternalUrl(getString(R.string.download2));
        } else if (viewId == R.id.sherapps) {
            shareApp();
        }
    }

    public void hideLoadingAndShowAds() {
    }
}
