// Stand-in for the Fetch2 download library's Download record (not served here).
package com.tonyodev.fetch2;

import java.util.Map;

public interface Download {
    int getId();
    String getUrl();
    String getFile();
    Status getStatus();
    /** Percent 0..100, -1 while the size is unknown. */
    int getProgress();
    long getDownloadedBytesPerSecond();
    Map<String, String> getHeaders();
}
