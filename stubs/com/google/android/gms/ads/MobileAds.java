/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: not the real SDK, it shows no ads. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static InitializationStatus initializationStatus;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls the listener at once on the calling thread, whereas the SDK completes
        // initialization asynchronously.
        initializationStatus = new InitializationStatus();
        listener.onInitializationComplete(initializationStatus);
    }

    /** null until initialize was called. */
    public static InitializationStatus getInitializationStatus() {
        return initializationStatus;
    }
}
