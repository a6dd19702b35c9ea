// Stand-in for UMP's ConsentInformation: the consent status is kept per app in the private
// SharedPreferences file "ump_stand_in" under "consent_status"; updates follow connectivity.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import com.google.android.gms.common.StandIn;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentInformation {
    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {}
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    /** EU 27, Iceland, Liechtenstein, Norway, the UK and Switzerland. */
    private static final List<String> CONSENT_COUNTRIES = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB", "CH");

    private final SharedPreferences prefs;

    ConsentInformation(Context appContext) {
        prefs = appContext.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE);
    }

    public int getConsentStatus() {
        return prefs.getInt("consent_status", ConsentStatus.UNKNOWN);
    }

    void setConsentStatus(int status) {
        prefs.edit().putInt("consent_status", status).commit();
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
    }

    /** A form is there to show wherever consent is (or was) asked for. */
    public boolean isConsentFormAvailable() {
        // Read from the stored status alone, not from a form on a server.
        int status = getConsentStatus();
        return status == ConsentStatus.REQUIRED || status == ConsentStatus.OBTAINED;
    }

    /**
     * The params are never read here, so the debug settings and the under-age tag change nothing,
     * unlike UMP.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success,
                                         OnConsentInfoUpdateFailureListener failure) {
        boolean online = StandIn.online(activity);
        boolean consentCountry = CONSENT_COUNTRIES.contains(country(activity));
        StandIn.later(() -> {
            if (!online) {
                failure.onConsentInfoUpdateFailure(new FormError(FormError.NO_CONNECTION, "No network connection"));
                return;
            }
            // The country list stands in for UMP's server answer, and a stored OBTAINED status is
            // kept through every later update.
            if (getConsentStatus() != ConsentStatus.OBTAINED) {
                setConsentStatus(consentCountry ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED);
            }
            success.onConsentInfoUpdateSuccess();
        });
    }

    /** The SIM's country, else the default locale's, upper case. */
    private static String country(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        if (iso == null || iso.isEmpty()) iso = Locale.getDefault().getCountry();
        return iso.toUpperCase(Locale.ROOT);
    }
}
