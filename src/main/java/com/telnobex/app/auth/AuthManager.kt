/*
 * Keeps the signed-in session and account state, exposing them as flows for the UI to observe.
 * Login and registration check their input, then go through authenticate, which saves the session
 * and forces a health check. A self-rescheduling timer calls checkHealth, which sends a heartbeat
 * and turns its status into a stored expiry, a sign-out notice or an account issue. Unavailable
 * and VerificationRequired issues close the app after a delay. The timerJob and closeJob fields
 * are shared by these paths, and each is cancelled before it is replaced.
 */
package com.telnobex.app.auth

import android.content.Context
import android.content.Intent
import com.telnobex.app.kids.KidsMode
import com.telnobex.app.playback.PlaybackService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

class AuthManager(
    appContext: Context,
    private val api: AuthApiClient,
    private val store: AuthStore
) {
    private val context = appContext

    /**
     * SupervisorJob keeps one failing coroutine from cancelling the timer or other requests, and
     * every coroutine launched here runs on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var closeJob: Job? = null
    private var timerJob: Job? = null

    /**
     * Starts from the persisted session, so a user who signed in earlier is still signed in after
     * a restart.
     */
    private val _session = MutableStateFlow(store.session())
    val session: StateFlow<Session?> = _session.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _issue = MutableStateFlow<AccountIssue?>(null)
    val issue: StateFlow<AccountIssue?> = _issue.asStateFlow()

    /**
     * The one-slot buffer lets the non-suspending tryEmit in closeApp succeed while a collector is
     * still busy with the previous request.
     */
    private val _exitRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val exitRequests: SharedFlow<Unit> = _exitRequests.asSharedFlow()

    init {
        // Starts the periodic check once the manager is built; the first run waits
        // nextCheckDelayMs.
        scheduleNextCheck()
    }

    private val _notice = MutableStateFlow<String?>(null)
    val notice: StateFlow<String?> = _notice.asStateFlow()

    /**
     * Set only when closeApp erases an Unavailable session, and reset at the next login or
     * registration attempt.
     */
    var exiting = false
        private set

    private fun scheduleNextCheck() {
        // Cancelling first means only one timer is ever pending, because every path through
        // checkHealth ends up calling this again.
        timerJob?.cancel()
        timerJob = scope.launch {
            delay(nextCheckDelayMs())
            checkHealth()
        }
    }

    /**
     * With a one-hour interval and an expiry 20 minutes away, this returns 1,201,000 ms, so the
     * check fires just after expiry. An expiry of 0 or one already past gives the full hour.
     */
    private fun nextCheckDelayMs(): Long {
        val expiry = store.expiresAt
        val untilExpiry = expiry - System.currentTimeMillis()
        return if (expiry > 0 && untilExpiry > 0) {
            minOf(RECHECK_INTERVAL_MS, untilExpiry + 1000L)
        } else {
            RECHECK_INTERVAL_MS
        }
    }

    fun clearError() { _error.value = null }

    fun clearNotice() { _notice.value = null }

    fun login(phone: String, password: String) {
        // Only digits count, so "+1 (55) 51-2" becomes "155512", which has six digits and passes.
        val p = phone.filter { it.isDigit() }
        if (p.length < 6) { _error.value = "Enter a valid phone number."; return }
        if (password.isEmpty()) { _error.value = "Enter your password."; return }
        authenticate { api.login(p, password, store.deviceId()) }
    }

    fun register(name: String, location: String, phone: String, password: String) {
        val n = name.trim()
        val l = location.trim()
        val p = phone.filter { it.isDigit() }
        if (n.length < 2) { _error.value = "Enter your full name."; return }
        if (l.length < 2) { _error.value = "Enter your location."; return }
        if (p.length < 6) { _error.value = "Enter a valid phone number."; return }
        if (password.length < 6) { _error.value = "Choose a password of at least 6 characters."; return }
        authenticate {
            api.register(n, l, p, password, store.deviceId(), DeviceInfo.hardwareId(context))
        }
    }

    private fun authenticate(request: suspend () -> LoginResult) {
        // A second attempt is ignored while one is in flight.
        if (_busy.value) return
        exiting = false
        scope.launch {
            _busy.value = true
            _error.value = null
            when (val result = request()) {
                is LoginResult.Success -> {
                    // The store is updated before _session is emitted, and lastVerified starts
                    // equal to lastHealthCheck, so the offline grace period counts from this
                    // login. The close timer left by an earlier issue is cancelled so it cannot
                    // shut the app after this login. force makes the heartbeat run even though the
                    // check time was just refreshed.
                    store.save(result.session)
                    store.expiresAt = result.expiresAt
                    KidsMode.set(result.kids)
                    store.lastHealthCheck = System.currentTimeMillis()
                    store.lastVerified = store.lastHealthCheck
                    closeJob?.cancel()
                    _issue.value = null
                    _notice.value = null
                    _session.value = result.session
                    checkHealth(force = true)
                }
                is LoginResult.Failure -> _error.value = result.message
            }
            _busy.value = false
        }
    }

    fun logout() {
        // The server logout runs in the background; local state is cleared at once without waiting
        // for it.
        _session.value?.let { s -> scope.launch { api.logout(s) } }
        closeJob?.cancel()
        store.clear()
        KidsMode.set(false)
        _issue.value = null
        _session.value = null
    }

    /**
     * Stops playback in every case. Only an Unavailable account also has its session erased, so
     * reopening the app leads to sign-in. Other issues keep the session.
     */
    fun closeApp() {
        closeJob?.cancel()
        context.stopService(Intent(context, PlaybackService::class.java))
        if (_issue.value is AccountIssue.Unavailable) {
            exiting = true
            _session.value?.let { s -> scope.launch { api.logout(s) } }
            store.clear()
            _issue.value = null
            _session.value = null
        }
        _exitRequests.tryEmit(Unit)
    }

    /**
     * Without a session, an anonymous heartbeat is sent and its result is ignored.
     */
    fun onAppStart() {
        if (_session.value == null) {
            scope.launch {
                api.heartbeat(null, store.deviceId(), DeviceInfo.collect(context))
            }
        } else {
            checkHealth()
            syncKids()
        }
    }

    private fun syncKids() {
        val current = _session.value ?: return
        scope.launch {
            val kids = api.fetchKids(current) ?: return@launch
            // The comparison stops a slow reply for an earlier account from changing kids mode for
            // whoever is signed in now. A null reply leaves kids mode as it is.
            if (_session.value == current) KidsMode.set(kids)
        }
    }

    suspend fun changeKids(enabled: Boolean, password: String): KidsChange {
        val current = _session.value
            ?: return KidsChange.Rejected("Please sign in first.")
        // Only a Changed result updates the local kids mode; the result is returned to the caller
        // unchanged.
        return api.changeKids(current, enabled, password).also { result ->
            if (result is KidsChange.Changed) KidsMode.set(result.kids)
        }
    }

    private fun checkHealth(force: Boolean = false) {
        val current = _session.value ?: return
        val now = System.currentTimeMillis()
        // When the local clock is already past the stored expiry, the heartbeat runs even if the
        // schedule says it isn't due, so expiry is acted on promptly.
        val expiredOwnClock = store.expiresAt > 0 && now >= store.expiresAt
        if (!force && !expiredOwnClock &&
            !HealthSchedule.isDue(store.lastHealthCheck, now)) { scheduleNextCheck(); return }
        scope.launch {
            try {
                handleHeartbeat(current)
            } finally {
                // In finally, so the timer restarts even when the heartbeat throws.
                scheduleNextCheck()
            }
        }
    }

    private suspend fun handleHeartbeat(current: Session) {
        val result = api.heartbeat(current, store.deviceId(), DeviceInfo.collect(context))
        // The session may have changed while the request was in flight.
        if (_session.value != current) return
        val checkedAt = System.currentTimeMillis()

        // Offline: only complain once verification has been overdue for too long.
        if (result.status == "network") {
            // The first network failure with no recorded verification starts the grace clock
            // instead of raising an issue.
            if (store.lastVerified == 0L) {
                store.lastVerified = checkedAt
            } else if (HealthSchedule.isVerificationOverdue(store.lastVerified, checkedAt)) {
                showIssue(
                    AccountIssue.VerificationRequired(
                        "TelnoBex couldn't verify your account for several days. Connect to " +
                            "the internet and open the app again."
                    )
                )
            }
            // A network failure leaves expiresAt and lastHealthCheck untouched.
            return
        }

        if (result.available) {
            // The old expiry is kept when the server doesn't report one.
            if (result.expiryKnown) store.expiresAt = result.expiresAt
            store.lastHealthCheck = checkedAt
            store.lastVerified = checkedAt
            // A successful check clears only a VerificationRequired issue. Unavailable and
            // SignedOut issues stay.
            if (_issue.value is AccountIssue.VerificationRequired) {
                closeJob?.cancel()
                _issue.value = null
            }
            return
        }

        if (result.status == "expired") {
            signOutExpired()
            return
        }

        // An unrecognised status maps to null and changes nothing.
        val issue = when (result.status) {
            "tampered" -> AccountIssue.Unavailable(
                "This copy of TelnoBex isn't genuine. Please install the official app."
            )
            "disabled" -> AccountIssue.Unavailable(
                "Your account has been disabled by the owner. Please contact the owner to re-enable it."
            )
            "deleted" -> AccountIssue.Unavailable(
                "Your account no longer exists. Please contact the owner."
            )
            "other_device" -> AccountIssue.SignedOut(
                "You've been signed out because this account was signed in on another device."
            )
            else -> null
        }
        if (issue != null) {
            store.lastHealthCheck = 0L
            showIssue(issue)
        }
    }

    private fun signOutExpired() {
        closeJob?.cancel()
        context.stopService(Intent(context, PlaybackService::class.java))
        _session.value?.let { s -> scope.launch { api.logout(s) } }
        store.clear()
        KidsMode.set(false)
        _issue.value = null
        // The notice is set before the session becomes null, so a screen reacting to the sign-out
        // can already read it.
        _notice.value =
            "Your access has expired. Please contact the owner to extend it. " +
            "You can sign in again once it's renewed."
        _session.value = null
    }

    private fun showIssue(issue: AccountIssue) {
        _issue.value = issue
        closeJob?.cancel()
        // A SignedOut issue is shown without closing the app. Every other issue closes it after
        // CLOSE_DELAY_MS, which is ten seconds.
        if (issue is AccountIssue.SignedOut) return
        closeJob = scope.launch {
            delay(CLOSE_DELAY_MS)
            closeApp()
        }
    }

    private companion object {
        /**
         * One hour.
         */
        const val RECHECK_INTERVAL_MS = 60L * 60L * 1000L
        const val CLOSE_DELAY_MS = 10_000L
    }
}
