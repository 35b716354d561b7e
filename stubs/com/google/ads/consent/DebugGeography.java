// Stand-in for com.google.ads.consent.DebugGeography of Google's Consent SDK, which no registry
// serves.
package com.google.ads.consent;

/**
 * Geography forced for test devices while debugging the consent flow.
 */
public enum DebugGeography {
    DEBUG_GEOGRAPHY_EEA
}
