// Stand-in for the AppLovin MAX ads SDK's MaxReward (not served here).
package com.applovin.mediation;

public interface MaxReward {
}
