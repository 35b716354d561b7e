// Stand-in for com.google.ads.consent.ConsentInfoUpdateListener of Google's Consent SDK, which no
// registry serves.
package com.google.ads.consent;

/**
 * Result of ConsentInformation.requestConsentInfoUpdate.
 */
public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
