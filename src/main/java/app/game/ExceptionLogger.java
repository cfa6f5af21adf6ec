/*
 * The constructor records the default handler current at that moment, so an instance must be
 * created before it is installed as the default handler.
 */
package app.game;

import android.app.Activity;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

// Logs uncaught exceptions, then passes them on to the previous default handler.
public final class ExceptionLogger implements Thread.UncaughtExceptionHandler {
    public Thread.UncaughtExceptionHandler previousHandler;

    public ExceptionLogger(Activity activity) {
        // The activity is only null-checked and is not kept.
        Intrinsics.checkNotNullParameter(activity, "app");
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public void uncaughtException(Thread thread, Throwable throwable) {
        Intrinsics.checkNotNullParameter(thread, "t");
        Intrinsics.checkNotNullParameter(throwable, "e");
        // The full stack trace goes to debug level and only the message to error level, both under
        // the same tag.
        Log.d("Saar:ExceptionHandler", Log.getStackTraceString(throwable));
        Log.e("Saar:ExceptionHandler", "Exception occurred: " + throwable.getLocalizedMessage());
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.previousHandler;
        // When no default handler existed at construction, logging is all that happens.
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(thread, throwable);
        }
    }
}
