/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: not the real SDK, it shows no ads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdRequest adRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void loadAd(AdRequest adRequest) {
        // Only keeps the request; the SDK's AdView fetches and displays an ad.
        this.adRequest = adRequest;
    }

    /** The request last loaded, kept so that a test can read it back. */
    public AdRequest getLoadedRequest() {
        return adRequest;
    }
}
