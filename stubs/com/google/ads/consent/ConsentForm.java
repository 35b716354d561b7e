// Stand-in for com.google.ads.consent.ConsentForm of Google's Consent SDK, which no registry
// serves. The hosted consent form cannot be loaded here, so load() and show() report an error to
// the listener and no UI is shown.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

/**
 * A consent form built with Builder; it never loads in this build.
 */
public class ConsentForm {

    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final boolean personalizedOption;
    private final boolean nonPersonalizedOption;
    private final boolean adFreeOption;

    private ConsentForm(Builder builder) {
        this.privacyUrl = builder.privacyUrl;
        this.listener = builder.listener;
        this.personalizedOption = builder.personalizedOption;
        this.nonPersonalizedOption = builder.nonPersonalizedOption;
        this.adFreeOption = builder.adFreeOption;
    }

    public void load() {
        reportError(privacyUrl == null ? "No privacy policy URL." : "Consent form is not available.");
    }

    /**
     * Nothing was loaded, so there is nothing to show.
     */
    public void show() {
        reportError("Consent form is not loaded.");
    }

    private void reportError(String reason) {
        if (listener != null) {
            listener.onConsentFormError(reason);
        }
    }

    public static class Builder {
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalizedOption;
        private boolean nonPersonalizedOption;
        private boolean adFreeOption;

        public Builder(Context context, URL privacyUrl) {
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            this.personalizedOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            this.nonPersonalizedOption = true;
            return this;
        }

        public Builder withAdFreeOption() {
            this.adFreeOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
