/*
 * Robolectric tests of the shorts screen and its view model. The first test opens the screen with
 * the network off and expects the network error. It then retries by tapping the state view and
 * checks that the player holds the first short. Scrolling the pager to the last short must then
 * append a page and play that short. The second test holds a search or load-more answer, replaces
 * the feed meanwhile, and checks that the late answer no longer changes the state.
 */
package com.telnobex.app.ui.shorts

import android.widget.TextView
import androidx.core.view.isVisible
import androidx.media3.exoplayer.ExoPlayer
import androidx.viewpager2.widget.ViewPager2
import com.telnobex.app.*
import com.telnobex.app.playback.PlaybackKeys
import com.telnobex.app.ui.home.*
import com.telnobex.app.ui.home.Browse.app
import com.telnobex.app.util.PaginationState
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShortsTest {
    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun networkErrorRetriesThenPagerPlaysTheCurrentShortAndLoadsMoreAtTheEnd() {
        val activity = Browse.start()
        // The fragment is the block's result, so the retry tap below runs after the offline block
        // has returned.
        val shorts = Browse.offline {
            val f = Browse.navigate(activity, R.id.shorts) as ShortsFragment
            val vm = f.vm<ShortsViewModel>()
            Browse.waitUntil("error") { vm.uiState.value.error != null }
            assertTrue(f.v<TextView>(R.id.stateView).isVisible)
            assertEquals(app.getString(R.string.error_network), f.v<TextView>(R.id.stateTitle).text)
            f
        }
        val vm = shorts.vm<ShortsViewModel>()
        shorts.v<android.view.View>(R.id.stateView).performClick()
        Browse.waitUntil("shorts") { vm.uiState.value.items.isNotEmpty() }
        val items = vm.uiState.value.items
        // Every short in the feed must last between 1 and 60 seconds; waiting for a non-empty list
        // first keeps all() from passing on an empty one.
        assertTrue(items.all { it.durationSeconds in 1..60 })
        // player is a private field read by reflection, so renaming it in ShortsFragment makes
        // this throw NoSuchFieldException.
        val player = ShortsFragment::class.java.getDeclaredField("player").apply { isAccessible = true }.get(shorts) as ExoPlayer
        fun playing() = player.currentMediaItem
        Browse.waitUntil("playback") { playing() != null }
        assertEquals(items[0].videoId, playing()!!.mediaId)
        assertTrue(playing()!!.localConfiguration!!.uri.toString().contains("/media/${items[0].videoId}/"))
        assertTrue(playing()!!.requestMetadata.extras!!.getString(PlaybackKeys.AUDIO_URL)!!.endsWith(".wav"))
        assertTrue(player.playWhenReady)

        val pager = shorts.requireView().findViewById<ViewPager2>(R.id.shortsPager)
        // Jumps without smooth scrolling; the list must then grow, with the earlier items kept
        // unchanged as its prefix.
        pager.setCurrentItem(items.size - 1, false)
        Browse.waitUntil("more") { vm.uiState.value.items.size > items.size }
        assertEquals(items, vm.uiState.value.items.take(items.size))
        Browse.waitUntil("last played") { playing()?.mediaId == items.last().videoId }
    }

    @Test
    fun aNewFeedDropsTheLoadStillPendingForTheOneItReplaced() {
        val vm = ShortsViewModel(app)
        fun dropsHeld(startHeld: () -> Unit) = HeldSite().use { held ->
            held.hold(startHeld)
            vm.search("dog")
            Browse.waitUntil("dog shorts") { vm.uiState.value.items.isNotEmpty() }
            val dogs = vm.uiState.value
            held.open()
            Browse.waitUntil("held answered") { held.answered.get() > 0 }
            // A hundred idle passes give the released answer time to land; any change to the state
            // would mean it was applied to the feed that replaced it.
            repeat(100) { Browse.idle(); assertEquals(dogs, vm.uiState.value) }
        }
        dropsHeld { vm.search("cat") }
        vm.showForYou()
        Browse.waitUntil("for you") { vm.uiState.value.items.isNotEmpty() }
        assertEquals(PaginationState.IDLE, vm.uiState.value.pagination)
        dropsHeld { vm.loadMore() }
    }
}
