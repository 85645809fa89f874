/*
 * Runs the repository against the test site. Searches differ per query and can page on,
 * suggestions complete a prefix, and a result's ID resolves to on-demand media with a fixed
 * quality ladder.
 */
package com.telnobex.app.data

import com.telnobex.app.TestApp
import com.telnobex.app.data.repository.*
import com.telnobex.app.di.ServiceLocator
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoRepositoryTest {
    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun searchesPagesSuggestsAndResolvesAStreamFromTheSite() = runBlocking {
        val repo = ServiceLocator.videoRepository
        val cats = (repo.search("cat", null) as SearchOutcome.Success).page
        val chess = (repo.search("chess", null) as SearchOutcome.Success).page
        assertTrue(cats.items.isNotEmpty() && chess.items.isNotEmpty())
        assertNotEquals(cats.items.map { it.videoId }.toSet(), chess.items.map { it.videoId }.toSet())
        assertTrue(cats.items.all { it.channelTitle == "Cat Corner" })
        // Passing back nextPage gives a page that shares no IDs with the first.
        val next = (repo.search("cat", cats.nextPage!!) as SearchOutcome.Success).page
        assertTrue(next.items.isNotEmpty() && next.items.none { n -> cats.items.any { it.videoId == n.videoId } })
        val suggestions = repo.suggestions("gui")
        assertTrue(suggestions.isNotEmpty() && suggestions.all { it.startsWith("gui") })
        val media = (repo.resolveStreams(cats.items[0].videoId) as StreamOutcome.Success).media
        assertEquals(PlaybackType.VOD, media.type)
        // Qualities come highest first, and the test expects exactly 720, 480 and 360.
        assertEquals(listOf(720, 480, 360), media.qualities.map { it.height })
        // The chosen stream URL carries the video ID as a path segment under /media/.
        assertTrue(media.qualities[0].videoUrl.contains("/media/${cats.items[0].videoId}/"))
        assertEquals("Cat Corner", media.uploader)
    }
}
