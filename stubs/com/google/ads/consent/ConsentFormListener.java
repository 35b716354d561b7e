// Stand-in for com.google.ads.consent.ConsentFormListener of Google's Consent SDK, which no
// registry serves.
package com.google.ads.consent;

/**
 * Events of a ConsentForm; every method does nothing unless overridden.
 */
public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
