// Stand-in for the AppLovin MAX ads SDK's MaxRewardedAdListener (the served SDK's ad loads never report back under Robolectric).
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onRewardedVideoStarted(MaxAd ad);
    void onRewardedVideoCompleted(MaxAd ad);
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
