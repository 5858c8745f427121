/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: not the real SDK, it shows no ads. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
