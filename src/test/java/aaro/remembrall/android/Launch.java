/*
 * Runs the app's start-up in Robolectric from a plain main method. main stores the run kind as a
 * system property, hands the nested Run test to JUnitCore, prints any failure traces and exits
 * with 0 on success or 1 otherwise. Run prepares host storage and, for a returning run, marks the
 * app as used before. It then builds LoginParent, advances the main looper one second at a time
 * for up to five seconds, and builds the first activity started, printing each screen's name.
 */
package aaro.remembrall.android;

import android.app.Activity;
import android.content.Intent;

import aaro.remembrall.android.Classes.PreferenceStore;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher would, in Robolectric: the Application, then LoginParent, and
 * follows the screens it opens, printing each. With the argument "returning" the app has been
 * used before ("FirstTimeUse" is false).
 */
public class Launch {
    public static void main(String[] args) {
        // a system property, since Robolectric loads the test class again in its own class loader
        System.setProperty("launch.run", args.length > 0 ? args[0] : "first");
        // JUnitCore honours Run's RobolectricTestRunner annotation, so the launch executes inside
        // Robolectric's sandbox with a shadowed Application.
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void launch() throws Exception {
            Host.arrange();
            // Any value other than "returning", including the default "first", leaves the
            // preferences untouched.
            if (System.getProperty("launch.run", "first").equals("returning")) {
                new PreferenceStore(RuntimeEnvironment.getApplication()).putBoolean("FirstTimeUse", false);
            }
            System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
            Activity screen = Robolectric.buildActivity(LoginParent.class).setup().get();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            // Second 0 checks before any time passes, which catches an activity started during
            // setup. Seconds 1 to 5 each idle the looper by one second first, so at most six
            // checks run.
            for (int second = 0; second <= 5; second++) {
                if (second > 0) {
                    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                }
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    System.out.println("After " + second + " s: " + next.getComponent().getShortClassName());
                    // The class is loaded by name and built with the started Intent, so the new
                    // screen sees its extras; the method returns after the first opened screen.
                    Activity opened = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    System.out.println("Screen: " + opened.getClass().getSimpleName());
                    return;
                }
            }
            System.out.println("No screen opened in 5 s");
        }
    }
}
