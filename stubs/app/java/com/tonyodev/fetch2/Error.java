// Stand-in for the Fetch2 download library's Error (not served here).
package com.tonyodev.fetch2;

public enum Error {
    NONE, UNKNOWN
}
