/*
 * Runs the app's onboarding flow as a paged intro and decides when each setup step is complete.
 * onCreate builds a fixed array of action slides, drops those that do not apply to this device or
 * launch, and adds the rest to the pager and to slideList in the same order. Pressing a slide's
 * button calls onSlideAction with that slide's id, which opens a system screen, dialog or
 * permission request. updateRequirementStates turns system checks into the three state maps: the
 * navigation policy reads them to block forward moves, and onResume, onPageSelected and permission
 * results read them to auto-advance. Reaching the id-3 slide, by swipe or by its button, starts a
 * delayed hand-off that stores first-run as false and opens MainActivity. The static helpers also
 * let other screens test whether setup is complete.
 */
package c.lo.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.dga.applocker.R;
import com.github.ajalt.reprint.core.Reprint;
import com.heinrichreimersoftware.materialintro.app.NavigationPolicy;
import com.heinrichreimersoftware.materialintro.app.OnNavigationBlockedListener;
import com.heinrichreimersoftware.materialintro.app.SlideActionListener;

import c.lo.AppName;
import c.lo.l.Appls;
import c.lo.l.LockService;
import c.lo.util.Prefs;
import c.util.ProtectedApps;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Onboarding screen for the app locker. Each slide carries an action id, onSlideAction() handles
 * the button press for that id, and the three state maps decide when a slide blocks skipping or
 * is passed automatically.
 */
public class intro1 extends com.heinrichreimersoftware.materialintro.app.IntroActivity
        implements SlideActionListener, ActivityCompat.OnRequestPermissionsResultCallback
{
    /**
     * Every slide built in onCreate, including those the filter drops. Pager positions do not
     * index this array; use slideList for that.
     */
    public ActionSlide[] slides;

    /**
     * The slides that were actually added, in pager order. Code throughout reads
     * slideList.get(pager.getCurrentItem()) to find the current slide's action id.
     */
    public ArrayList<ActionSlide> slideList = new ArrayList<>();

    /**
     * Key of the boolean intent extra read in onCreate. When it is true, the first slide shows
     * startstepstep1, and the lock-setup slide (id 7) is kept even when this is not the first run.
     */
    public static String stepByStepExtra= "stepbystep";
    /**
     * On API 23 and up, opens the system battery-optimization settings list, but only if the app
     * is not already exempt. Below API 23, or when already exempt, nothing happens. Reached from
     * onSlideAction case 4.
     */
    @SuppressLint("BatteryLife")
    public static void requestIgnoreBatteryOptimization(Context context) {
        Intent i = new Intent();
        String packageName = context.getPackageName();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (!pm.isIgnoringBatteryOptimizations(packageName))
            {
                //we can request exemption.
                i.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                context.startActivity(i);
            }
        }
    }

    /**
     * Loaded from the first-time preference in onCreate and used there to choose the first slide's
     * text and which slides to drop. startDelayedFinish clears it on its background thread.
     */
    private boolean firstRun=true;

    /**
     * Opens the security settings when Reprint.hasFingerprintRegistered() is false. Otherwise it
     * flips the stored fingerprint flag. Any Throwable is swallowed, so a failure leaves the flag
     * unchanged.
     */
    private void toggleFingerprint() {
        try {

            // Without an enrolled fingerprint there is nothing to toggle, so the user is sent to
            // enroll one instead.
            if (!Reprint.hasFingerprintRegistered()) {
                startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
            } else {
                Prefs prefHelper = new Prefs(this);

                // Reads the current flag, falling back to the default boolean resource, and writes
                // its negation.
                prefHelper.put(R.string.pref_key_finger_print,
                        !prefHelper.getBoolean(R.string.pref_key_finger_print, R.bool.pref_def_finger_print)).
                        apply();

            }
        } catch (Throwable ignored) {

        }

    }

    /**
     * Returns false in three cases, checked in this order: API 21+ with no declared accessibility
     * service and an empty top-package result; OverlayCheck.isMissing; or a declared accessibility
     * service that ServiceState reports as off. Example: on API 28, with a declared service and
     * overlay granted but accessibility switched off, the third check returns false.
     */
    public static boolean isSetupFinished(Activity act) {
        boolean hasAccessibilityService=isAccessibilityServiceEnabled(act);

        // from Lollipop on, either the accessibility service or usage access is needed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !hasAccessibilityService && Appls.getTopPackage(act).equals("")) {

            return false;
        }
        if (OverlayCheck.isMissing(act)) {

            return false;
        }
        if((hasAccessibilityService && !ServiceState.isAccessibilityOn(act))){
            return false;
        }

        return true;
    }
    /**
     * Applies the same three checks as isSetupFinished, but only once hasAllDangerousPermissions
     * passes, and returns false otherwise. Because that helper returns true when the package
     * lookup throws, a lookup failure does not block this result.
     */
    public static boolean isSetupFinishedWithPermissions(Activity act) {

        if(hasAllDangerousPermissions(act)) {
            boolean hasAccessibilityService = isAccessibilityServiceEnabled(act);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !hasAccessibilityService && Appls.getTopPackage(act).equals("")) {

                return false;
            }
            if (OverlayCheck.isMissing(act)) {

                return false;
            }
            if ((hasAccessibilityService && !ServiceState.isAccessibilityOn(act))) {
                return false;
            }

            return true;

        }
        return false;
    }

    /**
     * Intersects the manifest's requested permissions with dangerousPermissions and keeps those
     * not yet granted. It requests them through the private requestPermissions so the timestamp is
     * recorded. If nothing is missing, no request is made and onRequestPermissionsResult is not
     * called.
     */
    private void requestMissingPermissions(){
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if(info.requestedPermissions!=null) {
                ArrayList<String> asking = new ArrayList<>();
                for (String p : info.requestedPermissions) {
                    if (dangerousPermissions.contains(p))
                        if (!isPermissionGranted(p, this))
                            asking.add(p);
                }
                if (asking.size() > 0) {
                    // The permissions are passed as one batch, so a single result callback with
                    // request code 1 covers all of them.
                    requestPermissions(asking.toArray(new String[asking.size()]));

                }
            }

         }catch (final Exception e){
             e.printStackTrace();
         }
    }

    /**
     * Advances with nextSlide() when the current slide is gated and its requirement is met. Any
     * failure, including an empty slideList, is ignored.
     */
    private void refreshSlideStates(){
        try {
            updateRequirementStates();
            // The current slide advances only when it has a satisfied value of 0 and is also a key
            // in gatedStates. A missing key in satisfiedStates skips the check instead of unboxing
            // null.
            if (satisfiedStates.containsKey(slideList.get(pager.getCurrentItem()).getActionId())) {
                if (satisfiedStates.get(slideList.get(pager.getCurrentItem()).getActionId()) == 0)
                    if (gatedStates.containsKey(slideList.get(pager.getCurrentItem()).getActionId()))
                        nextSlide();
            }
        }catch (Throwable ignored){}
    }

    // slides whose skip button is hidden while the value is 1
    HashMap<Integer,Integer> requiredStates =new  HashMap<Integer,Integer>();
    // 0 once the requirement of the slide is met
    HashMap<Integer,Integer> satisfiedStates=new  HashMap<Integer,Integer>();
    // slides that are passed automatically once their requirement is met
    HashMap<Integer,Integer> gatedStates    =new  HashMap<Integer,Integer>();
    {
        // Starting values, used until updateRequirementStates overwrites ids 2, 18, 1, 6, 7 and
        // 16. A forward move is blocked only for ids present here with value 1, so at first slides
        // 18, 2, 6, 16, 1 and 7 all block.
        requiredStates.put(18,1);
        requiredStates.put(2,1);
        requiredStates.put(6,1);
        requiredStates.put(16,1);
        requiredStates.put(1,1);
        requiredStates.put(7,1);

        // Ids 0, 2, 5 and 3 start as met (0). Ids 15 and 4 are never recomputed to 0 (4 is set to
        // 1 on each update), so they never count as met.
        satisfiedStates.put(18,1);
        satisfiedStates.put(2,0);
        satisfiedStates.put(7,1);
        satisfiedStates.put(15,1);
        satisfiedStates.put(4,1);
        satisfiedStates.put(6,1);
        satisfiedStates.put(1,1);
        satisfiedStates.put(0,0);
        satisfiedStates.put(16,1);
        satisfiedStates.put(5,0);
        satisfiedStates.put(3,0);
        satisfiedStates.put(14,1);

        // Callers test only whether a key is present and never read its value. That means 15 and
        // 14, stored with 0, are gated just like the entries stored with 1.
        gatedStates.put(18,1);
        gatedStates.put(7,1);
        gatedStates.put(2,1);
        gatedStates.put(16,1);
        gatedStates.put(1,1);
        gatedStates.put(4,1);
        gatedStates.put(15,0);
        gatedStates.put(6,1);
        gatedStates.put(5,1);
        gatedStates.put(14,0);

    }
    /**
     * One static cache shared by every instance. getTypeface and getButtonTypeface both fill it
     * from the same asset on first use.
     */
    public static Typeface customTypeface;
    /**
     * True when ServiceState reports device admin as inactive. It feeds satisfiedStates for id 5,
     * where 1 means not yet met.
     */
    public static boolean isAccessDenied(Context ctx) {
        return      !ServiceState.isAdminActive(ctx);
    }


    /**
     * Returns null unconditionally, so getRecoveryMail never gets an account-based address.
     */
    public static String getRecoveryMailFromAccount(Context context) {
        return null;
    }

    /**
     * Returns the stored recovery mail. When none is stored and getAccount is true, it asks
     * getRecoveryMailFromAccount; since that yields null, it stores an empty string but still
     * returns null for this call.
     */
    public static String getRecoveryMail(Context context,boolean getAccount) {
        String recoveryEmail;
        Prefs prefHelper=new Prefs(context);
        recoveryEmail=prefHelper.getString(R.string.pref_key_recovery_mail);
        if(recoveryEmail==null && getAccount) {

            recoveryEmail=getRecoveryMailFromAccount(context);
            if(recoveryEmail!=null )
                prefHelper.putString(R.string.pref_key_recovery_mail,recoveryEmail.trim()).apply();

            else
                prefHelper.putString(R.string.pref_key_recovery_mail,"").apply();

        }
        return recoveryEmail;
    }

    public static String getRecoveryMailLabel(Context context){

        // recovery_mail1 is used only for a null result. Any non-null result, even an empty one,
        // selects recovery_mail2.
        return context.getString(getRecoveryMail(context,false)==null?R.string.recovery_mail1:R.string.recovery_mail2);
    }

    /**
     * Lazily loads the shared static typeface. Unlike getButtonTypeface(), this does not catch a
     * failure of createFromAsset.
     */
    public static Typeface getTypeface(Context ctx){
        if(customTypeface==null){
            customTypeface = Typeface.createFromAsset(ctx.getAssets(), "f1");
        }
        return customTypeface;

    }

    /**
     * A filter over the manifest's requested permissions: only names listed here are checked or
     * requested. Matching is plain string equality, so the two entries written as literals behave
     * the same as the constants.
     */
    static ArrayList<String> dangerousPermissions;

    static {
        dangerousPermissions = new ArrayList<>();
        dangerousPermissions.add(Manifest.permission.READ_CALENDAR);
        dangerousPermissions.add(Manifest.permission.WRITE_CALENDAR);
        dangerousPermissions.add(Manifest.permission.CAMERA);
        dangerousPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        dangerousPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dangerousPermissions.add(Manifest.permission.READ_CONTACTS);
        dangerousPermissions.add(Manifest.permission.WRITE_CONTACTS);
        dangerousPermissions.add(Manifest.permission.GET_ACCOUNTS);
        dangerousPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        dangerousPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        dangerousPermissions.add(Manifest.permission.RECORD_AUDIO);
        dangerousPermissions.add(Manifest.permission.READ_PHONE_STATE);
        dangerousPermissions.add("android.permission.READ_PHONE_NUMBERS");
        dangerousPermissions.add(Manifest.permission.CALL_PHONE);
        dangerousPermissions.add("android.permission.ANSWER_PHONE_CALLS");
        dangerousPermissions.add(Manifest.permission.READ_CALL_LOG);
        dangerousPermissions.add(Manifest.permission.WRITE_CALL_LOG);
        dangerousPermissions.add(Manifest.permission.ADD_VOICEMAIL);
        dangerousPermissions.add(Manifest.permission.USE_SIP);
        dangerousPermissions.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
        dangerousPermissions.add(Manifest.permission.BODY_SENSORS);
        dangerousPermissions.add(Manifest.permission.SEND_SMS);
        dangerousPermissions.add(Manifest.permission.RECEIVE_SMS);
        dangerousPermissions.add(Manifest.permission.READ_SMS);
        dangerousPermissions.add(Manifest.permission.RECEIVE_WAP_PUSH);
        dangerousPermissions.add(Manifest.permission.RECEIVE_MMS);

    }

    /**
     * Returns false at the first requested permission that is both listed and ungranted. It
     * returns true when nothing is requested, when none of the requested names are listed, or when
     * the package lookup throws. Example: a manifest asking for CAMERA and INTERNET is judged on
     * CAMERA alone.
     */
    public static boolean hasAllDangerousPermissions(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if(info.requestedPermissions!=null) {
                for (String p : info.requestedPermissions) {
                    if (dangerousPermissions.contains(p))
                        if (!isPermissionGranted(p, context))
                            return false;

                }
            }
        }catch (final Exception e){
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Queries for services inside this package that handle the accessibility service interface.
     * The result is true only on API levels strictly above 21 and only with at least one match. It
     * does not check whether the user has turned the service on; that is
     * ServiceState.isAccessibilityOn.
     */
    public static  boolean isAccessibilityServiceEnabled(Context context) {
        Intent check=new Intent(android.accessibilityservice.AccessibilityService.SERVICE_INTERFACE);
        check.setPackage(context.getPackageName());
        PackageManager packageManager = context.getPackageManager();
        boolean a11yEnabled=false;
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP && packageManager.queryIntentServices(check, PackageManager.MATCH_ALL).size() > 0)
            a11yEnabled =true;
        return a11yEnabled;
    }

    /**
     * Returns true unconditionally, so satisfiedStates for id 4 is set to 1 on every update.
     */
    public static boolean canDrawOverlays(Context ctx){
            return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        setFullscreen(true);

        super.onCreate(savedInstanceState);
        boolean stepByStep=false;
        try {
            // A failure reading the extra is printed and leaves stepByStep false.
            stepByStep = getIntent().getBooleanExtra(stepByStepExtra, false);
        }catch (Throwable ignored){ignored.printStackTrace();}
        Prefs prefHelper=new Prefs(intro1.this);

        // The default comes from a boolean resource, so a fresh install starts with whatever that
        // resource holds until finishRunnable stores false.
        this.firstRun=prefHelper.getBoolean(R.string.pref_firsttime, R.bool.pref_firsttime_b);
        String recoveryCode=prefHelper.getString(R.string.pref_key_recovery_code);



        // On a first run, notifications are switched on before any slide is shown.
        if(firstRun)
            prefHelper.put(R.string.pref_key_show_notification, Boolean.TRUE).apply();

        // When Reprint.isHardwarePresent() is false, the fingerprint preference is forced off on
        // every start.
        if(!Reprint.isHardwarePresent())
            prefHelper.put(R.string.pref_key_finger_print, Boolean.FALSE).apply();

        // A recovery code is generated once and kept. getRecoveryCodeMessage applies the same rule
        // lazily in case this store did not take effect.
        if(recoveryCode==null)
            prefHelper.put(R.string.pref_key_recovery_code, Prefs.generateRecoveryCode(this)).apply();



        // CAMERA is the only permission given an explanation. For any other missing permission,
        // getDangerousPermissionsMessage finds no text and falls back to pp30.
        String cameraExplanation="take picture and record video:\n"+ getString(R.string.explain_gif_permission);
        permissionExplanations.put(Manifest.permission.CAMERA,cameraExplanation);





        // Array order sets pager order: ids 0, 1, 7, 18, 2, 15, 3. The first slide's text comes
        // from three cases: with stepByStep it is startstepstep1; otherwise a first run shows
        // startstepstep2 in quotes, a blank line, then startstepstep3; any other launch shows
        // startstepstep4.
        slides=new ActionSlide[]{
                new ActionSlide.Builder()
                        .title(AppName.get(this,true))
                        .image(R.mipmap.ic_launcher)
                        .background(R.color.blue)
                        .backgroundDark(R.color.orange)
                        .description(
                                (stepByStep?getString(R.string.startstepstep1)
                                        :(firstRun?("'"+getString(R.string.startstepstep2)+"'\n\n" + getString(R.string.startstepstep3))
                                        :getString(R.string.startstepstep4))


                                )).buttonLabelRes(R.string.start).actionId(0).actionListener(this).build(),

                new ActionSlide.Builder().titleRes(R.string.drawonapppermission).image(R.drawable.baseline_alow_permission_2_24).actionId(1).background(R.color.brown)
                        .backgroundDark(R.color.lightdark).description(getString(R.string.pp1)+" "+AppName.get(this,false)+" "+
                                getString(R.string.pp2)+" "+
                                getString(R.string.pp3)

                        ).
                        buttonLabelRes(R.string.pp4).actionListener(this).
                        build(),

                new ActionSlide.Builder().titleRes(R.string.pp5).image(R.drawable.baseline_pass_key_24).actionId(7).background(R.color.turquoise).backgroundDark(R.color.pink).description(getLockLabel()).buttonLabel(getChooseOrChangeLabel()).actionListener(this).build(),

                new ActionSlide.Builder().titleRes(R.string.pp6).image(R.drawable.baseline_alow_permission_3_24).actionId(18).background(R.color.blueb).backgroundDark(R.color.flat_turquoise).descriptionRes(R.string.pp7).

                        buttonLabelRes(R.string.pp8).actionListener(this).build(),

                new ActionSlide.Builder().titleRes(R.string.pp9).image(R.drawable.baseline_alow_permission_3_24).actionId(2).background(R.color.blueb).backgroundDark(R.color.flat_turquoise).descriptionRes(R.string.pp10).description(
                        getString(R.string.p11)+" "+AppName.get(this,false)+" "+
                                getString(R.string.p12)+" "+
                                getString(R.string.p13)

                ).buttonLabelRes(R.string.p14).actionListener(this).build(),

                new ActionSlide.Builder().titleRes(R.string.p16).image(R.drawable.huawei).actionId(15).background(R.color.flat_red).backgroundDark(R.color.dark_blue)
                        .descriptionRes(R.string.p17).buttonLabelRes(R.string.p18).actionListener(this).build(),
                new ActionSlide.Builder().titleRes(R.string.p21end).image(R.drawable.checked).actionId(3).background(R.color.white).backgroundDark(R.color.orange)
                        .descriptionRes(R.string.p22).buttonLabelRes(R.string.p23enter).actionListener(this).build()

        };


        // Set before the slides are added, so a fresh activity already blocks the usage-access
        // slide when the top-package lookup returns empty.
        requiredStates.put(2,(Appls.getTopPackage(getApplicationContext()).equals("")?1:0));

        // Pager positions index slideList, not slides, so slideList.add and addSlide must stay
        // paired and in the same order. A skipped slide shifts every later position down by one.
        for(final ActionSlide s:slides){
                // Ids 16, 17 and 4 are not in the array above, so those tests never match here. Id
                // 4 would be dropped unconditionally.
                if (s.getActionId() == 16 && hasAllDangerousPermissions(this))
                    continue;
                if (s.getActionId() == 17 && !Reprint.isHardwarePresent())
                    continue;
                // Together with the id-2 test below, at most one of slides 18 and 2 is kept. On
                // API 21, slide 18 is dropped and slide 2 is kept. Below 21 both are dropped.
                // Above 21, a declared accessibility service keeps 18 and drops 2.
                if (s.getActionId() == 18 && !isAccessibilityServiceEnabled(this))
                   continue;
                // The overlay-permission slide appears only on API 23 and up.
                if (s.getActionId() == 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                   continue;
                if (s.getActionId() == 4)
                   continue;
                if (s.getActionId() == 2 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                        isAccessibilityServiceEnabled(this)))
                   continue;
                if (s.getActionId() == 6 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                   continue;
                // The protected-apps slide appears only when ProtectedApps.isNeeded reports the
                // device needs it.
                if (s.getActionId() == 15 && !ProtectedApps.isNeeded(this))
                   continue;
                // On a repeat launch without the step-by-step extra, id 7 is the only slide in the
                // array that this removes, so the lock-setup step is skipped.
                if (!stepByStep && !firstRun && (
                           s.getActionId() == 11
                        || s.getActionId() == 7
                        || s.getActionId() == 9
                        || s.getActionId() == 12
                        || s.getActionId() == 13
                        || s.getActionId() == 8
                        || s.getActionId() == 14
                        || s.getActionId() == 17
                        || s.getActionId() == 10
                        ))
                   continue;
                // Both calls sit in the same loop iteration, which keeps slideList index i
                // matching pager page i.
                slideList.add(s);
                addSlide(s);


        }
        setButtonBackVisible(false);

        setButtonNextVisible(true);
        setButtonNextFunction(2);
        setPositionVisible(false);
        // Backward moves are never blocked. Forward moves depend only on the current slide's
        // requiredStates value.
        setNavigationPolicy(new NavigationPolicy() {
            @Override
            public boolean canGoBackward(int position) {
                return true;
            }

            @Override
            public boolean canGoForward(int position) {
               // The position argument is ignored, and the current pager item is read instead.
               // Example: on slide 7 with no password or pattern stored, requiredStates holds 1
               // for 7, so this returns false and the blocked listener below shows the dosetting
               // toast.
               if(requiredStates.containsKey(slideList.get(pager.getCurrentItem()).getActionId())) {
                   if (requiredStates.get(slideList.get(pager.getCurrentItem()).getActionId()) == 1)
                       return false;
               }
                return true;
            }
        });
         addOnNavigationBlockedListener(
                new OnNavigationBlockedListener() {

                    @Override
                    public void onNavigationBlocked(int position, int leftOrRight) {
                        // Only a blocked move reported with value 1 shows the toast; other values
                        // are ignored.
                        if(leftOrRight==1)
                            Toast.makeText(intro1.this,R.string.dosetting,Toast.LENGTH_SHORT).show();

                    }
                }
        );

        addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int position) {

                    }

                    @Override
                    public void onPageSelected(int pos) {
                        // Selecting the final slide, even by swiping, starts the finish sequence
                        // without a button press, and skips the auto-advance logic below.
                        if(slideList.get(pos).getActionId() == 3){
                            startDelayedFinish();
                            return;
                        }
                        // old starts at -1, so the first selection always compares as a forward
                        // move.
                        long old=lastPosition;
                        lastPosition=pos;
                        System.out.println("pos:"+pos+":"+old);

                        try {
                            updateRequirementStates();
                            if(satisfiedStates.containsKey(slideList.get(pager.getCurrentItem()).getActionId())) {
                                if (satisfiedStates.get(slideList.get(pager.getCurrentItem()).getActionId()) == 0)
                                    if(gatedStates.containsKey(slideList.get(pager.getCurrentItem()).getActionId())) {
                                        // A forward move, or the first selection (old is -1),
                                        // calls nextSlide(). A backward move calls
                                        // previousSlide(). This happens only when the current
                                        // slide is gated and its requirement is already met.
                                        if(pos-old>=0)
                                            nextSlide();
                                        else
                                            previousSlide();


                                    }
                            }
                        }catch (Throwable ignored){}



                     }
                }
        );

    }

    /**
     * Below API 23 this returns true, because permissions are granted at install time. On API 23
     * and up, an app targeting 23 or higher uses the runtime check. An app targeting lower goes
     * through PermissionChecker, which can also report a denial made through app ops. If the
     * package lookup fails, the target falls back to 18 and the PermissionChecker branch is used.
     */
    public static boolean isPermissionGranted(String permission,Context context) {
        int targetSdkVersion=18;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(permission)
                        == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (androidx.core.content.PermissionChecker
                        .checkSelfPermission(context,
                                permission)
                        == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return true;
        }
    }


    /**
     * Turns fingerprint on only when Reprint.isHardwarePresent() is true. It never turns it off.
     */
    private void enableFingerprintIfAvailable(){
        try {
            if (Reprint.isHardwarePresent()) {
                Prefs prefHelper = new Prefs(this);
                prefHelper.put(R.string.pref_key_finger_print,
                        Boolean.TRUE).
                        apply();
            }
        }catch (Throwable ignored){

        }

    }

    /**
     * Holds the stored password, or the pattern if no password is stored, and null when neither
     * exists. It is reloaded at the start of updateSlideLabels and drives the lock labels and
     * requiredStates for id 7.
     */
    String secretLock=null;
    /**
     * The pager position seen in the last onPageSelected call. It is used only to tell forward
     * moves from backward ones.
     */
    int lastPosition=-1;
    /**
     * With -1, every slide is relabelled; otherwise only slides whose current id equals slideNo.
     * Slides whose page is still null are skipped, because their view does not exist yet. The bar
     * is refreshed at the end so button labels that changed take effect.
     */
    private void updateSlideLabels(int slideNo){
        Prefs prefHelper=new Prefs(this);

        secretLock=prefHelper.getStringOrDefault(R.string.pref_key_password,null);
        if(secretLock==null)
            secretLock=prefHelper.getStringOrDefault(R.string.pref_key_pattern,null);
        for(ActionSlide s:slideList){
            if(s.page==null)
                continue;
            if(slideNo!=-1 && slideNo!=s.getActionId())
                continue;
            switch (s.getActionId()){
                // Both the description and the button label come from hard-coded text. The choice
                // depends on whether a fingerprint is enrolled and, if so, on the stored
                // fingerprint flag.
                case 17:
                    s.page.setDescription(((Reprint.hasFingerprintRegistered()?("\u0627\u0632 \u0622\u0646\u062c\u0627\u06cc\u06cc \u06a9\u0647 \u062f\u0633\u062a\u06af\u0627\u0647 \u0634\u0645\u0627 \u0642\u0627\u062f\u0631 \u0628\u0647 \u062a\u0634\u062e\u06cc\u0635 \u0627\u062b\u0631 \u0627\u0646\u06af\u0634\u062a \u0645\u06cc \u0628\u0627\u0634\u062f\u060c\u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0642\u0641\u0644 \u0628\u0631\u0646\u0627\u0645\u0647 \u0647\u0627 \u0631\u0627 \u0628\u0627 \u0627\u062b\u0631 \u0627\u0646\u06af\u0634\u062a \u0628\u0627\u0632 \u06a9\u0646\u06cc\u062f")
                            +(prefHelper.getBoolean(R.string.pref_key_finger_print, R.bool.pref_def_finger_print)?"\n\u0627\u06cc\u0646 \u0642\u0627\u0628\u0644\u06cc\u062a \u0641\u0639\u0627\u0644 \u0645\u06cc \u0628\u0627\u0634\u062f":"\n\u0627\u06cc\u0646 \u0642\u0627\u0628\u0644\u06cc\u062a \u063a\u06cc\u0631 \u0641\u0639\u0627\u0644 \u0645\u06cc \u0628\u0627\u0634\u062f")
                            :("\u0627\u0632 \u0622\u0646\u062c\u0627\u06cc\u06cc \u06a9\u0647 \u062f\u0633\u062a\u06af\u0627\u0647 \u0634\u0645\u0627 \u0642\u0627\u062f\u0631 \u0628\u0647 \u062a\u0634\u062e\u06cc\u0635 \u0627\u062b\u0631 \u0627\u0646\u06af\u0634\u062a \u0645\u06cc \u0628\u0627\u0634\u062f\u060c\u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0642\u0641\u0644 \u0628\u0631\u0646\u0627\u0645\u0647 \u0647\u0627 \u0631\u0627 \u0628\u0627 \u0627\u062b\u0631 \u0627\u0646\u06af\u0634\u062a \u0628\u0627\u0632 \u06a9\u0646\u06cc\u062f\u060c\u0627\u0645\u0627 \u0642\u0628\u0644 \u0627\u0632 \u0647\u0631 \u0686\u06cc\u0632 \u0628\u0627\u06cc\u062f \u0627\u062b\u0631 \u0627\u0646\u06af\u0634\u062a \u062a\u0639\u0631\u06cc\u0641 \u06a9\u0631\u062f\u0647 \u0628\u0627\u0634\u06cc\u062f"))

                            )
                    );
                    s.setButtonLabel((Reprint.hasFingerprintRegistered()?(prefHelper.getBoolean(R.string.pref_key_finger_print, R.bool.pref_def_finger_print)?"\u063a\u06cc\u0631 \u0641\u0639\u0627\u0644 \u06a9\u0631\u062f\u0646":"\u0641\u0639\u0627\u0644 \u06a9\u0631\u062f\u0646"):"\u062a\u0646\u0638\u06cc\u0645 \u0627\u062b\u0631 \u0627\u0646\u06af\u0634\u062a"));

                    break;
                case 8:
                case 13:
                    // Each pass reads the alarm flag again, so the text and the button label
                    // always follow the current stored value rather than the last button pressed.
                    boolean alarm=prefHelper.getBoolean(R.string.pref_key_alarm_key, R.bool.pref_def_alarm);

                    s.page.setDescription("\u0628\u0631\u0646\u0627\u0645\u0647 \u0642\u0627\u062f\u0631 \u0627\u0633\u062a \u0632\u0645\u0627\u0646\u06cc \u06a9\u0647 \u0641\u0631\u062f\u06cc \u06a9\u0647 \u0642\u0635\u062f \u062f\u0633\u062a\u0631\u0633\u06cc \u063a\u06cc\u0631 \u0645\u062c\u0627\u0632 \u0628\u0647 \u0628\u0631\u0646\u0627\u0645\u0647 \u0647\u0627\u06cc \u0634\u0645\u0627 \u0631\u0627 \u062f\u0627\u0631\u062f \u0622\u0698\u06cc\u0631 \u0628\u06a9\u0634\u062f\u060c"+(alarm?"\u0627\u06cc\u0646 \u0642\u0627\u0628\u0644\u06cc\u062a \u0641\u0639\u0627\u0644 \u0627\u0633\u062a\u060c\u062f\u0648\u0633\u062a \u062f\u0627\u0631\u06cc\u062f \u0622\u0646 \u0631\u0627 \u063a\u06cc\u0631 \u0641\u0639\u0627\u0644 \u06a9\u0646\u06cc\u062f\u061f":"\u0622\u06cc\u0627 \u062f\u0648\u0633\u062a \u062f\u0627\u0631\u06cc\u062f \u0627\u06cc\u0646 \u0642\u0627\u0628\u0644\u06cc\u062a \u0641\u0639\u0627\u0644 \u0634\u0648\u062f\u061f"));
                    s.setButtonLabel(alarm?"\u063a\u06cc\u0631 \u0641\u0639\u0627\u0644 \u0634\u0648\u062f":"\u0641\u0639\u0627\u0644 \u0634\u0648\u062f");
                    // Cases 8/13 and 9/12 act as toggles. The slide's action id is switched to
                    // match the stored flag, so the next press sends the opposite id to
                    // onSlideAction(). For example, with alarm on the id becomes 13,
                    // onSlideAction(13) stores false, and relabelling then turns it back into 8.
                    s.setActionId(alarm?13:8);

                    break;
                // secretLock was reloaded just above, so a lock set through the dialog changes
                // this slide's text from lock1 to lock2 and its button from choose to change.
                case 7:
                    s.page.setDescription(getLockLabel());

                    s.setButtonLabel(getChooseOrChangeLabel());
                    break;
                case 9:
                case 12:
                    // Follows the same toggle pattern as the alarm case: 12 while the picture flag
                    // is on, 9 while it is off.
                    boolean takePic=prefHelper.getBoolean(R.string.pref_key_takepic, R.bool.pref_def_take_pic);
                    s.page.setDescription(takePic?"\u0628\u0631\u0646\u0627\u0645\u0647 \u0642\u0627\u062f\u0631 \u0627\u0633\u062a \u0627\u0632 \u0627\u0641\u0631\u0627\u062f\u06cc \u06a9\u0647 \u0642\u0635\u062f \u062f\u0633\u062a\u0631\u0633\u06cc \u063a\u06cc\u0631 \u0645\u062c\u0627\u0632 \u0628\u0647 \u0628\u0631\u0646\u0627\u0645\u0647 \u0647\u0627\u06cc \u0634\u0645\u0627 \u0631\u0627 \u062f\u0627\u0631\u0646\u062f \u0639\u06a9\u0633 \u0628\u06af\u06cc\u0631\u062f\u060c\u0627\u06cc\u0646 \u0642\u0627\u0628\u0644\u06cc\u062a \u0641\u0639\u0627\u0644 \u0627\u0633\u062a\u060c\u062f\u0648\u0633\u062a \u062f\u0627\u0631\u06cc\u062f \u0622\u0646 \u0631\u0627 \u063a\u06cc\u0631 \u0641\u0639\u0627\u0644 \u06a9\u0646\u06cc\u062f\u061f"
                            :"\u0628\u0631\u0646\u0627\u0645\u0647 \u0642\u0627\u062f\u0631 \u0627\u0633\u062a \u0627\u0632 \u0627\u0641\u0631\u0627\u062f\u06cc \u06a9\u0647 \u0642\u0635\u062f \u062f\u0633\u062a\u0631\u0633\u06cc \u063a\u06cc\u0631 \u0645\u062c\u0627\u0632 \u0628\u0647 \u0628\u0631\u0646\u0627\u0645\u0647 \u0647\u0627\u06cc \u0634\u0645\u0627 \u0631\u0627 \u062f\u0627\u0631\u0646\u062f \u0639\u06a9\u0633 \u0628\u06af\u06cc\u0631\u062f\u060c\u0622\u06cc\u0627 \u062f\u0648\u0633\u062a \u062f\u0627\u0631\u06cc\u062f \u0627\u06cc\u0646 \u0642\u0627\u0628\u0644\u06cc\u062a \u0641\u0639\u0627\u0644 \u0634\u0648\u062f\u061f");
                    s.setButtonLabel(takePic?"\u063a\u06cc\u0631 \u0641\u0639\u0627\u0644 \u0634\u0648\u062f":"\u0641\u0639\u0627\u0644 \u0634\u0648\u062f");
                    s.setActionId(takePic?12:9);


                    break;
                case 10:
                    // getRecoveryCodeMessage creates and stores a code if none exists, so this
                    // label never shows a missing code.
                    s.page.setDescription(getRecoveryCodeMessage());
                    break;
                case 11:
                    s.page.setDescription(getRecoveryMailLabel(this));
                    break;

            }
        }

        updateBar();
    }



    /**
     * Labels are refreshed first so that secretLock is current before requiredStates for id 7 is
     * computed from it. Each check has its own try block, so one failing check leaves only that
     * id's earlier values in place. The maps are finished before lockSwipeIfNeeded runs.
     */
    public void updateRequirementStates(){
        try {
            updateSlideLabels(-1);

        }catch (Throwable ignored){}
        try {
            // Example: an empty top-package result stores 1 in both maps, which blocks slide 2 and
            // prevents auto-advance. A non-empty result stores 0, which unblocks it, and since 2
            // is gated the slide then advances by itself.
            satisfiedStates.put(2,(Appls.getTopPackage(getApplicationContext()).equals("")?1:0));

            requiredStates.put(2,satisfiedStates.get(2));
        }catch (Throwable t){
            t.printStackTrace();
        }
        try {
            // 0 once ServiceState reports accessibility on. This both unblocks and auto-advances
            // the gated slide 18.
            satisfiedStates.put(18,(ServiceState.isAccessibilityOn(this)?0:1));

            requiredStates.put(18,satisfiedStates.get(18));
        }catch (Throwable t){
            t.printStackTrace();
        }

        try {
            // 1 while OverlayCheck.isMissing is true. The overlay slide stays blocked until the
            // permission is granted on the settings screen opened with request code 123.
            satisfiedStates.put(1, OverlayCheck.isMissing(this) ?1:0);
            requiredStates.put(1,satisfiedStates.get(1));
        }catch (Throwable t){
            t.printStackTrace();
        }
        try {
            satisfiedStates.put(4,(canDrawOverlays(this) ?1:0));
        }catch (Throwable t){
            t.printStackTrace();
        }
        try {
            // 1 while device admin is inactive. Only satisfiedStates is updated, because id 5 has
            // no requiredStates entry and so never blocks forward moves.
            satisfiedStates.put(5,isAccessDenied(this)?1:0);
        }catch (Throwable t){
            t.printStackTrace();
        }

        try {
            // 1 only when accessibility is on and the overlay is still missing; any other
            // combination stores 0 in both maps.
            satisfiedStates.put(6, (ServiceState.isAccessibilityOn(this) && OverlayCheck.isMissing(this) ?1:0));
            requiredStates.put(6,satisfiedStates.get(6));
        }catch (Throwable t){
            t.printStackTrace();
        }
        try {

            // Only requiredStates is updated here. satisfiedStates for 7 keeps its starting value
            // of 1, so slide 7 does not auto-advance by gating; the lock-changed listener set in
            // onSlideAction moves it on instead.
            requiredStates.put(7, (secretLock == null ? 1 : 0));


        }catch (Throwable t){
            t.printStackTrace();
        }
        try {

            // Both maps get the same value: 0 when nothing listed is missing, which unblocks and
            // auto-advances gated slide 16.
            boolean permissionsGranted=hasAllDangerousPermissions(this);
            satisfiedStates.put(16, (permissionsGranted?0:1));

            requiredStates.put(16,(permissionsGranted?0:1));
        }catch (Throwable t){
            t.printStackTrace();
        }
        try{
        Prefs prefHelper=new Prefs(this);
        // An enabled alarm stores 1 (not met) and a disabled one stores 0. Failures here are
        // dropped without printing.
        boolean alarm=prefHelper.getBoolean(R.string.pref_key_alarm_key, R.bool.pref_def_alarm);
        satisfiedStates.put(14, (alarm?1:0));
        }catch (Throwable t){
        }
        // Runs after the maps are updated, so the pager's swipe lock reflects the new navigation
        // state.
        lockSwipeIfNeeded();
    }

    /**
     * Dispatches on the slide's current id, which for the toggle slides is rewritten by
     * updateSlideLabels. Steps that leave the activity are re-checked later in onResume. Dialog
     * steps refresh labels and advance from their own button callbacks.
     */
    @Override
    public void onSlideAction(View v, int slideNo){
        final Prefs prefHelper=new Prefs(this);
        Intent i;
        switch (slideNo) {
            case 0:
                nextSlide();
                break;
            case 1:
                // The result is not read directly; returning from the settings screen triggers
                // onResume, which re-checks the overlay state.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 123);
                break;
            case 2:
                i = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                startActivity(i);
                break;
            case 3:
                startDelayedFinish();
                break;
            case 4:
                requestIgnoreBatteryOptimization(this);
                break;
            case 5:
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // The message string takes the app name three times as format arguments.
                    builder.setMessage(String.format(getString(R.string.dl_device_admin_message), getString(R.string.app_name), getString(R.string.app_name), getString(R.string.app_name)));
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // Request code 1 here goes to onActivityResult, not
                                // onRequestPermissionsResult, so it does not reach the permission
                                // branch that also uses 1.
                                ComponentName mAdminName = new ComponentName(intro1.this, MyAdmin.class);
                                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminName);
                                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, intro1.this.getString(R.string.dl_device_admin_exta));
                                intro1.this.startActivityForResult(intent, 1);
                            } catch (Exception e) {
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Choosing later leaves admin inactive and just moves to the next
                            // slide.
                            nextSlide();
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } catch (Exception e) {

                }
                break;
            case 6:
                i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivity(i);
                break;
            case 7:
                // The dialog is shown first, then a listener is registered with LockService. When
                // a lock change is reported, the listener recomputes the maps, which clears the
                // block on 7, and advances.
                LockSetupDialog.create(this).show();
                LockService.setOnLockChangedListener(new LockService.OnLockChangedListener(){
                    @Override
                    public void onLockChanged(String msg) {
                        updateRequirementStates();
                        nextSlide();


                    }
                });
                break;
            case 8:
                // Cases 8, 9, 12 and 13 only store a flag. The updateSlideLabels call at the end
                // then swaps the slide's id and label to the opposite action.
                prefHelper.put(R.string.pref_key_alarm_key, Boolean.TRUE).apply();
                break;
            case 9:
                prefHelper.put(R.string.pref_key_takepic, Boolean.TRUE).apply();
                break;
            case 10:
                String oldCode =prefHelper.getString(R.string.pref_key_recovery_code);


                // The field is prefilled with the stored code and uses phone-style input. OK
                // stores the text exactly as typed, without the trim applied to the mail, relabels
                // slide 10 and advances. Cancel leaves the stored code unchanged.
                AlertDialog.Builder codeBuilder = new AlertDialog.Builder(this);
                codeBuilder.setTitle("\u0644\u0637\u0641\u0627 \u06a9\u062f \u062c\u062f\u06cc\u062f \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                final EditText codeInput = new EditText(this);
                codeInput.setText(oldCode);
                codeInput.setInputType(InputType.TYPE_CLASS_PHONE);

                codeBuilder.setView(codeInput);
                codeBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String output = codeInput.getText().toString();


                        prefHelper.put(R.string.pref_key_recovery_code,output).apply();
                        updateSlideLabels(10);
                        nextSlide();
                    }
                });
                codeBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                codeBuilder.show();
                break;
            case 11:
                // Fingerprint is switched on, if hardware exists, before the mail dialog opens.
                enableFingerprintIfAvailable();

                final String old =prefHelper.getString(R.string.pref_key_recovery_mail);

                AlertDialog.Builder mailBuilder = new AlertDialog.Builder(this);
                mailBuilder.setTitle(R.string.dl_email_title);
                mailBuilder.setIcon(R.drawable.baseline_mark_email_read_24);
                final EditText edittext = new EditText(this);
                edittext.setText(old);
                edittext.setHint(R.string.dl_email_hint);
                edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                mailBuilder.setView(edittext);
                // The positive button reads edit when a mail is already stored, and upper_ok
                // otherwise. The entered text is trimmed before it is stored.
                mailBuilder.setPositiveButton(old!=null?R.string.edit:R.string.upper_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String output = edittext.getText().toString();
                        prefHelper.put(R.string.pref_key_recovery_mail,output.trim()).apply();
                        updateSlideLabels(11);
                        nextSlide();
                    }
                });
                mailBuilder.show();
               break;
            case 12:
                prefHelper.put(R.string.pref_key_takepic, Boolean.FALSE).apply();
                break;
            case 13:
                 prefHelper.put(R.string.pref_key_alarm_key, Boolean.FALSE).apply();
                break;
            case 14:
                // The attempt count is kept as a string, defaulting to "4" when unset. Input is
                // limited to numeric entry, and saving shows a toast without advancing the slide.
                String oldAttempts =prefHelper.getStringOrDefault(R.string.pref_key_launch_alarm,"4");


                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("\u0644\u0637\u0641\u0627 \u062a\u0639\u062f\u0627\u062f \u0645\u062c\u0627\u0632 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                final EditText input = new EditText(this);
                input.setText(oldAttempts);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);

                builder.setView(input);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String attempnos = input.getText().toString();


                        prefHelper.put(R.string.pref_key_launch_alarm,attempnos).apply();
                        updateSlideLabels(14);
                        Toast.makeText(intro1.this, "\u0627\u0646\u062c\u0627\u0645 \u0634\u062f", Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
                break;
            case 15:
                // First-run is marked false before the vendor protected-apps screen opens, so a
                // later launch already counts as a repeat run.
                prefHelper.put(R.string.pref_firsttime, Boolean.FALSE).apply();
                ProtectedApps.open(this);
                break;
            case 16:
                // The result arrives in onRequestPermissionsResult, which decides between the
                // rationale, the settings dialog and a state refresh.
                requestMissingPermissions();
                break;
            case 17:
                toggleFingerprint();
                break;
            case 18:

                // Fingerprint is enabled, if hardware exists, before the user is sent to turn on
                // the accessibility service.
                enableFingerprintIfAvailable();
                i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivity(i);
                break;
        }
        // Relabels only slides whose current id equals the pressed one. After a toggle this is the
        // slide that was just pressed, so its id flips back.
        updateSlideLabels(slideNo);
    }

    /**
     * In onCreate, secretLock has not been loaded yet and is still null, so slide 7 starts with
     * choose and lock1 until the first updateSlideLabels call.
     */
    private String getChooseOrChangeLabel(){
        return     getString(secretLock==null?R.string.choose:R.string.change);
    }
    private String getLockLabel(){
        return     getString(secretLock==null?R.string.lock1:R.string.lock2);
    }

    /**
     * Generates and stores a code if none exists, then places it inside a fixed message.
     */
    private String getRecoveryCodeMessage(){
        Prefs prefHelper=new Prefs(this);
        String recoveryCode=prefHelper.getString(R.string.pref_key_recovery_code);
        if(recoveryCode==null){
            recoveryCode=Prefs.generateRecoveryCode(this);
            prefHelper.put(R.string.pref_key_recovery_code,recoveryCode).apply();
        }
        return "\u0634\u0645\u0627\u0631\u0647 \u0627\u06cc \u0628\u0631\u0627\u06cc \u0632\u0645\u0627\u0646 \u0641\u0631\u0627\u0645\u0648\u0634\u06cc \u067e\u0633\u0648\u0631\u062f \u0628\u0631\u0627\u06cc\u062a\u0627\u0646 \u062f\u0631 \u0646\u0638\u0631 \u06af\u0631\u0641\u062a\u0647 \u0627\u06cc\u0645:\n"+recoveryCode+"   \ud83d\udcde\n\u0634\u0645\u0627 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0627\u06cc\u0646 \u0634\u0645\u0627\u0631\u0647 \u0631\u0627 \u0627\u0632 \u0637\u0631\u06cc\u0642 \u06af\u0648\u0634\u06cc \u062e\u0648\u062f \u0634\u0645\u0627\u0631\u0647 \u06af\u06cc\u0631\u06cc \u06a9\u0646\u06cc\u062f \u062a\u0627 \u0645\u0646\u0648\u06cc \u062a\u063a\u06cc\u06cc\u0631 \u0631\u0645\u0632 \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u0628\u0627\u0632 \u0634\u0648\u062f\u060c\u0627\u06af\u0631 \u0645\u06cc \u062e\u0648\u0627\u0647\u06cc\u062f \u0627\u06cc\u0646 \u0634\u0645\u0627\u0631\u0647 \u0631\u0627 \u062a\u063a\u06cc\u06cc\u0631 \u062f\u0647\u06cc\u062f \u062f\u06a9\u0645\u0647 \u06cc \u0632\u06cc\u0631 \u0631\u0627 \u0628\u0632\u0646\u06cc\u062f\u060c \u062f\u0631 \u063a\u06cc\u0631 \u0627\u06cc\u0646\u0635\u0648\u0631\u062a \u0634\u0645\u0627\u0631\u0647 \u0631\u0627 \u06cc\u0627\u062f\u062f\u0627\u0634\u062a \u06a9\u0646\u06cc\u062f \u06a9\u0647 \u0628\u062a\u0648\u0627\u0646\u06cc\u062f \u062f\u0631 \u0645\u0648\u0627\u0642\u0639 \u0636\u0631\u0648\u0631\u06cc \u0627\u0632 \u0622\u0646 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u06a9\u0646\u06cc\u062f";
    }



    /**
     * Lists the explanation of each missing permission that has one, each followed by a separator
     * line. It returns pp30 when the missing permissions have no explanations, pp31 when nothing
     * is missing or nothing is requested, and pp32 when the lookup throws. Example: with CAMERA
     * and READ_SMS missing, only the camera text appears.
     */
    public String getDangerousPermissionsMessage(){
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_PERMISSIONS);

            if(info.requestedPermissions!=null) {

                ArrayList<String> asking = new ArrayList<>();
                for (String p : info.requestedPermissions) {

                    if (dangerousPermissions.contains(p))
                        if (!isPermissionGranted(p, this))
                            asking.add(p);
                }
                if(asking.size()>0) {


                    String ret = "";
                    for (String p : asking)
                        if (permissionExplanations.containsKey(p))
                            ret = ret + permissionExplanations.get(p) + "\n-------------\n";
                    if (ret.equals(""))
                        return getString(R.string.pp30);
                    else
                        return ret;
                }
            }
            return getString(R.string.pp31);
        }catch (final Exception e){
            e.printStackTrace();
        }
        return getString(R.string.pp32);
    }

    /**
     * Provides the library's button font from the shared cache and the same asset as getTypeface.
     * A failed load is only printed, so the result can be null.
     */
    @Override
    public Typeface getButtonTypeface() {
        if(customTypeface==null)
       try {
                customTypeface = Typeface.createFromAsset(getAssets(), "f1");
        }catch (Throwable e){
            e.printStackTrace();
        }
        return customTypeface;
    }


    /**
     * Set once and never reset, so a finish triggered by both the id-3 button and selecting the
     * id-3 page starts only one thread.
     */
    boolean delayStarted=false;
    /**
     * Stamped in requestPermissions and compared in onRequestPermissionsResult to measure how long
     * the answer took.
     */
    long permissionRequestTime=0;


    /**
     * Incremented on every result for request code 1, whether granted or not. Reset to 0 when the
     * settings dialog is shown.
     */
    int permissionDenials=0;
    /**
     * A background thread waits 600 ms, then posts finishRunnable to the main looper. Any copy
     * already queued on that looper is removed first, so at most one is pending from this call.
     */
    private void startDelayedFinish(){
        if(delayStarted)
            return;
        delayStarted=true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                firstRun=false;
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {

                }
                Handler h=new Handler(Looper.getMainLooper());
                h.removeCallbacks(finishRunnable);

                // retry until the main looper accepts the runnable
                while(true)
                    if(h.post(finishRunnable))
                        break;
            }
        }).start();
    }

    /**
     * Runs on the main thread. It enables fingerprint where hardware exists, persists first-run as
     * false, then opens MainActivity and closes this screen. Later launches without the
     * step-by-step extra therefore skip the lock slide.
     */
    Runnable finishRunnable=new Runnable() {
        @Override
        public void run() {
            enableFingerprintIfAvailable();
            Prefs prefHelper = new Prefs(intro1.this);
            prefHelper.put(R.string.pref_firsttime, Boolean.FALSE).apply();
            startActivity(new Intent(intro1.this, MainActivity.class));
            finish();
              }
    };
    /**
     * Maps a permission name to the text shown for it when it is missing. It is filled in
     * onCreate, currently for CAMERA only.
     */
    HashMap<String,String> permissionExplanations=new HashMap<>();

    /**
     * Uses request code 1, which is the only code handled in onRequestPermissionsResult, and
     * records the start time for the quick-answer check there.
     */
    private void requestPermissions(String[] permissions) {
        permissionRequestTime=System.currentTimeMillis();
        ActivityCompat.requestPermissions(this,permissions, 1);
    }

    /**
     * Its message comes from getDangerousPermissionsMessage, and the only button requests the
     * missing permissions again. The dialog can be dismissed only by that button or by the system.
     */
    public void showPermissionDeniedDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getDangerousPermissionsMessage());
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try{
                    requestMissingPermissions();
                }catch (Exception ignored){
                }

            }
        });

        builder.show();

    }
    /**
     * OK asks again directly. The pp28 button opens the denied dialog, whose only action is also
     * to ask again, so both paths return to the permission request.
     */
    public void showPermissionRationale(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dl_why_permission29);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try{
                    requestMissingPermissions();
                }catch (Exception ignored){
                }
            }
        });
        builder.setNegativeButton(R.string.pp28, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try{
                    dialog.dismiss();
                    showPermissionDeniedDialog();
                }catch (Exception ignored){
                }
            }
        });

        builder.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            // Example: when the system answers without showing its dialog, the reply arrives in
            // under 1000 ms and the settings dialog opens. It opens the same way after more than
            // 20 results for this code, and either case resets the counter.
            case 1: {
                permissionDenials++;
                long permissionSeconds=System.currentTimeMillis()-permissionRequestTime;
                // an answer within a second means the system dialog was not shown
                if(permissionSeconds<1000 || permissionDenials>20) {
                    permissionDenials=0;
                    showSettingsDialog();
                }
                else {
                    // Any denied entry leads to the rationale dialog. When all are granted,
                    // refreshSlideStates can auto-advance gated slide 16.
                    ArrayList<String> asking = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            asking.add(permissions[i]);
                        }
                    }

                    if (asking.size() > 0) {
                        showPermissionRationale();


                    } else
                        refreshSlideStates();
                }
                break;
            }

        }
    }

    @Override
    protected void onResume(){

        super.onResume();


        // Returning from the system settings screens opened by onSlideAction() lands here. This
        // re-checks the requirements and can advance a gated slide that is now met.
        refreshSlideStates();




    }
    /**
     * Uses a custom layout with no title. Its button opens this app's details page in the system
     * settings as a new task and closes the dialog; returning then triggers the re-check in
     * onResume.
     */
    public void showSettingsDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.setting_dialog);
        Button btn = dialog.findViewById(R.id.settting);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
