// Stand-in for the intro library's slide button listener (the library is not served by any registry).
package com.heinrichreimersoftware.materialintro.app;

import android.view.View;

public interface b {
    /** A slide's button was pressed; actionId is the slide's current action id. */
    void f(View v, int actionId);
}
