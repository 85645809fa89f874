/*
 * Tests the Kids Mode password dialog from two entry points. From the account sheet of a signed-in
 * MainActivity, the stub server refuses the change. Shown directly over LoginActivity with no
 * session, it refuses both an empty password and a missing session. Each case checks the field's
 * error text, the positive button's state and that KidsMode is left as it was.
 */
package com.telnobex.app.auth

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.google.android.material.textfield.TextInputLayout
import com.telnobex.app.MainActivity
import com.telnobex.app.R
import com.telnobex.app.TestApp
import com.telnobex.app.kids.KidsMode
import com.telnobex.app.ui.account.KidsDialog
import com.telnobex.app.ui.login.LoginActivity
import com.telnobex.app.ui.login.idleUntil
import com.telnobex.app.ui.login.latestDialog
import com.telnobex.app.ui.login.title
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KidsModeChangeTest {
    @Before
    fun setUp() = TestApp.reset()

    /**
     * Types into the password field and presses the positive button, the way a user submits.
     */
    private fun AlertDialog.submit(password: String) {
        findViewById<EditText>(R.id.kidsPasswordInput)!!.setText(password)
        getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /**
     * The error shown on the password layout, or null when it has none.
     */
    private fun AlertDialog.error() = findViewById<TextInputLayout>(R.id.kidsPasswordLayout)!!.error?.toString()

    @Test
    fun accountSheetKidsRowAsksPasswordAndShowsServerRefusal() {
        TestApp.signIn()
        // Kids Mode is on, so the row opens the turn-off dialog.
        KidsMode.set(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { main.findViewById<View>(R.id.accountButton) != null }
        main.findViewById<View>(R.id.accountButton).performClick()
        val rows = latestDialog()!!.findViewById<LinearLayout>(R.id.sheetRows)
        // The row is found by its shown title, so a changed label breaks this lookup.
        rows.children.first { it.findViewById<TextView>(R.id.rowTitle).text == "Kids Mode" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = latestDialog() as AlertDialog
        assertEquals("Turn off Kids Mode", dialog.title())
        dialog.submit("secret")
        // While the request is pending, the button is disabled and the progress view shows.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.kidsProgress)!!.visibility)
        idleUntil { dialog.error() != null }
        // After the refusal the dialog stays open with the server's text, the button is enabled
        // again and Kids Mode is still on.
        assertEquals("Kids mode can't be changed: this server accepts no accounts.", dialog.error())
        assertTrue(dialog.isShowing)
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
        assertTrue(KidsMode.isOn)
    }

    @Test
    fun emptyPasswordAndMissingSessionAreRefused() {
        // No signIn here, so no session is stored after the reset.
        val host = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        KidsDialog.show(host, enable = true)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = latestDialog() as AlertDialog
        // An empty password is refused at once, with no idling, and the button stays enabled.
        dialog.submit("")
        assertEquals("Password is required", dialog.error())
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
        dialog.submit("secret")
        // Waits until the error moves past the empty-password text, which happens when the session
        // check answers.
        idleUntil { dialog.error() != "Password is required" }
        assertEquals("Please sign in first.", dialog.error())
        assertFalse(KidsMode.isOn)
    }
}
