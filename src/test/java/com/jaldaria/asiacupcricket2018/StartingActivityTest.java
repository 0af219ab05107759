/*
 * Starts the app from its manifest launcher entry and tests the start screen's ads and its start
 * button. The interstitial loads on the main looper a second after it is asked for, so tests idle
 * the looper to decide whether start finds it loaded. Start then either opens the picker at once
 * or shows the ad and opens the picker when the ad closes; either way a fresh interstitial begins
 * loading.
 */
package com.jaldaria.asiacupcricket2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartingActivityTest {

    /** Starts the app as a launcher does, from the manifest's launcher entry. */
    static ActivityController<Starting_Activity> launch() {
        // Resolving the launch intent through the package manager checks that the manifest names
        // Starting_Activity as the launcher entry.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jaldaria.asiacupcricket2018");
        assertEquals(Starting_Activity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start, resume and the other startup steps, so the banner and
        // interstitial are set up before the tests look.
        return Robolectric.buildActivity(Starting_Activity.class, intent).setup();
    }

    @Test
    public void launcherOpensStartScreenWithBannerAndLoadingInterstitial() {
        ActivityController<Starting_Activity> controller = launch();
        Starting_Activity activity = controller.get();

        assertNotNull(activity.adView.request);
        assertEquals(activity.getString(R.string.app_id), MobileAds.appId);
        assertEquals(activity.getString(R.string.interstitial_key), activity.interstitialAd.adUnitId);
        // The looper has not been idled, so the load has not finished yet.
        assertTrue(activity.interstitialAd.loading);

        // Each lifecycle step is forwarded to the banner: pause and resume toggle its paused flag,
        // and destroy marks it destroyed.
        controller.pause();
        assertTrue(activity.adView.paused);
        controller.resume();
        assertFalse(activity.adView.paused);
        controller.pause().stop().destroy();
        assertTrue(activity.adView.destroyed);
    }

    @Test
    public void startOpensPickerDirectlyWhileInterstitialNotLoaded() {
        Starting_Activity activity = launch().get();
        InterstitialAd first = activity.interstitialAd;

        // The ad is still loading, so start cannot show it and goes straight to the picker.
        activity.findViewById(R.id.start).performClick();

        assertEquals(ImagePicker_Activty.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A new interstitial replaces the first and starts its own load.
        assertNotSame(first, activity.interstitialAd);
        assertTrue(activity.interstitialAd.loading);
    }

    @Test
    public void startShowsLoadedInterstitialThenOpensPickerWhenItCloses() {
        Starting_Activity activity = launch().get();
        // Idling one second runs the delayed load, so the ad counts as loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        InterstitialAd shown = activity.interstitialAd;
        assertTrue(shown.isLoaded());

        activity.findViewById(R.id.start).performClick();
        assertTrue(shown.showing);
        // While the ad shows, the picker has not started yet.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Idling runs the posted close, which calls onAdClosed; only then does the picker start.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ImagePicker_Activty.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNotSame(shown, activity.interstitialAd);
        // After the ad closes, a new interstitial is created and loading.
        assertTrue(activity.interstitialAd.loading);
    }
}
