/* Stand-in for the Google consent SDK, which no registry here serves: it asks no one and keeps the status it is given. */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
