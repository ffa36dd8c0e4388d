// Stand-in for the AppLovin MAX ads SDK's MaxAd (not served here): no ad ever loads, so none exists.
package com.applovin.mediation;

public interface MaxAd {
}
