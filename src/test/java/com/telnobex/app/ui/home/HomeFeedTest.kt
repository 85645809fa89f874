/*
 * Drives the home screen through Robolectric with seeded watch history, a resume point and one
 * subscription, then checks the built feed rows, chip switching with a failed load and a retry,
 * row taps that open the player, and the TV grid layout. Each test resets the shared app state
 * first, then reads results from the fragment's HomeViewModel state and its views.
 */
package com.telnobex.app.ui.home

import android.content.pm.PackageManager
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.*
import com.telnobex.app.*
import com.telnobex.app.data.local.*
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.ui.home.Browse.app
import com.telnobex.app.ui.player.PlayerActivity
import com.telnobex.app.util.isShort
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {
    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun feedMixesSubscriptionsAndHistoryChipsLoadErrorsRetryAndTapsPlay() {
        // A long-form video is picked so it can appear in the Continue row; a later assertion also
        // checks that it is left out of the main feed.
        val watched = Browse.videos("cat").first { !it.isShort() }
        WatchHistoryStore(app).add(watched)
        // Saving 60 000 of 600 000 ms is what the Continue row later reports as progress 0.1f.
        ResumeStore(app).save(watched.videoId, 60_000, 600_000)
        ServiceLocator.subscriptionStore.add(listOf(Channel("https://www.youtube.com/channel/UCdog0000000", "Doggo Daily")))
        val activity = Browse.start()
        val home = Browse.current(activity) as HomeFragment
        val vm = home.vm<HomeViewModel>()
        // Waiting for loading to end and for rows to exist keeps the assertions off the empty
        // first state.
        Browse.waitUntil("For You") { !vm.state.value.loading && vm.state.value.rows.isNotEmpty() }

        val rows = vm.state.value.rows
        assertEquals(FeedRow.Continue(listOf(ContinueItem(watched, 0.1f))), rows.first())
        assertTrue(rows.any { it is FeedRow.Shorts })
        val feed = rows.filterIsInstance<FeedRow.Video>().map { it.video }
        assertTrue(feed.size >= 12)
        // Both the newly subscribed channel and another channel must show up among the video rows.
        assertTrue(feed.any { it.channelTitle == "Doggo Daily" } && feed.any { it.channelTitle == "Cat Corner" })
        assertFalse(feed.any { it.videoId == watched.videoId || it.isShort() })

        val chips = home.v<android.view.ViewGroup>(R.id.chipContainer)
        val feedState = home.v<android.view.View>(R.id.feedState)
        Browse.offline {
            // Chip 1 is tapped while offline, so its load fails; the error state must still leave
            // that chip selected.
            chips.getChildAt(1).performClick()
            Browse.waitUntil("error") { vm.state.value.error }
            assertTrue(feedState.isVisible)
            assertTrue(chips.getChildAt(1).isSelected)
        }
        home.v<TextView>(R.id.feedRetry).performClick()
        Browse.waitUntil("music") { !vm.state.value.loading && vm.state.value.rows.isNotEmpty() }
        assertFalse(feedState.isVisible)
        // The cast fails the test if the music feed holds any row other than a plain video.
        val music = vm.state.value.rows.map { (it as FeedRow.Video).video }
        assertTrue(music.all { it.channelTitle in setOf("Guitar Lab", "Piano Hour") && !it.isShort() })

        val list = home.v<RecyclerView>(R.id.feedList)
        Browse.row(list, 0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, started.component?.className)
        assertEquals(music[0].videoId, started.getStringExtra("extra_video_id"))
    }

    @Test
    fun tvShowsTheFeedAsAGridOfThreeWithFullWidthShelves() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        val activity = Browse.start()
        val home = Browse.current(activity) as HomeFragment
        val vm = home.vm<HomeViewModel>()
        Browse.waitUntil("feed") { vm.state.value.rows.isNotEmpty() }
        val grid = home.v<RecyclerView>(R.id.feedList).layoutManager as GridLayoutManager
        assertEquals(3, grid.spanCount)
        val rows = vm.state.value.rows
        // Video rows take one of the three spans, while every other row kind spans the full width.
        rows.forEachIndexed { i, row -> assertEquals(if (row is FeedRow.Video) 1 else 3, grid.spanSizeLookup.getSpanSize(i)) }
    }
}
