/*
 * Checks two loading rules. ChunkedRangeDataSource rewrites reads of googlevideo playback URLs
 * that carry clen into successive range requests. StreamLoadErrorPolicy gives up at once on
 * dead-URL status codes but retries other errors. Upstream records every DataSpec it is opened
 * with and serves the size the URL's range asks for, so requested ranges can be compared with
 * bytes read.
 */
package com.telnobex.app.playback

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaybackRulesTest {
    /** Upstream that serves each range it is asked for (or [served] bytes of it) and records the opens. */
    private class Upstream(private val served: Long? = null) : DataSource {
        val opened = mutableListOf<DataSpec>()
        private var left = 0L
        override fun open(dataSpec: DataSpec): Long {
            opened += dataSpec
            // Reads the range query as first-last. The size is inclusive, so 0-4999 is 5000 bytes,
            // and a URL without range counts as 100 bytes.
            val range = dataSpec.uri.getQueryParameter("range")?.split('-')?.map { it.toLong() }
            val size = range?.let { it[1] - it[0] + 1 } ?: 100L
            // served caps what read returns without changing what open reports, which produces a
            // short chunk.
            left = served ?: size
            return size
        }
        override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
            if (left == 0L) return C.RESULT_END_OF_INPUT
            // Hands out at most length bytes per call and counts them off left.
            return minOf(length.toLong(), left).toInt().also { left -= it }
        }
        override fun getUri(): Uri? = opened.lastOrNull()?.uri
        override fun close() = Unit
        override fun addTransferListener(transferListener: TransferListener) = Unit
    }

    private val mib = 1024L * 1024
    private fun spec(url: String, position: Long = 0, length: Long = C.LENGTH_UNSET.toLong()) =
        DataSpec.Builder().setUri(url).setPosition(position).setLength(length).build()
    private fun drain(source: DataSource): Long {
        val buffer = ByteArray(mib.toInt())
        var total = 0L
        // Reads until end of input and returns the byte count.
        while (true) { val n = source.read(buffer, 0, buffer.size); if (n == C.RESULT_END_OF_INPUT) return total; total += n }
    }

    @Test
    fun chunkedSourceSplitsGooglevideoReadsIntoRanges() {
        val url = "https://r1.googlevideo.com/videoplayback?itag=18&clen=${25 * mib}"
        val upstream = Upstream()
        val source = ChunkedRangeDataSource(upstream)
        // An open at byte 1000 reports the rest of the clen, 25 MiB minus 1000.
        assertEquals(25 * mib - 1000, source.open(spec(url, position = 1000)))
        assertEquals(25 * mib - 1000, drain(source))
        // Chunks are 10 MiB each: 1000 to 10 MiB+999, then the next 10 MiB, then the remainder up
        // to clen-1, making three opens in all.
        assertEquals(
            listOf("1000-${10 * mib + 999}", "${10 * mib + 1000}-${20 * mib + 999}", "${20 * mib + 1000}-${25 * mib - 1}"),
            upstream.opened.map { it.uri.getQueryParameter("range") },
        )
        // The window travels in the range query, so each upstream spec starts at 0 with unset
        // length.
        assertTrue(upstream.opened.all { it.position == 0L && it.length == C.LENGTH_UNSET.toLong() })
        // The source still reports the caller's URL, without the range query.
        assertEquals(Uri.parse(url), source.uri)
        // A bounded open asks for just its window.
        source.close()
        assertEquals(5000L, source.open(spec(url, position = 0, length = 5000)))
        assertEquals("0-4999", upstream.opened.last().uri.getQueryParameter("range"))
    }

    @Test
    fun chunkedSourcePassesOtherUrlsThroughAndFailsOnShortChunk() {
        // Other hosts, URLs already holding range or ratebypass=yes, and URLs without clen pass
        // through unchanged with one upstream open.
        listOf(
            "https://example.com/v.mp4?clen=5000",
            "https://r1.googlevideo.com/videoplayback?clen=5000&range=0-99",
            "https://r1.googlevideo.com/videoplayback?clen=5000&ratebypass=yes",
            "https://r1.googlevideo.com/videoplayback?itag=18",
        ).forEach { url ->
            val upstream = Upstream()
            val source = ChunkedRangeDataSource(upstream)
            assertEquals(100L, source.open(spec(url)))
            assertEquals(listOf(Uri.parse(url)), upstream.opened.map { it.uri })
            assertEquals(100L, drain(source))
        }
        val short = ChunkedRangeDataSource(Upstream(served = 10))
        short.open(spec("https://r1.googlevideo.com/videoplayback?clen=5000"))
        // Upstream delivers 10 bytes of a 5000-byte range, and the short chunk throws IOException
        // instead of ending quietly.
        assertThrows(IOException::class.java) { drain(short) }
    }

    @Test
    fun loadErrorPolicyStopsOnlyForDeadUrls() {
        val policy = StreamLoadErrorPolicy()
        val dataSpec = spec("https://r1.googlevideo.com/videoplayback")
        fun delay(e: IOException) = policy.getRetryDelayMsFor(
            LoadErrorHandlingPolicy.LoadErrorInfo(LoadEventInfo(1, dataSpec, 0), MediaLoadData(C.DATA_TYPE_MEDIA), e, 2),
        )
        fun status(code: Int) = HttpDataSource.InvalidResponseCodeException(code, null, null, emptyMap(), dataSpec, ByteArray(0))
        // 403, 404 and 410 return C.TIME_UNSET, so loading stops; a 500 and a plain IOException
        // get a positive delay.
        listOf(403, 404, 410).forEach { assertEquals(C.TIME_UNSET, delay(status(it))) }
        assertTrue(delay(status(500)) > 0)
        assertTrue(delay(IOException("reset")) > 0)
        // More than three retries are allowed for media loads.
        assertTrue(policy.getMinimumLoadableRetryCount(C.DATA_TYPE_MEDIA) > 3)
    }
}
