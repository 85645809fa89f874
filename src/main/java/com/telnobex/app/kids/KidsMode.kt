/*
 * Keeps the Kids Mode flag in a StateFlow for observers and mirrors it to SharedPreferences so it
 * survives restarts. init must run first to load the saved value.
 */
package com.telnobex.app.kids

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * App-wide "Kids Mode" state. When enabled, [OkHttpDownloader] rewrites
 * outgoing YouTube internal-API payloads to set lockedSafetyMode=true.
 *
 * Lives in process memory (object singleton) so the network client can
 * read the live value without threading state through every call site.
 */
object KidsMode {

    private const val PREFS = "telnobex_kids"
    private const val KEY = "kids_mode"

    /**
     * Starts false, so isOn reads false until init restores the saved value.
     */
    private val _enabled = MutableStateFlow(false)
    val enabled: StateFlow<Boolean> = _enabled.asStateFlow()

    val isOn: Boolean get() = _enabled.value

    /**
     * Stays null until init runs; while it is null, set still updates the flow but nothing is
     * persisted.
     */
    private var prefs: SharedPreferences? = null

    /** Restores the persisted preference. */
    fun init(context: Context) {
        val p = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs = p
        _enabled.value = p.getBoolean(KEY, false)
    }

    fun set(value: Boolean) {
        // apply writes asynchronously, but the flow changes at once, so readers such as the
        // downloader see the new state immediately.
        prefs?.edit()?.putBoolean(KEY, value)?.apply()
        _enabled.value = value
    }
}
