// Stand-in for AppLovin MAX's MaxAdView: a TextView that, once loaded, shows a solid blue
// placeholder with the word "Ad". Loads follow the device's connectivity.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.google.android.gms.common.StandIn;
import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends android.widget.TextView {
    private final String adUnitId;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private int loadCount;
    private boolean autoRefresh = true;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        setGravity(Gravity.CENTER);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void loadAd() {
        boolean online = StandIn.online(getContext());
        int count = ++loadCount;
        StandIn.later(() -> {
            if (listener == null) return;
            if (online) {
                setText("Ad");
                setTextColor(Color.WHITE);
                setBackgroundColor(0xFF1565C0);
                listener.onAdLoaded(new MaxAd(adUnitId, count));
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError("No network connection"));
            }
        });
    }

    /**
     * The flag is only stored here and no refresh ever runs, unlike AppLovin MAX, whose banners
     * reload by themselves while auto-refresh is on.
     */
    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    /** Drops the listener, so answers still on their way are not delivered. */
    public void destroy() {
        listener = null;
        autoRefresh = false;
    }
}
