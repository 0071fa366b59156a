/*
 * Reads secure system settings and the device policy manager to tell whether this app's
 * accessibility service and device admin are on.
 */
package c.lo.ui;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

public class ServiceState {
    /** True when an accessibility service of this app is switched on. */
    public static boolean isAccessibilityOn(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The setting is null when never set, otherwise package/class entries split by ':';
        // matching our package plus '/' skips a package whose name only starts with ours, and
        // entries such as 'com.other/.S' are passed over.
        if (enabled != null)
            for (String service : enabled.split(":"))
                if (service.startsWith(context.getPackageName() + "/"))
                    return true;
        return false;
    }

    /** True when MyAdmin is an active device admin. */
    public static boolean isAdminActive(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm.isAdminActive(new ComponentName(context, MyAdmin.class));
    }
}
