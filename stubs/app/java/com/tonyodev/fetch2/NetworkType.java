// Stand-in for the Fetch2 download library's NetworkType (not served here): the stand-in uses any network.
package com.tonyodev.fetch2;

public enum NetworkType {
    GLOBAL_OFF, ALL, WIFI_ONLY
}
