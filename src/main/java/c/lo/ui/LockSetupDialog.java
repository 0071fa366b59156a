/*
 * Shows an alert dialog with a masked text field, stores the typed password when the positive
 * button is pressed, and then notifies the LockService listener.
 */
package c.lo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.dga.applocker.R;

import c.lo.l.LockService;
import c.lo.util.Prefs;

/**
 * Chooses the lock: a password, stored under pref_key_password.
 */
public class LockSetupDialog {
    public static AlertDialog create(final Activity activity) {
        final EditText password = new EditText(activity);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.pp5)
                .setView(password)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String text = password.getText().toString();
                        // An empty entry only shows a toast: nothing is stored and no listener is
                        // called.
                        if (text.isEmpty()) {
                            Toast.makeText(activity, R.string.lock_empty, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Stored before notifying, so a listener that reads the preference sees
                        // the new value; apply sets the in-memory value at once.
                        new Prefs(activity).put(R.string.pref_key_password, text).apply();
                        LockService.notifyLockChanged("password");
                    }
                })
                .create();
    }
}
