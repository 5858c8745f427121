/*
 * Loads an interstitial ad in the background and keeps it in a static field, so every instance,
 * whatever context built it, sees the same last loaded ad.
 */
package app.player.ui;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Keeps the one loaded interstitial, shared by every screen.
 */
public class InterstitialAdManager {

    private static InterstitialAd interstitialAd;
    private final Context context;

    public InterstitialAdManager(Context context) {
        this.context = context;
    }

    public InterstitialAd getAd() {
        return interstitialAd;
    }

    public static void setAd(InterstitialAd ad) {
        interstitialAd = ad;
    }

    public void createAd() {
        // Loading is asynchronous, so getAd returns the previous ad or null until onAdLoaded runs.
        // A failed load leaves the stored ad unchanged, since only onAdLoaded writes it.
        InterstitialAd.load(context, Constants.interstitialAdId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                setAd(ad);
            }
        });
    }
}
