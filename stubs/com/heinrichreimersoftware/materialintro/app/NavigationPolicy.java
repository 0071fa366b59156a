// Stand-in for the intro library's navigation policy (the library is not served by any registry).
package com.heinrichreimersoftware.materialintro.app;

public interface NavigationPolicy {
    /** Whether the user may go back from the slide at this position. */
    boolean canGoBackward(int position);

    /** Whether the user may go forward from the slide at this position. */
    boolean canGoForward(int position);
}
