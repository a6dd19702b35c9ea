// Stand-in for Google Mobile Ads' AdView: a TextView that, once loaded, shows a solid blue
// placeholder with the word "Ad". Loads follow the device's connectivity.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import com.google.android.gms.common.StandIn;

public class AdView extends android.widget.TextView {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        boolean online = StandIn.online(getContext());
        StandIn.later(() -> {
            if (adListener == null) return;
            if (online) {
                setText("Ad");
                setTextColor(Color.WHITE);
                setBackgroundColor(0xFF1565C0);
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No network connection"));
            }
        });
    }

    /** Drops the listener, so answers still on their way are not delivered. */
    public void destroy() {
        adListener = null;
    }
}
