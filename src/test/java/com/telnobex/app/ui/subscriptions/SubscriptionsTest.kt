/*
 * Robolectric test of the subscriptions screen over two seeded channels. The feed must show both
 * channels, and unsubscribing from the manage sheet must shrink both the store and the feed. An
 * offline refresh must show the failure state and an empty store the empty state. A
 * pull-to-refresh must end with the spinner off.
 */
package com.telnobex.app.ui.subscriptions

import android.view.View
import android.widget.*
import androidx.core.view.*
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.telnobex.app.*
import com.telnobex.app.data.local.*
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.ui.home.*
import com.telnobex.app.ui.home.Browse.app
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SubscriptionsTest {
    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun feedShowsFollowedChannelsFailsEmptyAndUnsubscribes() {
        ServiceLocator.subscriptionStore.add(listOf(
            Channel("https://www.youtube.com/channel/UCchess00000", "Chess Square"),
            Channel("https://www.youtube.com/channel/UCdoggo00000", "Doggo Daily"),
        ))
        val activity = Browse.start()
        val subs = Browse.navigate(activity, R.id.subscriptions)
        val vm = subs.vm<SubscriptionsViewModel>()
        fun empty() = subs.v<View>(R.id.subsEmpty)
        fun emptyTitle() = subs.v<TextView>(R.id.subsEmptyTitle).text.toString()
        Browse.waitUntil("feed") { !vm.state.value.loading && vm.state.value.videos.isNotEmpty() }
        val feed = vm.state.value.videos
        assertEquals(setOf("Chess Square", "Doggo Daily"), feed.map { it.channelTitle }.toSet())
        // The first two videos come from different channels, so the feed is not simply grouped by
        // channel.
        assertNotEquals(feed[0].channelTitle, feed[1].channelTitle)
        assertEquals(feed.size, feed.map { it.videoId }.toSet().size)
        assertTrue(!empty().isVisible)

        // Opens the manage sheet, taps the row titled name and waits until the reload it starts is
        // no longer loading.
        fun unsubscribe(name: String) {
            subs.v<View>(R.id.subsManage).performClick()
            val rows = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.sheetRows)
            rows.children.first { it.findViewById<TextView>(R.id.rowTitle).text == name }.performClick()
            Browse.waitUntil("reload") { !vm.state.value.loading }
        }
        unsubscribe("Doggo Daily")
        assertEquals(listOf("Chess Square"), ServiceLocator.subscriptionStore.all().map { it.name })
        assertTrue(vm.state.value.videos.isNotEmpty() && vm.state.value.videos.all { it.channelTitle == "Chess Square" })

        Browse.offline {
            vm.refresh()
            Browse.waitUntil("failure") { !vm.state.value.loading }
            assertTrue(empty().isVisible)
            assertEquals(app.getString(R.string.subs_failed_title), emptyTitle())
        }
        unsubscribe("Chess Square")
        assertTrue(empty().isVisible)
        assertEquals(app.getString(R.string.subs_empty_title), emptyTitle())
        val pull = subs.v<SwipeRefreshLayout>(R.id.subsRefresh)
        // SwipeRefreshLayout has no getter for its listener, so the private mListener field is
        // read by reflection and called directly, as a swipe would; isRefreshing is set first so
        // the assertion shows the screen turning it off.
        pull.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(pull) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        Browse.idle()
        assertFalse(pull.isRefreshing)
    }
}
