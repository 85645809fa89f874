/*
 * Process-wide timer that pauses the attached player after a number of minutes by posting one
 * Runnable on the main looper. endsAt exposes the wall-clock deadline in milliseconds, or null
 * when nothing is pending. start cancels any earlier run first, so only one deadline is active.
 */
package com.telnobex.app.playback

import android.os.Handler
import android.os.Looper
import androidx.media3.common.Player
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Pause-at-end sleep timer on the shared player. */
object SleepTimer {

    private val handler = Handler(Looper.getMainLooper())
    private var player: Player? = null
    private val _endsAt = MutableStateFlow<Long?>(null)
    val endsAt: StateFlow<Long?> = _endsAt.asStateFlow()

    private val fire = Runnable {
        player?.pause()
        _endsAt.value = null
    }

    fun attach(player: Player) { this.player = player }

    fun detach() {
        cancel()
        player = null
    }

    fun start(minutes: Int) {
        cancel()
        // Example: 15 minutes becomes 900,000 ms.
        val ms = minutes * 60_000L
        _endsAt.value = System.currentTimeMillis() + ms
        handler.postDelayed(fire, ms)
    }

    fun cancel() {
        handler.removeCallbacks(fire)
        _endsAt.value = null
    }
}
