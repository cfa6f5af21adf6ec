/*
 * Each test first calls launch, which builds MainActivity from an intent and stores the controller
 * and activity that every other instance helper reads; a helper called before launch fails on a
 * null activity. The view helpers go through screen, the nav host's current child fragment, so
 * they follow navigation without the test tracking fragments, and screen idles the main looper
 * first so posted work has settled before a view is read.
 */
package com.maverick.saar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/** Starts MainActivity as Android does and drives its screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Kept so tests can drive later lifecycle steps, new intents and recreation on the same
     * activity after launch.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static Intent launcherIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    protected MainActivity launch(Intent intent) {
        // setup runs create, start, post-create, resume and visible, as a normal launch would.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected MainActivity launch() {
        return launch(launcherIntent());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; server calls answer on another thread. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // 500 rounds of idle plus a 10 ms sleep give the other thread roughly five seconds before
        // the test fails.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A crash on the main thread is only logged by the app's crash handler, so it is shown here.
        fail("Timed out waiting for " + what + "; crash log: " + ShadowLog.getLogsForTag("Saar:ExceptionHandler"));
    }

    protected NavController nav() {
        return NavHostFragment.findNavController(activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment));
    }

    /**
     * The nav host's first child fragment is the screen currently shown; idling first lets a
     * pending navigation finish, so the new screen is returned and not the old one.
     */
    protected Fragment screen() {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getFragments().get(0);
    }

    protected <T extends View> T view(int id) {
        return screen().requireView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /**
     * Idles after the click so work the listener posts has run before the test checks its effects.
     */
    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * Returns null when no snackbar view is attached, so an equals check against an expected
     * message simply fails.
     */
    protected String snackbar() {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
