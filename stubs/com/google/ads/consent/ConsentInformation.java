// Stand-in for com.google.ads.consent.ConsentInformation of Google's Consent SDK, which no registry
// serves. There is no consent server here: the status is whatever is kept on the device
// (UNKNOWN until something stores one), and the request is treated as outside the EEA unless the
// EEA debug geography is set.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-process holder of the consent status, kept in SharedPreferences.
 */
public class ConsentInformation {

    private static final String PREFS_NAME = "consent_information";
    private static final String KEY_STATUS = "consent_status";

    private static ConsentInformation instance;

    private final SharedPreferences preferences;
    private final List<String> testDevices = new ArrayList<>();
    private DebugGeography debugGeography;

    private ConsentInformation(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation(context);
        }
        return instance;
    }

    /**
     * The stored status; UNKNOWN when none was stored or the stored name is not a status.
     */
    public ConsentStatus getConsentStatus() {
        String name = preferences.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name());
        try {
            return ConsentStatus.valueOf(name);
        } catch (IllegalArgumentException e) {
            return ConsentStatus.UNKNOWN;
        }
    }

    /**
     * Only a test device with the EEA debug geography counts as inside the EEA.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return debugGeography == DebugGeography.DEBUG_GEOGRAPHY_EEA && !testDevices.isEmpty();
    }

    public void addTestDevice(String deviceId) {
        if (deviceId != null && !testDevices.contains(deviceId)) {
            testDevices.add(deviceId);
        }
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        this.debugGeography = debugGeography;
    }

    /**
     * Answers at once with the stored status; without a publisher id the update fails.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        if (listener == null) {
            return;
        }
        if (publisherIds == null || publisherIds.length == 0 || publisherIds[0] == null || publisherIds[0].trim().isEmpty()) {
            listener.onFailedToUpdateConsentInfo("No publisher id given.");
            return;
        }
        listener.onConsentInfoUpdated(getConsentStatus());
    }
}
