// Stand-in for the Fetch2 download library's DownloadBlock (not served here): downloads are not split
// into blocks.
package com.tonyodev.fetch2core;

public interface DownloadBlock {
}
