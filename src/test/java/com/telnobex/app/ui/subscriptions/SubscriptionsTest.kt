package com.telnobex.app.ui.subscriptions

import com.telnobex.app.TestApp
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.telnobex.app.R
import com.telnobex.app.data.local.Channel
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.ui.home.Browse
import com.telnobex.app.ui.home.Browse.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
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
        val vm = ViewModelProvider(subs)[SubscriptionsViewModel::class.java]
        fun empty() = subs.requireView().findViewById<View>(R.id.subsEmpty)
        fun emptyTitle() = subs.requireView().findViewById<TextView>(R.id.subsEmptyTitle).text.toString()
        Browse.waitUntil("feed") { !vm.state.value.loading && vm.state.value.videos.isNotEmpty() }
        val feed = vm.state.value.videos
        assertEquals(setOf("Chess Square", "Doggo Daily"), feed.map { it.channelTitle }.toSet())
        assertNotEquals(feed[0].channelTitle, feed[1].channelTitle)
        assertEquals(feed.size, feed.map { it.videoId }.toSet().size)
        assertTrue(!empty().isVisible)

        fun unsubscribe(name: String) {
            subs.requireView().findViewById<View>(R.id.subsManage).performClick()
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
    }
}
