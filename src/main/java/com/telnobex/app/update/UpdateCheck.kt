package com.telnobex.app.update

/** Outcome of an update check. */
sealed interface UpdateCheck {
    data object UpToDate : UpdateCheck
    data class Available(val info: UpdateInfo) : UpdateCheck
    /** The check failed; [message] says why. */
    data class Failed(val message: String) : UpdateCheck
}
