/*
 * Robolectric tests of the intro1 setup activity, driven through its slide action ids and the real
 * dialogs, toasts and started intents. Each action id names a step: 0 start, 1 overlay, 7 lock, 2
 * usage access, 3 finish, 15 protected apps, and others for single settings. The tests check which
 * slides are shown, that moving forward is blocked until a slide's requirement is met, and what
 * each action stores or opens; requiredStates holds 1 for an unmet and 0 for a met requirement.
 */
package c.lo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dga.applocker.R;
import com.github.ajalt.reprint.core.Reprint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import c.lo.l.LockService;
import c.lo.util.Prefs;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    private Context app;
    private Prefs prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new Prefs(app);
        // These statics outlive a test: the fingerprint stub, the lock listener and the typeface
        // field are reset, and overlay drawing starts denied.
        Reprint.setForTest(false, false);
        LockService.setOnLockChangedListener(null);
        intro1.customTypeface = null;
        ShadowSettings.setCanDrawOverlays(false);
    }

    private intro1 start() {
        // Runs create, start and resume, so slides and their pages exist when it returns.
        return Robolectric.buildActivity(intro1.class).setup().get();
    }

    /**
     * Action ids in pager order as a string such as "[0, 1, 7, 2, 3]".
     */
    private static String ids(intro1 a) {
        List<Integer> ids = new ArrayList<>();
        for (ActionSlide s : a.slideList)
            ids.add(s.getActionId());
        return ids.toString();
    }

    private static void idle() {
        // Runs posted main-thread work, such as dialog callbacks, before the test checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(AlertDialog dialog, int which) {
        // which is a DialogInterface.BUTTON_ constant.
        dialog.getButton(which).performClick();
        idle();
    }

    private static AlertDialog typeInLatestDialog(String text) {
        // The dialog's custom view must be the EditText; the cast fails otherwise.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        return dialog;
    }

    private void grantUsageAccess() {
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Adds a foreground event one second old; once such an event can be read, the tests expect
        // the usage access requirement to count as met.
        shadowOf(usage).addEvent("com.other.app", System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    private static int current(intro1 a) {
        // The action id of the visible slide, not its pager index.
        return a.slideList.get(a.pager.getCurrentItem()).getActionId();
    }

    @Test
    public void firstRunShowsSetupSlidesAndStoresDefaults() {
        // Set true before start, so the last assertion shows the first run turning it back off
        // while the fingerprint stub is set to false.
        prefs.put(R.string.pref_key_finger_print, Boolean.TRUE).apply();
        intro1 a = start();
        // The first run puts the lock slide 7 between overlay and usage access.
        assertEquals("[0, 1, 7, 2, 3]", ids(a));
        ActionSlide.Page first = a.slideList.get(0).page;
        assertEquals("App Locker", first.title.getText().toString());
        assertTrue(first.description.getText().toString().contains(app.getString(R.string.startstepstep3)));
        assertEquals("Start", first.button.getText().toString());
        // The first run also turns notifications on and generates and stores a recovery code made
        // only of digits.
        assertTrue(prefs.getBoolean(R.string.pref_key_show_notification, R.bool.pref_def_alarm));
        assertTrue(prefs.getString(R.string.pref_key_recovery_code).matches("[0-9]+"));
        assertFalse(prefs.getBoolean(R.string.pref_key_finger_print, R.bool.pref_def_finger_print));
    }

    @Test
    public void slideFilterRules() {
        prefs.put(R.string.pref_firsttime, Boolean.FALSE).apply();
        intro1 later = start();
        // After the first run the lock slide is left out and the welcome text changes.
        assertEquals("[0, 1, 2, 3]", ids(later));
        assertEquals(app.getString(R.string.startstepstep4), later.slideList.get(0).page.description.getText().toString());

        // The step-by-step extra brings back the lock slide and the first-run text even though the
        // first run is over.
        Intent stepByStep = new Intent(app, intro1.class).putExtra(intro1.stepByStepExtra, true);
        intro1 steps = Robolectric.buildActivity(intro1.class, stepByStep).setup().get();
        assertEquals("[0, 1, 7, 2, 3]", ids(steps));
        assertEquals(app.getString(R.string.startstepstep1), steps.slideList.get(0).page.description.getText().toString());

        // Making the vendor protected-apps activity resolvable adds slide 15 just before the
        // finish slide.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        assertEquals("[0, 1, 2, 15, 3]", ids(start()));
    }

    @Test
    public void forwardIsBlockedUntilTheRequirementIsMet() {
        ActivityController<intro1> controller = Robolectric.buildActivity(intro1.class).setup();
        intro1 a = controller.get();
        // From the start slide, next moves to overlay (1); the second press is refused with a
        // toast because overlay drawing is still denied.
        a.next.performClick();
        assertEquals(1, current(a));
        a.next.performClick();
        assertEquals(1, current(a));
        assertEquals(app.getString(R.string.dosetting), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        long t = SystemClock.uptimeMillis();
        // A drag from x 300 to x 100 is a forward swipe, and it is refused the same way.
        a.pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        a.pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        a.pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(1, current(a));
        assertEquals(app.getString(R.string.dosetting), ShadowToast.getTextOfLatestToast());

        a.previousSlide();
        assertEquals(0, current(a));
        a.nextSlide();
        // Granting and then pausing and resuming makes the activity check again, and it moves on
        // from the overlay slide to the lock slide by itself.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        assertEquals(7, current(a));
    }

    @Test
    public void gatedSlideWhoseRequirementIsMetIsPassedOnSelection() {
        ShadowSettings.setCanDrawOverlays(true);
        grantUsageAccess();
        prefs.put(R.string.pref_key_password, "1234").apply();
        intro1 a = start();
        // With overlay already allowed, Start skips the overlay slide and lands on the lock slide.
        a.slideList.get(0).page.button.performClick();
        assertEquals(7, current(a));
        // An existing password shows the lock2 text on the lock slide.
        assertEquals(app.getString(R.string.lock2), a.slideList.get(2).page.description.getText().toString());
        // Usage access is met too, so next passes slide 2 and reaches the finish slide.
        a.nextSlide();
        assertEquals(3, current(a));
    }

    @Test
    public void overlayAndUsageAccessOpenTheirSettings() {
        intro1 a = start();
        // Passing a null view works here; the action id decides what happens.
        a.onSlideAction(null, 1);
        org.robolectric.shadows.ShadowActivity.IntentForResult overlay = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals("package:com.dga.applocker", overlay.intent.getDataString());
        // The overlay screen is opened for a result with request code 123 and the app's package as
        // data.
        assertEquals(123, overlay.requestCode);

        a.onSlideAction(null, 2);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // Opening usage settings alone leaves the requirement unmet (1) until an event exists and
        // the states are recomputed.
        assertEquals(1, (int) a.requiredStates.get(2));
        grantUsageAccess();
        a.updateRequirementStates();
        assertEquals(0, (int) a.requiredStates.get(2));
    }

    @Test
    public void choosingALockStoresItRelabelsAndMovesOn() {
        ShadowSettings.setCanDrawOverlays(true);
        intro1 a = start();
        // Overlay is allowed, so next from the start slide goes straight to the lock slide.
        a.next.performClick();
        assertEquals(7, current(a));
        ActionSlide.Page page = a.slideList.get(2).page;
        assertEquals(app.getString(R.string.choose), page.button.getText().toString());

        a.onSlideAction(null, 7);
        // An empty password stores nothing, shows lock_empty and keeps the pager on the lock
        // slide.
        click(typeInLatestDialog(""), DialogInterface.BUTTON_POSITIVE);
        assertNull(prefs.getString(R.string.pref_key_password));
        assertEquals(app.getString(R.string.lock_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(7, current(a));

        a.onSlideAction(null, 7);
        // A real password is stored, the slide's text and button are relabelled, and the pager
        // moves on to usage access.
        click(typeInLatestDialog("secret"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("secret", prefs.getString(R.string.pref_key_password));
        assertEquals(app.getString(R.string.lock2), page.description.getText().toString());
        assertEquals(app.getString(R.string.change), page.button.getText().toString());
        assertEquals(2, current(a));
    }

    @Test
    public void accessibilityOpensItsSettingsAndUnblocksOnceOn() {
        Reprint.setForTest(true, false);
        intro1 a = start();
        // Action 18 opens accessibility settings and, with this stub, also turns the fingerprint
        // preference on.
        a.onSlideAction(null, 18);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(prefs.getBoolean(R.string.pref_key_finger_print, R.bool.pref_def_finger_print));
        a.onSlideAction(null, 6);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(1, (int) a.requiredStates.get(18));
        // The setting lists services split by ':'; the second entry belongs to this app, which is
        // what clears requirement 18.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.other/.S:com.dga.applocker/c.lo.Service");
        a.updateRequirementStates();
        assertEquals(0, (int) a.requiredStates.get(18));
    }

    @Test
    public void protectedAppsOpensTheVendorScreenAndClearsFirstRun() {
        intro1 a = start();
        a.onSlideAction(null, 15);
        // Action 15 opens the vendor screen and also ends the first run.
        assertEquals("com.huawei.systemmanager", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(prefs.getBoolean(R.string.pref_firsttime, R.bool.pref_firsttime_b));
    }

    private static void waitForFinish(intro1 a) throws InterruptedException {
        // Finishing happens after a delay, so this polls up to 40 times 50 ms, about two seconds,
        // idling the looper each time.
        for (int i = 0; i < 40 && !a.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void finishStartsMainActivity() throws InterruptedException {
        intro1 a = start();
        // Action 3 does not finish at once; once finished, MainActivity has been started and the
        // first run is over.
        a.onSlideAction(null, 3);
        assertFalse(a.isFinishing());
        waitForFinish(a);
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.getBoolean(R.string.pref_firsttime, R.bool.pref_firsttime_b));

        ShadowSettings.setCanDrawOverlays(true);
        grantUsageAccess();
        prefs.put(R.string.pref_key_password, "1234").apply();
        intro1 b = start();
        // With every requirement met, two presses go start, lock, finish, and reaching the finish
        // slide ends the activity with no action.
        b.next.performClick();
        b.next.performClick();
        assertEquals(3, current(b));
        waitForFinish(b);
        assertTrue(b.isFinishing());
    }

    @Test
    public void permissionResultBranches() {
        intro1 a = start();
        a.onSlideAction(null, 16);
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        String[] camera = {Manifest.permission.CAMERA};

        // answered at once: the system dialog was not shown
        a.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_DENIED});
        // This branch shows a dialog whose settings button opens the app's details screen.
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.settting).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.dga.applocker", details.getDataString());

        a.onSlideAction(null, 16);
        a.permissionRequestTime -= 5000; // the user took five seconds to answer
        a.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_DENIED});
        // A slower denial shows the rationale first; its negative button opens a further
        // explanation whose positive button asks for the camera again.
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dl_why_permission29), shadowOf(rationale).getMessage().toString());
        click(rationale, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(why).getMessage().toString().contains(app.getString(R.string.explain_gif_permission)));
        click(why, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once the camera is granted, the message switches to pp31, and a granted result marks
        // requirement 16 met.
        assertEquals(app.getString(R.string.pp31), a.getDangerousPermissionsMessage());
        a.permissionRequestTime -= 5000;
        a.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, (int) a.requiredStates.get(16));
    }

    @Test
    public void deviceAdminExplainsThenAsksOrMovesOnLater() {
        intro1 a = start();
        a.onSlideAction(null, 5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Action 5 first explains device admin; the positive button then asks the system to add
        // MyAdmin.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("App Locker needs"));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, add.getAction());
        assertEquals(new ComponentName(a, MyAdmin.class), add.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        a.onSlideAction(null, 5);
        // Declining moves on from the start slide to slide 1 instead.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, current(a));
    }

    @Test
    public void alarmAndPictureTogglesFlipTheSlide() {
        intro1 a = start();
        // Slides 8 and 9 are not in the normal list, so they are added to both slideList and the
        // pager, and their pages are built by hand so page is not null.
        ActionSlide alarm = new ActionSlide.Builder().actionId(8).actionListener(a).build();
        ActionSlide picture = new ActionSlide.Builder().actionId(9).actionListener(a).build();
        for (ActionSlide s : new ActionSlide[]{alarm, picture}) {
            a.slideList.add(s);
            a.addSlide(s);
            s.createPage(a.pager);
        }
        // The alarm button toggles the preference and swaps its action id between 8 and 13,
        // changing the label each way.
        alarm.page.button.performClick();
        assertTrue(prefs.getBoolean(R.string.pref_key_alarm_key, R.bool.pref_def_alarm));
        assertEquals(13, alarm.getActionId());
        String offLabel = alarm.page.button.getText().toString();
        alarm.page.button.performClick();
        assertFalse(prefs.getBoolean(R.string.pref_key_alarm_key, R.bool.pref_def_alarm));
        assertEquals(8, alarm.getActionId());
        assertFalse(offLabel.equals(alarm.page.button.getText().toString()));

        // The picture toggle works the same way through onSlideAction, swapping 9 and 12.
        a.onSlideAction(null, 9);
        assertTrue(prefs.getBoolean(R.string.pref_key_takepic, R.bool.pref_def_take_pic));
        assertEquals(12, picture.getActionId());
        a.onSlideAction(null, 12);
        assertFalse(prefs.getBoolean(R.string.pref_key_takepic, R.bool.pref_def_take_pic));
        assertEquals(9, picture.getActionId());
    }

    @Test
    public void recoveryDialogsStoreWhatWasTyped() {
        intro1 a = start();
        ActionSlide mail = new ActionSlide.Builder().actionId(11).actionListener(a).build();
        a.slideList.add(mail);
        a.addSlide(mail);
        mail.createPage(a.pager);

        a.onSlideAction(null, 10);
        // Action 10 stores whatever is typed as the recovery code.
        click(typeInLatestDialog("4321"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("4321", prefs.getString(R.string.pref_key_recovery_code));

        // Before a mail is stored, the label is recovery_mail1.
        assertEquals(app.getString(R.string.recovery_mail1), intro1.getRecoveryMailLabel(a));
        a.onSlideAction(null, 11);
        // Spaces around the typed address are trimmed before it is stored, and the mail slide's
        // text changes to recovery_mail2.
        click(typeInLatestDialog("  me@example.com "), DialogInterface.BUTTON_POSITIVE);
        assertEquals("me@example.com", intro1.getRecoveryMail(a, false));
        assertEquals(app.getString(R.string.recovery_mail2), mail.page.description.getText().toString());

        a.onSlideAction(null, 14);
        // Action 14 fills in the current launch-alarm value and stores the new one as a string.
        assertEquals("4", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        click(typeInLatestDialog("6"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("6", prefs.getString(R.string.pref_key_launch_alarm));
    }

    @Test
    public void fingerprintOpensSettingsUntilEnrolledThenFlips() {
        intro1 a = start();
        // With fingerprint stubbed off, action 17 opens security settings; once the stub is on,
        // each press flips the preference and opens nothing.
        a.onSlideAction(null, 17);
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        Reprint.setForTest(true, true);
        a.onSlideAction(null, 17);
        assertTrue(prefs.getBoolean(R.string.pref_key_finger_print, R.bool.pref_def_finger_print));
        a.onSlideAction(null, 17);
        assertFalse(prefs.getBoolean(R.string.pref_key_finger_print, R.bool.pref_def_finger_print));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void batteryOptimisationOpensTheListUnlessExempt() {
        intro1 a = start();
        // Action 4 opens the battery optimisation list until the app is exempt, then does nothing.
        a.onSlideAction(null, 4);
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        a.onSlideAction(null, 4);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void publicChecks() {
        intro1 a = start();
        assertFalse(intro1.isAccessibilityServiceEnabled(a));
        // Setup counts as finished only with both overlay drawing and usage access.
        assertFalse(intro1.isSetupFinished(a));
        ShadowSettings.setCanDrawOverlays(true);
        assertFalse(intro1.isSetupFinished(a));
        grantUsageAccess();
        assertTrue(intro1.isSetupFinished(a));
        // The stricter check also needs the camera permission.
        assertFalse(intro1.isSetupFinishedWithPermissions(a));
        assertFalse(intro1.hasAllDangerousPermissions(a));
        assertFalse(intro1.isPermissionGranted(Manifest.permission.CAMERA, a));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(intro1.isPermissionGranted(Manifest.permission.CAMERA, a));
        assertTrue(intro1.isSetupFinishedWithPermissions(a));

        // Access counts as denied until MyAdmin is an active device admin.
        assertTrue(intro1.isAccessDenied(a));
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(new ComponentName(a, MyAdmin.class));
        assertFalse(intro1.isAccessDenied(a));

        // The flag picks what an unset recovery mail gives: null when true, empty text when false.
        assertNull(intro1.getRecoveryMail(a, true));
        assertEquals("", intro1.getRecoveryMail(a, false));
        // Still non-null although setUp set customTypeface to null.
        assertNotNull(intro1.getTypeface(a));
        assertTrue(intro1.canDrawOverlays(a));
    }
}
