// Stand-in for AppLovin's AppLovinSdkConfiguration, handed to onSdkInitialized.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {}
}
