// Stand-in for AppLovin's AppLovinSdk: one instance per process; initialize answers later
// on the main looper with a configuration.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;
import com.google.android.gms.common.StandIn;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        StandIn.later(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    /**
     * Only logs here; AppLovin's SDK opens its mediation debugger screen instead.
     */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "Mediation debugger requested");
    }
}
