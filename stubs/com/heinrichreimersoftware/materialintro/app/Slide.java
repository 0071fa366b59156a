// Stand-in for the intro library's slide type (the library is not served by any registry).
package com.heinrichreimersoftware.materialintro.app;

import android.view.View;
import android.view.ViewGroup;

/**
 * Pages here are plain views made by createPage, where the library's slides give the pager a
 * fragment instead.
 */
public interface Slide {
    /** Creates the slide's page for the pager. */
    View createPage(ViewGroup container);

    /** Colour resource of the bar below the slide. */
    int getBackgroundDark();
}
