package com.maverick.saar

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import androidx.annotation.Keep
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Whether the app is currently in the foreground.
 */
var isAppInForeground = false

var counter = 0

/**
 * Animation speeds in milliseconds; the menu's Slow and Fast choices pick the first two.
 */
@JvmField
val animSpeeds = longArrayOf(200L, 100L, 0L)

/**
 * Helper function to display Snackbar messages on [view]. A Snackbar
 * will disappear after some time.
 */
fun showSnackbar(
    msg: String, view: View
) {
    Snackbar.make(view, msg, Snackbar.LENGTH_LONG).apply {
        setAction("Action", null)
        show()
    }
}

/**
 * Helper to call the kotlin interface to make the network request and
 * wait for reply.
 *
 * @return The response from the server, or an error message if the call failed
 */
@Keep
suspend fun makeServerCall(
    server: LambdaInterface,
    request: String
): String = withContext(Dispatchers.IO) {
    // Runs on the IO dispatcher. Exceptions never reach the caller. They come back as a string
    // starting with "Error: ", so callers must check the text.
    try {
        server.processRequest(request)
    } catch (e: Exception) {
        "Error: ${e.localizedMessage}"
    }
}
/**
 * Helper to check if Network Connectivity is available.
 */
fun isNetworkConnected(connectionManager: ConnectivityManager) : Boolean {
    // Returns false when there is no active network or no capabilities. Only Wi-Fi, cellular,
    // Ethernet and Bluetooth transports count as connected.
    return connectionManager.activeNetwork?.run {
        connectionManager.getNetworkCapabilities(this)?.run {
            hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    || hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        }
    } ?: false
}
