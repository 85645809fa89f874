/*
 * Plain JUnit tests of LinkParser.parse on YouTube and direct links, and of interleave and
 * mixForYou.
 */
package com.telnobex.app.util

import com.telnobex.app.data.model.VideoItem
import com.telnobex.app.data.sample.StreamFormat
import org.junit.*
import org.junit.Assert.*

class LinkAndMixTest {
    private val id = "aqz-KE-bpKQ"

    @Test
    fun videoLinksOfEveryFormGiveTheirIdAndOtherLinksAreRejected() {
        // Accepted forms cover v= after another parameter, surrounding spaces, mobile, music,
        // shorts, live and embed paths, and an upper-case scheme and host.
        listOf("https://www.youtube.com/watch?feature=x&v=$id", " https://youtu.be/$id?t=5 ", "https://m.youtube.com/shorts/$id",
            "https://music.youtube.com/watch?v=$id", "https://youtube.com/live/$id", "HTTPS://www.YouTube.com/embed/$id")
            .forEach { assertEquals(it, PastedLink.YouTube(id), LinkParser.parse(it)) }
        // An http youtu.be link, an id shorter than 11 characters and the gaming host are all
        // refused.
        listOf("http://youtu.be/$id", "https://www.youtube.com/watch?v=short", "https://www.youtube.com/channel/UCabcdefghij",
            "https://gaming.youtube.com/watch?v=$id", "cat videos", "https://", "not a url at all ^")
            .forEach { assertNull(it, LinkParser.parse(it)) }
    }

    @Test
    fun directLinksGetTheirFormatFromThePath() {
        assertEquals(PastedLink.Direct("https://cdn.example/live/Index.M3U8?x=1", StreamFormat.HLS, "cdn.example"),
            LinkParser.parse("https://cdn.example/live/Index.M3U8?x=1"))
        assertEquals(StreamFormat.DASH, (LinkParser.parse("https://a.example/v.mpd") as PastedLink.Direct).format)
        assertEquals(StreamFormat.PROGRESSIVE, (LinkParser.parse("https://a.example/v.mp4") as PastedLink.Direct).format)
    }

    private fun v(id: String) = VideoItem(id, id, "", "", 100, null)

    @Test
    fun interleaveTakesOneFromEachSourceInTurnAndTheMixDropsSeenAndRepeats() {
        // Round one takes 1, 4 and 6, round two takes 2 and 5, and round three takes 3; the empty
        // source adds nothing.
        assertEquals(listOf(1, 4, 6, 2, 5, 3), interleave(listOf(listOf(1, 2, 3), listOf(4, 5), emptyList(), listOf(6))))
        assertEquals(emptyList<Int>(), interleave(emptyList<List<Int>>()))
        // The interleaved order is a, b, e, b, d, c; dropping the excluded d and the second b
        // leaves a, b, e, c.
        val mix = mixForYou(listOf(listOf(v("a"), v("b"), v("c")), listOf(v("b"), v("d")), listOf(v("e"))), exclude = setOf("d"))
        assertEquals(listOf("a", "b", "e", "c"), mix.map { it.videoId })
    }
}
