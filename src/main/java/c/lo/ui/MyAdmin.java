/*
 * Device admin receiver whose component name ServiceState uses to check admin status.
 */
package c.lo.ui;

import android.app.admin.DeviceAdminReceiver;

public class MyAdmin extends DeviceAdminReceiver {
}
