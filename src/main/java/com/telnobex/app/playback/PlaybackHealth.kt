/*
 * Process-wide holder of a playback state that observers collect through the read-only state flow;
 * set replaces the state directly, while userAction increments epoch and resets the state to OK.
 */
package com.telnobex.app.playback

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Presentation-side playback stability signal.
 */
object PlaybackHealth {
    enum class State { OK, RECOVERING, FAILED }

    private val _state = MutableStateFlow(State.OK)
    val state: StateFlow<State> = _state

    /** Monotonic id bumped on every user action. */
    @Volatile var epoch: Int = 0
        private set

    fun set(newState: State) { _state.value = newState }

    fun userAction() { epoch++; _state.value = State.OK }
}
