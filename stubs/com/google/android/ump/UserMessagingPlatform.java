// Stand-in for Google's User Messaging Platform entry point: consent information bound to the
// application, and a consent form that loads only with connectivity.
package com.google.android.ump;

import android.content.Context;
import com.google.android.gms.common.StandIn;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {}

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success,
                                       OnConsentFormLoadFailureListener failure) {
        boolean online = StandIn.online(context);
        StandIn.later(() -> {
            if (online) success.onConsentFormLoadSuccess(new ConsentForm());
            else failure.onConsentFormLoadFailure(new FormError(FormError.NO_CONNECTION, "No network connection"));
        });
    }
}
