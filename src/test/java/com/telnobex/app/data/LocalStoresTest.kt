/*
 * Checks the on-device stores on a fresh app state. Watch and search histories keep one
 * newest-first entry per item within their caps. Resume points cover only part-watched videos.
 * Subscriptions match a channel however its URL is written.
 */
package com.telnobex.app.data

import com.telnobex.app.TestApp
import com.telnobex.app.data.local.*
import com.telnobex.app.data.model.VideoItem
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class LocalStoresTest {
    private val app get() = RuntimeEnvironment.getApplication()
    // Builds a minimal item whose title defaults to its ID, so two calls with the same arguments
    // compare equal.
    private fun v(id: String, title: String = id) = VideoItem(id, title, "", "", 100, null)

    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun historiesKeepOneEntryPerItemNewestFirstWithinTheirLimits() {
        // Adds MAX_ITEMS + 5 videos, and only the newest MAX_ITEMS stay, so v1 to v5 drop off.
        val watch = WatchHistoryStore(app)
        (1..WatchHistoryStore.MAX_ITEMS + 5).forEach { watch.add(v("v$it")) }
        // v50 comes back at the front with the new title, and one entry per ID keeps it from
        // appearing twice.
        watch.add(v("v50", "again"))
        // An empty ID is refused, because items[0] is still v50 afterwards.
        watch.add(v(""))
        val items = watch.items()
        assertEquals(WatchHistoryStore.MAX_ITEMS, items.size)
        assertEquals(v("v50", "again"), items[0])
        assertEquals("v${WatchHistoryStore.MAX_ITEMS + 5}", items[1].videoId)
        assertFalse(items.any { it.videoId == "v5" })

        val search = SearchHistoryStore(app)
        (1..25).forEach { search.add("q$it") }
        // The query is trimmed and kept in its own case. q3 has already aged out (only q6 to q25
        // remain), so Q3 is a new entry and pushes q6 out.
        search.add("  Q3 ")
        // Blank input is ignored, which leaves the count at 20.
        search.add("   ")
        assertEquals(20, search.items().size)
        assertEquals(listOf("Q3", "q25", "q24"), search.items().take(3))
        assertEquals(1, search.items().count { it.equals("q3", ignoreCase = true) })
    }

    @Test
    fun resumePointsOnlyForPartWatchedVideosAndSubscriptionsMatchAnyChannelUrlSpelling() {
        val resume = ResumeStore(app)
        resume.save("a", 60_000, 600_000)
        resume.save("b", 9_999, 600_000)
        resume.save("c", 570_000, 600_000)
        resume.save("d", 569_000, 600_000)
        resume.save("e", 15_000, 25_000)
        // b stops short of 10 s, c is at 95% and e belongs to a 25 s video. Only d and a are kept,
        // the later save first.
        assertEquals(listOf("d", "a"), resume.all().map { it.videoId })
        resume.save("a", 599_000, 600_000)
        assertNull(resume.resumePositionMs("a"))
        assertEquals(569_000L, resume.resumePositionMs("d"))

        val subs = SubscriptionStore(app)
        // Two spellings of one channel ID count once and the blank URL is skipped, so add reports
        // 1.
        assertEquals(1, subs.add(listOf(Channel("https://www.youtube.com/channel/UCabcdefghij", "A"),
            Channel("https://m.youtube.com/channel/UCabcdefghij/videos", "A again"), Channel(" ", "blank"))))
        // Matching ignores the host prefix, a trailing path and the case of the ID.
        assertTrue(subs.isSubscribed("https://youtube.com/channel/UCABCDEFGHIJ"))
        subs.remove("https://m.youtube.com/channel/UCabcdefghij/")
        assertTrue(subs.all().isEmpty())
    }
}
