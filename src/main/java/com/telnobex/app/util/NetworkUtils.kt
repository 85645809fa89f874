/*
 * Quick connectivity check the view models make before starting a fetch, so an offline device gets
 * the network error at once instead of after a timeout.
 */
package com.telnobex.app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkUtils {

    /**
     * True when the active network offers internet access. Without a ConnectivityManager the
     * device counts as offline.
     */
    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)
        if (caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) return true
        // Some devices (and test hosts) report no capabilities for a connected network.
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }
}
