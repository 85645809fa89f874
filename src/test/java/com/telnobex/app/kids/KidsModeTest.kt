/*
 * Drives the home feed through a kids-mode switch. History and resume points are seeded and the
 * feed is loaded. Turning kids mode on must then reload the feed without blocked titles and make
 * an age-restricted ID fail to resolve.
 */
package com.telnobex.app.kids

import com.telnobex.app.TestApp
import com.telnobex.app.data.local.*
import com.telnobex.app.data.model.VideoItem
import com.telnobex.app.data.repository.*
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.ui.home.*
import com.telnobex.app.ui.home.Browse.app
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KidsModeTest {
    @Before
    fun setUp() = TestApp.reset()

    /**
     * KidsMode.set is global, so it is switched off after every test, including a failed one.
     */
    @After
    fun tearDown() = KidsMode.set(false)

    /**
     * Only ID, title and length vary, with 30 used for shorts and 600 for full-length videos.
     */
    private fun video(id: String, title: String, seconds: Long) = VideoItem(id, title, "Chan", "", seconds, null)

    @Test
    fun turningKidsModeOnRefiltersTheFeedAndRefusesAgeRestrictedVideos() {
        val clean = video("cleanVideo1", "Garden tour", 600)
        val blocked = video("blockVideo1", "Hot scenes compilation", 600)
        val cleanShort = video("cleanShort1", "Quick garden tip", 30)
        val blockedShort = video("blockShort1", "Bikini try on", 30)
        // Items are added oldest first, so the history reads clean, blocked, cleanShort,
        // blockedShort.
        listOf(blockedShort, cleanShort, blocked, clean).forEach { WatchHistoryStore(app).add(it) }
        // One minute into ten leaves both long videos part-watched, and those are what the
        // Continue shelf must show.
        listOf(clean, blocked).forEach { ResumeStore(app).save(it.videoId, 60_000, 600_000) }
        val activity = Browse.start()
        val vm = Browse.current(activity).vm<HomeViewModel>()
        // Returns the IDs of the single Continue row and of the first Shorts row as a pair.
        fun shelves(): Pair<List<String>, List<String>> {
            val rows = vm.state.value.rows
            return rows.filterIsInstance<FeedRow.Continue>().single().items.map { it.video.videoId } to
                rows.filterIsInstance<FeedRow.Shorts>().first().items.map { it.videoId }
        }
        Browse.waitUntil("feed") { !vm.state.value.loading && vm.state.value.rows.isNotEmpty() }
        // Compared as a set, so only membership is checked here.
        assertEquals(setOf("cleanVideo1", "blockVideo1"), shelves().first.toSet())
        assertEquals(listOf("cleanShort1", "blockShort1"), shelves().second)

        KidsMode.set(true)
        // Turning kids mode on reloads the feed, so this waits for loading to finish again before
        // reading the rows.
        Browse.waitUntil("refiltered") { !vm.state.value.loading && vm.state.value.rows.isNotEmpty() }
        assertEquals(listOf("cleanVideo1") to listOf("cleanShort1"), shelves())
        // With kids mode on this ID fails as RESTRICTED, and with it off the same call succeeds.
        val restricted = runBlocking { ServiceLocator.videoRepository.resolveStreams("tvMCfkbKseA") }
        assertEquals(SearchError.RESTRICTED, (restricted as StreamOutcome.Failure).error)
        KidsMode.set(false)
        assertTrue(runBlocking { ServiceLocator.videoRepository.resolveStreams("tvMCfkbKseA") } is StreamOutcome.Success)
    }
}
