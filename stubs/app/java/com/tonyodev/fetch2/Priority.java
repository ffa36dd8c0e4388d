// Stand-in for the Fetch2 download library's Priority (not served here): the stand-in keeps enqueue order.
package com.tonyodev.fetch2;

public enum Priority {
    LOW, NORMAL, HIGH
}
