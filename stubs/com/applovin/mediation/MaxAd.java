// Stand-in for AppLovin MAX's MaxAd: its ids come from the ad unit id and a load count.
package com.applovin.mediation;

public class MaxAd {
    private final String id;

    public MaxAd(String adUnitId, int loadCount) {
        id = adUnitId + "-" + loadCount;
    }

    public String getAdReviewCreativeId() {
        return "review-" + id;
    }

    public String getCreativeId() {
        return id;
    }

    public String getNetworkName() {
        return "Stand-in";
    }
}
