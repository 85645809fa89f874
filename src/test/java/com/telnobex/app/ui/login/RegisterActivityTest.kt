/*
 * Tests the trial registration screen, reached by tapping the trial button on LoginActivity: a
 * complete form shows a busy state and then the server's refusal, and each bad field gets its own
 * message without a request. The helper also checks that the trial button started
 * RegisterActivity.
 */
package com.telnobex.app.ui.login

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.telnobex.app.R
import com.telnobex.app.TestApp
import com.telnobex.app.di.ServiceLocator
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
class RegisterActivityTest {
    @Before
    fun setUp() = TestApp.reset()

    /**
     * Builds RegisterActivity from the intent the login screen actually started, so the screen is
     * opened the way a user would reach it.
     */
    private fun openFromTrialButton(): RegisterActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<Button>(R.id.trialButton).performClick()
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(RegisterActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()
    }

    private fun RegisterActivity.submit(name: String, location: String, phone: String, password: String) {
        findViewById<EditText>(R.id.nameInput).setText(name)
        findViewById<EditText>(R.id.locationInput).setText(location)
        findViewById<EditText>(R.id.registerPhoneInput).setText(phone)
        findViewById<EditText>(R.id.registerPasswordInput).setText(password)
        findViewById<Button>(R.id.registerButton).performClick()
    }

    private fun RegisterActivity.error() = findViewById<TextView>(R.id.registerError)

    @Test
    fun trialRequestIsSentAndServerRefusalShown() {
        val a = openFromTrialButton()
        val button = a.findViewById<Button>(R.id.registerButton)
        a.submit("Ann Lee", "Lima", "+51 555 0100", "secret1")
        // Right after the tap the button is disabled with a sending label, and the progress bar
        // shows.
        assertFalse(button.isEnabled)
        assertEquals("Sending request…", button.text.toString())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.registerProgress).visibility)
        idleUntil { a.error().visibility == View.VISIBLE }
        assertEquals("Registration is closed: this server accepts no accounts.", a.error().text.toString())
        assertTrue(button.isEnabled)
        // The refusal leaves no session and keeps the screen open.
        assertNull(ServiceLocator.authManager.session.value)
        assertFalse(a.isFinishing)
    }

    @Test
    fun fieldChecksShowTheirMessages() {
        val a = openFromTrialButton()
        // Each row breaks one field and keeps the others valid, so the message names which check
        // fired: a name padded around one letter, a padded one-letter location, a short dashed
        // phone, and a five-character password against a minimum of six.
        listOf(
            listOf(" A ", "Lima", "5550100", "secret1", "Enter your full name."),
            listOf("Ann", " L ", "5550100", "secret1", "Enter your location."),
            listOf("Ann", "Lima", "555-01", "secret1", "Enter a valid phone number."),
            listOf("Ann", "Lima", "5550100", "12345", "Choose a password of at least 6 characters."),
        ).forEach { (name, location, phone, password, message) ->
            a.submit(name, location, phone, password)
            assertEquals(message, a.error().text.toString())
            assertEquals(View.VISIBLE, a.error().visibility)
            // busy staying false shows the form was refused before any request.
            assertFalse(ServiceLocator.authManager.busy.value)
        }
    }
}
