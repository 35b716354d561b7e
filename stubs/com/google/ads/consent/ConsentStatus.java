// Stand-in for com.google.ads.consent.ConsentStatus of Google's Consent SDK
// (com.google.android.ads.consent:consent-library), which no registry serves.
package com.google.ads.consent;

/**
 * The user's choice about ad personalisation; UNKNOWN until a choice is stored.
 */
public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
