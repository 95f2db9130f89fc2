/*
 * Starts the Google Mobile Ads SDK, settles the user's ad consent through the User Messaging
 * Platform, and then fills a native ad template and an adaptive banner. initialize reads the
 * stored consent status and either shows ads at once or goes through requestGdprConsent, which
 * refreshes the status and, when consent is required, hands off to loadForm to show the form.
 * Every successful path ends with the same three steps: hideLoadingAndShowAds, showNativeAd and
 * showBanner. Those paths cast the activity to A_MainActivity and need a layout with adViewParent.
 */
package com.taltato.arabisch_2;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.taltato.arabisch_2.activities.A_MainActivity;

public class Ads {

    /**
     * Public, unlike the other two unit IDs, so it can be read from outside this class.
     */
    public static final String INTERSTITIAL_ID = "ca-app-pub-0000000000000000/2222222222";

    private static final String ADMOB_BANNER_ID = "ca-app-pub-0000000000000000/1111111111";
    private static final String NATIVE_AD_ID = "ca-app-pub-0000000000000000/3333333333";
    /**
     * Shared consent handle, assigned only in initialize and read later by requestGdprConsent and
     * its callback, so initialize must run before either.
     */
    private static ConsentInformation consentInformation;



    /**
     * Must be called with an A_MainActivity, because the cast to that class runs on the paths that
     * show ads.
     */
    public static void initialize(Activity activity) {

        // Initialize Mobile Ads SDK.
        MobileAds.initialize(activity);

        // AdMob Consent
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        // Fetch the consent status
        switch (consentInformation.getConsentStatus()) {
            // UNKNOWN and REQUIRED both take the asynchronous path, so ads wait until the consent
            // callbacks finish.
            case ConsentInformation.ConsentStatus.UNKNOWN:
                requestGdprConsent(activity); // Handle unknown status
                break;
            // NOT_REQUIRED and OBTAINED are already settled, so ads load straight away without a
            // network round trip for consent.
            case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                ((A_MainActivity) activity).hideLoadingAndShowAds();
                showNativeAd(activity);
                showBanner(activity,activity.findViewById(R.id.adViewParent));
                break;
            case ConsentInformation.ConsentStatus.REQUIRED:
                requestGdprConsent(activity); // Request consent
                break;
            case ConsentInformation.ConsentStatus.OBTAINED:
                ((A_MainActivity) activity).hideLoadingAndShowAds();
                showNativeAd(activity);
                showBanner(activity,activity.findViewById(R.id.adViewParent));
                break;
        }
    }

    private static void requestGdprConsent(Activity activity) {

        ConsentRequestParameters params =
                new ConsentRequestParameters.Builder()
                        .setTagForUnderAgeOfConsent(false)
                        .build();

        // The refresh runs asynchronously, which is why the success callback reads the status
        // again instead of using the value checked in initialize.
        consentInformation.requestConsentInfoUpdate(
                activity, params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        int consentStatus = consentInformation.getConsentStatus();

                        switch (consentStatus) {
                            case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                                showBanner(activity,activity.findViewById(R.id.adViewParent));
                                showNativeAd(activity);
                                ((A_MainActivity) activity).hideLoadingAndShowAds();
                                break;
                            case ConsentInformation.ConsentStatus.REQUIRED:
                                // The form is loaded only when the SDK reports one is available,
                                // and loadForm then owns the rest of the flow.
                                if (consentInformation.isConsentFormAvailable()) {
                                    loadForm(activity);
                                }
                                break;
                        }
                    }


                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                    }
                });

    }

    private static void loadForm(Activity activity) {
        UserMessagingPlatform.loadConsentForm(
                activity, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        // Ads are shown once the form is dismissed, without looking at formError,
                        // so a dismissal that reports an error still leads to ads.
                        consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(final FormError formError) {
                                showNativeAd(activity);
                                showBanner(activity,activity.findViewById(R.id.adViewParent));
                                ((A_MainActivity) activity).hideLoadingAndShowAds();
                            }
                        });
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                    }
                });
    }

    /**
     * Needs an AppCompatActivity as the context, since the template view is looked up through that
     * cast.
     */
    public static void showNativeAd(Context context) {
        TemplateView nativeTemplate = ((AppCompatActivity) context).findViewById(R.id.nativeAdTemplate);
        // Screens whose layout lacks the native template skip the request entirely, so calling
        // this from any activity does nothing harmful.
        if (nativeTemplate == null) return;

        new AdLoader.Builder(context, NATIVE_AD_ID)
                .forNativeAd(nativeAd -> {
                    NativeTemplateStyle nativeAdStyle = new NativeTemplateStyle.Builder().build();
                    nativeTemplate.setStyles(nativeAdStyle);
                    nativeTemplate.setNativeAd(nativeAd);
                    nativeTemplate.setVisibility(View.VISIBLE);
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    // Load banner ads into provided container
    public static void showBanner(Context context, FrameLayout adViewParent) {
        // Each call creates and adds a new AdView, so calling it twice on one container stacks two
        // banners, and a null container throws NullPointerException.
        AdView mAdView = new AdView(context);
        mAdView.setAdUnitId(ADMOB_BANNER_ID);
        mAdView.setAdSize(getFullWidthAdaptiveSize(context));
        adViewParent.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private static AdSize getFullWidthAdaptiveSize(Context context) {
        Display display = ((AppCompatActivity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts the pixel width to dp, because the adaptive size expects dp; for example 1080
        // px at density 2.625 gives 411 after the cast truncates 411.43.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }


}
