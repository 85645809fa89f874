/*
 * Checks MainActivity navigation. When signed in, each bottom tab reaches its destination, and
 * Home's search action is undone with Back. Without a session, MainActivity starts LoginActivity.
 */
package com.telnobex.app.ui

import android.os.Looper
import androidx.navigation.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telnobex.app.MainActivity
import com.telnobex.app.R
import com.telnobex.app.TestApp
import com.telnobex.app.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Before
    fun setUp() = TestApp.reset()

    /**
     * Ten rounds of draining the main looper with 50 ms sleeps between them, so navigation posted
     * from other work settles.
     */
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

    @Test
    fun bottomNavigationSwitchesScreensAndHomeOpensSearch() {
        TestApp.signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        assertFalse(activity.isFinishing)
        val nav = activity.findNavController(R.id.nav_host_fragment)
        val bottom = activity.findViewById<BottomNavigationView>(R.id.bottomNav)
        // The loop ends on Home, so the Home-to-search action below starts from its own
        // destination.
        listOf(R.id.shorts, R.id.subscriptions, R.id.library, R.id.home).forEach { dest ->
            bottom.selectedItemId = dest
            idle()
            assertEquals(dest, nav.currentDestination?.id)
        }
        nav.navigate(R.id.action_home_to_search)
        idle()
        assertEquals(R.id.search, nav.currentDestination?.id)
        // Back pops search and returns to Home.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(R.id.home, nav.currentDestination?.id)
    }

    @Test
    fun withoutSessionTheGuardReturnsToSignIn() {
        // There is no signIn here, so MainActivity has no session and must hand over to
        // LoginActivity.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
