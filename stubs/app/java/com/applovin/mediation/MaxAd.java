// Stand-in for the AppLovin MAX ads SDK's MaxAd (the served SDK's ad loads never report back under Robolectric): no ad ever loads, so none exists.
package com.applovin.mediation;

public interface MaxAd {
}
