// Stand-in for AppLovin MAX's MaxInterstitialAd: loads follow connectivity; showing it is
// displayed and then hidden on the next turn of the main looper, as if closed at once.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.google.android.gms.common.StandIn;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final Activity activity;
    private MaxAdListener listener;
    private MaxAd loadedAd;
    private int loadCount;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        boolean online = StandIn.online(activity);
        int count = ++loadCount;
        StandIn.later(() -> {
            if (listener == null) return;
            if (online) {
                loadedAd = new MaxAd(adUnitId, count);
                listener.onAdLoaded(loadedAd);
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError("No network connection"));
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd() {
        MaxAd ad = loadedAd;
        if (ad == null || listener == null) {
            Log.w("MaxInterstitialAd", "showAd called with no ad ready");
            return;
        }
        loadedAd = null;
        MaxAdListener shownTo = listener;
        shownTo.onAdDisplayed(ad);
        StandIn.later(() -> shownTo.onAdHidden(ad));
    }

    /** Drops the listener and any loaded ad; answers still on their way are not delivered. */
    public void destroy() {
        listener = null;
        loadedAd = null;
    }
}
