/*
 * Checks how MainActivity reacts when a due account heartbeat reports a bad status: expired access
 * sends the user to LoginActivity with a notice dialog, a sign-in on another device shows a dialog
 * whose OK signs out, and a disabled account shows a dialog and closes the app after a delay. A
 * test can point the backend system property at a loopback HTTP server; tearDown stops that server
 * and restores the property read in setUp.
 */
package com.telnobex.app.ui.login

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.sun.net.httpserver.HttpServer
import com.telnobex.app.MainActivity
import com.telnobex.app.TestApp
import com.telnobex.app.auth.AuthStore
import com.telnobex.app.di.ServiceLocator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountGuardTest {
    /**
     * One day in milliseconds, 86 400 000.
     */
    private val day = 24L * 60 * 60 * 1000
    private var backend: String? = null
    private var server: HttpServer? = null

    @Before
    fun setUp() {
        TestApp.reset()
        // Saved here so tearDown can put back the backend address that heartbeatAnswers overrides.
        backend = System.getProperty("telnobex.backend")
    }

    @After
    fun tearDown() {
        server?.stop(0)
        System.setProperty("telnobex.backend", backend!!)
    }

    /** Points the account backend at a loopback server whose heartbeat answers [status], never access. */
    private fun heartbeatAnswers(status: String) {
        // Port 0 lets the system pick a free port, which is then read back into the backend URL.
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex ->
            val hb = ex.requestURI.path == "/api/telnobex/heartbeat"
            val body = (if (hb) """{"ok":false,"available":false,"status":"$status"}""" else """{"error":"not found"}""")
                .toByteArray()
            // The length argument is the body's byte count, so each response has a fixed length
            // matching what is written.
            ex.sendResponseHeaders(if (hb) 200 else 404, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        s.start()
        server = s
        System.setProperty("telnobex.backend", "http://127.0.0.1:${s.address.port}")
    }

    private fun startMainWithDueCheck(): MainActivity {
        // The last check is set to a day and a minute ago, so the first start finds a heartbeat
        // due.
        TestApp.signIn(checkedAgoMs = day + 60_000)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun storedSession() = AuthStore(RuntimeEnvironment.getApplication()).session()

    @Test
    fun expiredHeartbeatSignsOutAndSignInShowsNotice() {
        // No loopback server is set up here, so the backend is whatever the property held after
        // the reset.
        val main = startMainWithDueCheck()
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        // The flag check shows the login screen replaces the existing task rather than stacking on
        // top of it.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(main.isFinishing)
        assertNull(storedSession())
        Robolectric.buildActivity(LoginActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = latestDialog()!!
        assertTrue(dialog.isShowing)
        assertEquals("Access expired", dialog.title())
        assertTrue(dialog.message()!!.startsWith("Your access has expired."))
        // The notice is expected to be cleared once the dialog is up.
        assertNull(ServiceLocator.authManager.notice.value)
    }

    @Test
    fun otherDeviceShowsSignedOutDialogWhoseOkSignsOut() {
        heartbeatAnswers("other_device")
        val main = startMainWithDueCheck()
        idleUntil { latestDialog()?.title() == "Signed out" }
        val dialog = latestDialog() as AlertDialog
        assertEquals(
            "You've been signed out because this account was signed in on another device.",
            dialog.message(),
        )
        // Unlike the expired case, the main screen stays open until the user confirms.
        assertFalse(main.isFinishing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertNull(storedSession())
    }

    @Test
    fun disabledAccountShowsUnavailableAndClosesAfterDelay() {
        heartbeatAnswers("disabled")
        val main = startMainWithDueCheck()
        idleUntil { latestDialog()?.title() == "Account unavailable" }
        val message = latestDialog()!!.message()!!
        assertTrue(message.startsWith("Your account has been disabled by the owner."))
        assertTrue(message.endsWith("The app will now close."))
        // Nine seconds of looper time leave the app open and one more second closes it, so the
        // close lands between 9 and 10 s after the dialog; no login screen is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertFalse(main.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(main.isFinishing)
        assertTrue(ServiceLocator.authManager.exiting)
        assertNull(storedSession())
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
