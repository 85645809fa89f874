/*
 * Tests AuthManager's health checks against an unreachable backend. A due check that fails on the
 * network starts the grace period without moving lastHealthCheck. Once verification is overdue it
 * raises VerificationRequired and still keeps the session. The second test pins HealthSchedule's
 * boundaries.
 */
package com.telnobex.app.auth

import android.os.Looper
import com.telnobex.app.TestApp
import com.telnobex.app.ui.login.idleUntil
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AuthManagerHealthTest {
    private val day = HealthSchedule.INTERVAL_MS

    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun networkFailureStartsGraceThenOverdueRequiresVerification() {
        val app = RuntimeEnvironment.getApplication()
        // The last check is a minute over one interval old, so a check is due at start.
        TestApp.signIn(checkedAgoMs = day + 60_000)
        val store = AuthStore(app)
        store.lastVerified = 0L
        val checked = store.lastHealthCheck
        // The port is bound and then released, so connections to it are refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        val auth = AuthManager(app, AuthApiClient(OkHttpClient(), "http://127.0.0.1:$closedPort"), AuthStore(app))

        auth.onAppStart()
        // Waiting for lastVerified to become nonzero marks the grace period as begun by the failed
        // check.
        idleUntil { store.lastVerified != 0L }
        assertNull(auth.issue.value)
        assertEquals(checked, store.lastHealthCheck)

        // Exactly MAX_UNVERIFIED_MS ago puts verification on the overdue boundary.
        store.lastVerified = System.currentTimeMillis() - HealthSchedule.MAX_UNVERIFIED_MS
        auth.onAppStart()
        idleUntil { auth.issue.value != null }
        assertTrue(auth.issue.value is AccountIssue.VerificationRequired)
        // Closing after the delay keeps the session for a later verification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertFalse(auth.exiting)
        assertNotNull(auth.session.value)
        assertNotNull(store.session())
    }

    @Test
    fun scheduleRules() {
        // With now at ten intervals, isDue is true for a never-run check, false one millisecond
        // short of an interval, true at exactly one interval, and true for a check stamped in the
        // future. The overdue boundary sits at three intervals, and 0 never counts as overdue.
        val now = 10 * day
        assertTrue(HealthSchedule.isDue(0L, now))
        assertFalse(HealthSchedule.isDue(now - day + 1, now))
        assertTrue(HealthSchedule.isDue(now - day, now))
        assertTrue(HealthSchedule.isDue(now + 1, now))
        assertFalse(HealthSchedule.isVerificationOverdue(0L, now))
        assertFalse(HealthSchedule.isVerificationOverdue(now - 3 * day + 1, now))
        assertTrue(HealthSchedule.isVerificationOverdue(now - 3 * day, now))
    }
}
