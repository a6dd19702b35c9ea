// Stand-in for AppLovin's AppLovinPrivacySettings: keeps the consent and do-not-sell flags;
// this device has no additional-consent string.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    private static boolean hasUserConsent;
    private static boolean doNotSell;

    private AppLovinPrivacySettings() {}

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        AppLovinPrivacySettings.hasUserConsent = hasUserConsent;
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        AppLovinPrivacySettings.doNotSell = doNotSell;
    }

    /** Null: no additional-consent string on this device. */
    public static Boolean getAdditionalConsentStatus(int atpNetworkId) {
        return null;
    }
}
