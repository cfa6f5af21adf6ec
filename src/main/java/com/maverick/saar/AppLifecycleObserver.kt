/*
 * Observes a lifecycle to keep the global isAppInForeground flag in step with its start and stop
 * events, and on each start delivers, then clears, the app's active notifications.
 */
package com.maverick.saar

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class AppLifecycleObserver(baseContext: Context) : DefaultLifecycleObserver {

    val context: Context = baseContext

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        Log.i("Saar:LifecycleObserver", "App is in foreground")
        isAppInForeground = true
        // Send and dismiss any pending notifications of the app
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Each active notification's content intent is sent so that its action runs now the app is
        // visible. The notification is then cancelled so the intent is not sent again on the next
        // start.
        nm.activeNotifications.forEach {
            val intent = it.notification.contentIntent
            Log.i("Saar:LifecycleObserver", "Processing pending notification")
            intent.send()
            nm.cancel(it.id)
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        Log.i("Saar:LifecycleObserver", "App is in background")
        isAppInForeground = false
    }
}
