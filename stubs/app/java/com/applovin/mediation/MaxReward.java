// Stand-in for the AppLovin MAX ads SDK's MaxReward (the served SDK's ad loads never report back under Robolectric).
package com.applovin.mediation;

public interface MaxReward {
}
