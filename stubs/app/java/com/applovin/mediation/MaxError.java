// Stand-in for the AppLovin MAX ads SDK's MaxError (not served here).
package com.applovin.mediation;

public interface MaxError {
}
