/*
 * Checks the account sheet opened from MainActivity. Its title shows the signed-in account. The
 * autoplay row writes AppSettings, and the player's autoplay chip follows it. The Kids, update,
 * About and sign-out rows each open their dialog or end the session. openSheet signs in, starts
 * MainActivity, taps the account button and takes the latest dialog as the sheet.
 */
package com.telnobex.app.ui.account

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.materialswitch.MaterialSwitch
import com.telnobex.app.BuildConfig
import com.telnobex.app.MainActivity
import com.telnobex.app.R
import com.telnobex.app.StubServer
import com.telnobex.app.TestApp
import com.telnobex.app.auth.AuthStore
import com.telnobex.app.data.local.AppSettings
import com.telnobex.app.data.sample.StreamFormat
import com.telnobex.app.data.sample.TestStream
import com.telnobex.app.ui.login.LoginActivity
import com.telnobex.app.ui.player.PlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AccountSheetTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestApp.reset()

    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

    /** Signs in, starts MainActivity (automatic check already answered) and taps the account button. */
    private fun openSheet(): Pair<MainActivity, BottomSheetDialog> {
        TestApp.signIn()
        // Sets the last update check to now before MainActivity starts, so the cast below finds
        // the account sheet as the latest dialog.
        AppSettings(app).lastUpdateCheck = System.currentTimeMillis()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        activity.findViewById<View>(R.id.accountButton).performClick()
        idle()
        return activity to ShadowDialog.getLatestDialog() as BottomSheetDialog
    }

    /**
     * Finds the sheet row whose rowTitle equals the given string resource; first throws if none
     * matches.
     */
    private fun row(sheet: Dialog, title: Int): View {
        val rows = sheet.findViewById<LinearLayout>(R.id.sheetRows)!!
        return (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.rowTitle).text == app.getString(title) }
    }

    @Test
    fun sheetShowsAccountAndAutoplaySwitchIsKeptForThePlayer() {
        val (activity, sheet) = openSheet()
        assertTrue(sheet.isShowing)
        assertEquals("Test · +15550100", sheet.findViewById<TextView>(R.id.sheetTitle)!!.text)
        val autoplay = row(sheet, R.string.autoplay_next)
        val switch = autoplay.findViewById<MaterialSwitch>(R.id.rowSwitch)
        // Autoplay starts on after reset.
        assertTrue(switch.isChecked)
        // Clicking the whole row flips the switch and persists the new value to AppSettings.
        autoplay.performClick()
        assertFalse(switch.isChecked)
        assertFalse(AppSettings(app).autoplayNext)

        // A direct progressive stream under /media/none is used, and only the player's action row
        // is inspected.
        val stream = TestStream("t", "s", StubServer.baseUrl + "/media/none/360p.mp4", StreamFormat.PROGRESSIVE)
        PlayerActivity.startDirect(activity, stream)
        val player = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        idle()
        val actions = player.findViewById<LinearLayout>(R.id.actionRow)
        // Every child of actionRow is cast to TextView, and the chip is found by its label.
        val chip = (0 until actions.childCount).map { actions.getChildAt(it) as TextView }
            .first { it.text == app.getString(R.string.autoplay_chip) }
        // The chip follows the setting switched off above.
        assertFalse(chip.isSelected)
    }

    @Test
    fun kidsRowOpensItsDialog() {
        val (_, sheet) = openSheet()
        row(sheet, R.string.kids_mode).performClick()
        idle()
        // The sheet closes before the Kids dialog opens, and that dialog then becomes the latest
        // one and holds the password input.
        assertFalse(sheet.isShowing)
        val kids = ShadowDialog.getLatestDialog()
        assertTrue(kids.isShowing)
        assertNotNull(kids.findViewById<View>(R.id.kidsPasswordInput))
    }

    @Test
    fun updateRowRunsTheCheckAndOpensTheUpdateSheet() {
        val (_, sheet) = openSheet()
        row(sheet, R.string.check_updates).performClick()
        idle()
        assertFalse(sheet.isShowing)
        val update = ShadowDialog.getLatestDialog()
        assertTrue(update.isShowing)
        // Only the text before the first " · " is compared, and it holds the version StubServer
        // reports.
        assertEquals("Version 1.5.0", update.findViewById<TextView>(R.id.updateVersion)!!.text.split(" · ")[0])
    }

    @Test
    fun aboutShowsTheBuildVersion() {
        val (_, sheet) = openSheet()
        row(sheet, R.string.about_telnobex).performClick()
        idle()
        val about = ShadowDialog.getLatestDialog()
        val message = about.findViewById<TextView>(android.R.id.message)!!.text.toString()
        // The About message ends with the build's own VERSION_NAME.
        assertTrue(message, message.endsWith("Version ${BuildConfig.VERSION_NAME}"))
    }

    @Test
    fun signOutClearsTheSessionAndReturnsToSignIn() {
        val (activity, sheet) = openSheet()
        row(sheet, R.string.sign_out).performClick()
        idle()
        // Signing out clears the stored session, finishes MainActivity and starts LoginActivity,
        // which then stays open and shows the phone field.
        assertNull(AuthStore(app).session())
        assertTrue(activity.isFinishing)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        idle()
        assertFalse(login.isFinishing)
        assertTrue(login.findViewById<View>(R.id.phoneInput).isShown)
    }
}
