/*
 * Resolves the app's launch intent to an activity class, builds it under Robolectric, then prints
 * the texts of the page the pager shows and of the next button, read through IntroActivity's
 * public pager and next fields.
 */
package c.lo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app's launcher activity under Robolectric and prints what its screen shows. Not a
 * test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage gives null when no activity is declared as launcher, and this
        // line then throws a NullPointerException.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the lifecycle through resume, so onCreate has built pager and next; the
        // cast fails unless the launcher activity extends IntroActivity.
        IntroActivity screen = (IntroActivity) Robolectric.buildActivity(cls, launch).setup().get();
        ViewGroup pager = screen.pager;
        System.out.println("== " + cls.getName() + ", slide " + (screen.pager.getCurrentItem() + 1));
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                print(pager.getChildAt(i));
        print(screen.next);
    }

    private static void print(View view) {
        // Button extends TextView, so the next button prints its label; views that are neither
        // TextView nor ViewGroup print nothing.
        if (view instanceof TextView)
            System.out.println(((TextView) view).getText());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
