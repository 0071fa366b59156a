// Stand-in for the intro library's listener of refused moves (the library is not served by any registry).
package com.heinrichreimersoftware.materialintro.app;

public interface OnNavigationBlockedListener {
    /** A move from this position was refused: direction 1 forward, -1 back. */
    void onNavigationBlocked(int position, int direction);
}
