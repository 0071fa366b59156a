// Stand-in for the intro library's slide button listener (the library is not served by any registry).
package com.heinrichreimersoftware.materialintro.app;

import android.view.View;

public interface SlideActionListener {
    /** A slide's button was pressed; actionId is the slide's current action id. */
    void onSlideAction(View v, int actionId);
}
