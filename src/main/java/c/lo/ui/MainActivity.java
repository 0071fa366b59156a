/*
 * Empty activity that the setup intro starts when it finishes.
 */
package c.lo.ui;

import android.app.Activity;

public class MainActivity extends Activity {
}
