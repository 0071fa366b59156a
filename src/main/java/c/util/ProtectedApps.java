/*
 * Builds an explicit intent for a vendor's protected-apps screen; isNeeded checks that some
 * activity resolves it, which open relies on because starting an unresolved intent throws
 * ActivityNotFoundException.
 */
package c.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The vendor screen of protected apps, which must list this app or the system stops it.
 */
public class ProtectedApps {
    private static Intent intent() {
        return new Intent().setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity"));
    }

    public static boolean isNeeded(Context context) {
        return !context.getPackageManager().queryIntentActivities(intent(), 0).isEmpty();
    }

    public static void open(Activity activity) {
        activity.startActivity(intent());
    }
}
