/*
 * Reads the app's display name from the app_name string resource of the given context.
 */
package c.lo;

import android.content.Context;

import com.dga.applocker.R;

public class AppName {
    /** The app's name; asTitle is true where it stands as a title, false inside a sentence. */
    public static String get(Context context, boolean asTitle) {
        return context.getString(R.string.app_name);
    }
}
