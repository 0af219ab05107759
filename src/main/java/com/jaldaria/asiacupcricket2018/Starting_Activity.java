/*
 * Shows the start screen with a banner ad and preloads an interstitial. start() opens
 * ImagePicker_Activty, going through the interstitial first when one has finished loading. The
 * activity lifecycle is forwarded to the banner.
 */
package com.jaldaria.asiacupcricket2018;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class Starting_Activity extends AppCompatActivity
{

    AdView adView;
    InterstitialAd interstitialAd;

    private void setupAds()
    {
        adView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")  // add device ID..
                .build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        // Both ad units take their ids from string resources.
        interstitialAd.setAdUnitId(getString(R.string.interstitial_key));
        // Begin loading your interstitial.
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting);

        MobileAds.initialize(Starting_Activity.this, getString(R.string.app_id));

        setupAds();
    }

    /**
     * Destroying, pausing and resuming the banner with the activity keeps it from running while
     * the screen is hidden or gone.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    public void start(View view)
    {
        // Both branches open ImagePicker_Activty. In this branch that happens only inside the
        // listener's onAdClosed(), which is attached after show().
        if (interstitialAd.isLoaded())
        {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    super.onAdClosed();

                    // An InterstitialAd is shown only once, so a fresh one is created and loaded
                    // here for the next tap before navigating.
                    interstitialAd = new InterstitialAd(Starting_Activity.this);

                    interstitialAd.setAdUnitId(getString(R.string.interstitial_key));

                    AdRequest adRequest = new AdRequest.Builder().build();

                    interstitialAd.loadAd(adRequest);

                    Intent i = new Intent(Starting_Activity.this, ImagePicker_Activty.class);
                    startActivity(i);
                }
            });
        }
        else
        {
            // When no ad has loaded yet, the field is replaced by a new loading ad, and navigation
            // happens at once without waiting for it.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_key));
            // Begin loading your interstitial.
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(interstitialRequest);

            startActivity(new Intent(this, ImagePicker_Activty.class));
        }
    }
}
