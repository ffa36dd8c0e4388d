// Stand-in for the AppLovin MAX ads SDK's AppLovinSdkConfiguration (the served SDK's ad loads never report back under Robolectric): holds nothing.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
