// Stand-in for the AppLovin MAX ads SDK's AppLovinSdkConfiguration (not served here): holds nothing.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
