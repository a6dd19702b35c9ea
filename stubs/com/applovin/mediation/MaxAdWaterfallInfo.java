// Stand-in for AppLovin MAX's MaxAdWaterfallInfo (the stand-in errors carry none).
package com.applovin.mediation;

public interface MaxAdWaterfallInfo {
}
