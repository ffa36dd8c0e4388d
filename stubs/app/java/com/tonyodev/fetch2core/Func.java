// Stand-in for the Fetch2 download library's Func callback (not served here).
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
