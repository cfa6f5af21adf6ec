/*
 * Drives an in-app update through Play Core's FakeAppUpdateManager, with the app's
 * UpdateResultListener starting the immediate flow, a pause and resume starting it again, and a
 * canceled result showing an update-required dialog. It also checks that the activity's crash
 * handler logs an uncaught exception and passes it to the handler that was default before launch.
 */
package com.maverick.saar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateInfo;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import app.game.UpdateResultListener;

public class UpdateAndCrashTest extends AppTestBase {
    /**
     * The default handler is process-wide, so it is taken when the test instance is built, before
     * any launch replaces it, and put back after each test.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    /** Play Core's own fake, counting the flows started on it. */
    private static final class CountingUpdateManager extends FakeAppUpdateManager {
        /**
         * Counts every call, including calls the fake itself turns down, since the count goes up
         * before super is called.
         */
        int flowsStarted;

        CountingUpdateManager(Context context) {
            super(context);
        }

        @Override
        public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode) {
            flowsStarted++;
            return super.startUpdateFlowForResult(info, type, activity, requestCode);
        }
    }

    @Test
    public void allowedUpdateStartsTheImmediateFlowWhichResumesAndAFailureAsksForTheUpdate() {
        launch();
        CountingUpdateManager updates = new CountingUpdateManager(activity);
        // Swapped in after launch, so only flows started from here on are counted, including the
        // one started again on resume.
        activity.appUpdateManager = updates;
        updates.setUpdateAvailable(2);
        updates.getAppUpdateInfo().addOnSuccessListener(new UpdateResultListener(activity));
        // Lets pending work, here the success listener, run before the fake's state is checked.
        idle();
        assertTrue(updates.isImmediateFlowVisible());
        assertEquals(1, updates.flowsStarted);

        // Accepting and starting the download leave an immediate update in progress, so the pause
        // and resume below should start the flow again, taking the count from 1 to 2.
        updates.userAcceptsUpdate();
        updates.downloadStarts();
        controller.pause().resume();
        idle();
        assertEquals("the update in progress is resumed", 2, updates.flowsStarted);

        // Calls the result callback directly with the activity's own request code, as if the user
        // had left the update flow.
        activity.onActivityResult(activity.updateRequestCode, Activity.RESULT_CANCELED, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.title_update_reqd), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void uncaughtExceptionIsLoggedAndHandedToThePreviousHandler() {
        List<Throwable> handed = new ArrayList<>();
        // Records errors instead of ending the process, and is set before launch so that the
        // activity's handler keeps it as its previous handler.
        Thread.UncaughtExceptionHandler previous = (thread, error) -> handed.add(error);
        Thread.setDefaultUncaughtExceptionHandler(previous);
        launch();
        assertSame(activity.crashHandler, Thread.getDefaultUncaughtExceptionHandler());
        assertSame(previous, activity.crashHandler.previousHandler);

        RuntimeException boom = new RuntimeException("boom");
        // The handler is called directly rather than by throwing, so the test thread keeps
        // running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        // Equality with a one-element list means the same exception was handed on exactly once.
        assertEquals(List.of(boom), handed);
        assertTrue(ShadowLog.getLogsForTag("Saar:ExceptionHandler").stream().anyMatch(log -> log.msg.equals("Exception occurred: boom")));
    }
}
