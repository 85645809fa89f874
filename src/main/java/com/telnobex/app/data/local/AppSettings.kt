/*
 * Plain user settings in the private telnobex_settings SharedPreferences. Every property reads
 * through to the preferences, so separate instances (the player, the account sheet, the update
 * manager) always see each other's writes.
 */
package com.telnobex.app.data.local

import android.content.Context

/** App-wide settings: autoplay, player defaults and the update-check timestamp. */
class AppSettings(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Play the queued or top related video when one ends (Up Next). On by default. */
    var autoplayNext: Boolean
        get() = prefs.getBoolean(KEY_AUTOPLAY, true)
        set(value) = prefs.edit().putBoolean(KEY_AUTOPLAY, value).apply()

    /** Playback speed applied to new videos; 1.0 is normal speed. */
    var playbackSpeed: Float
        get() = prefs.getFloat(KEY_SPEED, 1f)
        set(value) = prefs.edit().putFloat(KEY_SPEED, value).apply()

    /** Index into PlayerActivity.RESIZE_MODES; 0 (fit) by default. */
    var videoFit: Int
        get() = prefs.getInt(KEY_FIT, 0)
        set(value) = prefs.edit().putInt(KEY_FIT, value).apply()

    /** When the last update check was answered (epoch ms); 0 means never. */
    var lastUpdateCheck: Long
        get() = prefs.getLong(KEY_UPDATE_CHECK, 0L)
        set(value) = prefs.edit().putLong(KEY_UPDATE_CHECK, value).apply()

    private companion object {
        const val PREFS = "telnobex_settings"
        const val KEY_AUTOPLAY = "autoplay_next"
        const val KEY_SPEED = "playback_speed"
        const val KEY_FIT = "video_fit"
        const val KEY_UPDATE_CHECK = "last_update_check"
    }
}
