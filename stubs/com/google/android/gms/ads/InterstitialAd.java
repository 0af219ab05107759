// Stand-in for the Google Mobile Ads SDK, an ad service not rebuilt here: a load completes on the
// main looper a second after it is asked for, with no network, and a shown interstitial closes
// on its own there, then tells its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    static final long LOAD_MILLIS = 1000;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    public String adUnitId;
    public boolean loading;
    public boolean loaded;
    public boolean showing;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        loading = true;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
            }
        }, LOAD_MILLIS);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        showing = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showing = false;
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
