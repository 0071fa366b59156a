/*
 * Reports whether the draw-over-other-apps permission is still needed; before Android M it is
 * granted at install, so it is never missing there.
 */
package c.lo.ui;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class OverlayCheck {
    /** True while the app may not draw over other apps. */
    public static boolean isMissing(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context);
    }
}
