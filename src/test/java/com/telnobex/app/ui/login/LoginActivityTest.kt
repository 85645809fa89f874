/*
 * Covers the sign-in screen: a valid form goes to the server and shows a busy state until the
 * refusal comes back, bad input is refused locally before any request, a stored session skips
 * straight to MainActivity, and the help dialog opens WhatsApp links. Every test starts from a
 * reset app and builds a fresh LoginActivity.
 */
package com.telnobex.app.ui.login

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.telnobex.app.MainActivity
import com.telnobex.app.R
import com.telnobex.app.TestApp
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.ui.home.HeldSite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Before
    fun setUp() = TestApp.reset()

    private fun start() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Both fields are set before the tap, so each check sees the complete form.
     */
    private fun LoginActivity.submit(phone: String, password: String) {
        findViewById<EditText>(R.id.phoneInput).setText(phone)
        findViewById<EditText>(R.id.passwordInput).setText(password)
        findViewById<Button>(R.id.loginButton).performClick()
    }

    private fun LoginActivity.error() = findViewById<TextView>(R.id.loginError)

    @Test
    fun validFormIsSentShowsBusyThenServerRefusal() {
        lateinit var a: LoginActivity
        // The refusal is held until the busy form is checked, as a quick one could end it first.
        HeldSite("telnobex.backend").use { held ->
            held.hold { a = start(); a.submit("+1 555 010 0123", "secret") }
            val button = a.findViewById<Button>(R.id.loginButton)
            // While busy, both the sign-in and trial buttons are disabled, and the label and
            // progress bar change.
            assertFalse(button.isEnabled)
            assertFalse(a.findViewById<Button>(R.id.trialButton).isEnabled)
            assertEquals("Signing in…", button.text.toString())
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.loginProgress).visibility)
            held.open()
            idleUntil { a.error().visibility == View.VISIBLE }
            assertEquals("Sign-in is not available: this server accepts no accounts.", a.error().text.toString())
            // Once the error shows, the button is enabled again with its plain label.
            assertTrue(button.isEnabled)
            assertEquals("Sign in", button.text.toString())
        }
        // A refusal stores no session and keeps the login screen open.
        assertNull(ServiceLocator.authManager.session.value)
        assertFalse(a.isFinishing)
    }

    @Test
    fun invalidPhoneAndEmptyPasswordAreRefusedLocally() {
        val a = start()
        // The first case fails only on the phone; the second has a phone the screen accepts
        // despite its punctuation, so the empty password is what it reports.
        listOf(
            Triple("12-345", "secret", "Enter a valid phone number."),
            Triple("+1 (55) 51-2", "", "Enter your password."),
        ).forEach { (phone, password, message) ->
            a.submit(phone, password)
            assertEquals(message, a.error().text.toString())
            assertEquals(View.VISIBLE, a.error().visibility)
            // busy staying false shows the check happened before any request.
            assertFalse(ServiceLocator.authManager.busy.value)
        }
    }

    @Test
    fun storedSessionSkipsTheFormAndOpensMain() {
        TestApp.signIn()
        val a = start()
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun helpButtonsOpenOwnersWhatsApp() {
        val a = start()
        // The prefill text is URL-encoded the same way the link is expected to carry it.
        val prefill = Uri.encode(a.getString(R.string.whatsapp_prefill))
        // Each button shows its number with a +91 prefix and links to wa.me with 91 and the number
        // joined, then closes the dialog.
        listOf(R.id.whatsappFirst to "5550100001", R.id.whatsappSecond to "5550100002").forEach { (id, number) ->
            a.findViewById<View>(R.id.helpButton).performClick()
            val dialog = latestDialog()!!
            assertEquals("Need help signing in?", dialog.title())
            val button = dialog.findViewById<Button>(id)
            assertEquals("WhatsApp +91 $number", button.text.toString())
            button.performClick()
            val intent = shadowOf(a).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("https://wa.me/91$number?text=$prefill", intent.dataString)
            assertFalse(dialog.isShowing)
        }
    }
}
