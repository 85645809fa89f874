/*
 * Wraps another DataSource and, for qualifying URLs, serves one logical open as a series of
 * upstream opens, each limited by a range query parameter of at most CHUNK_SIZE bytes. open picks
 * the mode, fixes the byte window and opens the first chunk. read drains the current chunk and
 * calls openNextChunk when it is empty, until nextPosition reaches endExclusive. The mode flag and
 * positions are instance state shared by open, read and close, so open must come before read. When
 * the URL does not qualify, each call goes straight to upstream.
 */
package com.telnobex.app.playback

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import java.io.IOException

/**
 * Re-opens googlevideo progressive requests as bounded CHUNKS instead of ONE unbounded GET.
 *
 * A single logical open is split internally into 10 MiB `&range=a-b` GETs, so Media3/ExoPlayer
 * get the full reported length and still read sequentially (seeking = re-opening at a new
 * position, which just restarts the chunking).
 *
 * No-op/passthrough whenever chunking doesn't apply:
 *  - non-googlevideo hosts
 *  - URLs that ALREADY carry `&range=`
 *  - URLs with `&ratebypass=yes`
 *  - URLs without a parseable `clen`, or an open position at or past it
 */
class ChunkedRangeDataSource(private val upstream: DataSource) : DataSource {

    companion object {
        // Size of each internal GET (10 MiB).
        private const val CHUNK_SIZE = 10L * 1024 * 1024
    }

    /** Wraps an upstream factory so each created source chunks its own connections
     *  independently. */
    class Factory(private val upstreamFactory: DataSource.Factory) : DataSource.Factory {
        /**
         * Each call wraps a fresh upstream source, so chunk state is never shared between two
         * loaders.
         */
        override fun createDataSource(): DataSource =
            ChunkedRangeDataSource(upstreamFactory.createDataSource())
    }

    /**
     * Kept so openNextChunk can rebuild every ranged request from the caller's URI and headers,
     * and so getUri can report the URI without the added range.
     */
    private var originalSpec: DataSpec? = null
    /**
     * Selects the passthrough or chunked path for read and getUri until the next open or close.
     */
    private var chunked = false

    private var nextPosition = 0L      // next absolute offset to fetch from the network
    private var endExclusive = 0L      // one past the last byte the consumer wants
    private var chunkOpen = false
    private var chunkRemaining = 0L    // bytes left in the OPEN upstream chunk

    override fun addTransferListener(transferListener: TransferListener) =
        upstream.addTransferListener(transferListener)

    override fun open(dataSpec: DataSpec): Long {
        originalSpec = dataSpec
        // Null when clen is absent or not a number, which disables chunking.
        val total = totalLength(dataSpec.uri)
        // Only chunk a recognised full-length googlevideo progressive URL with a
        // position inside it. Anything else passes straight through untouched.
        chunked = total != null && shouldChunk(dataSpec.uri) && dataSpec.position < total

        if (!chunked) return upstream.open(dataSpec)

        nextPosition = dataSpec.position
        // Example: clen 25,000,000 and position 1,000,000 with no length gives endExclusive
        // 25,000,000, and open returns 24,000,000; with length 5,000,000 it is min(25,000,000,
        // 6,000,000) = 6,000,000.
        endExclusive = if (dataSpec.length != C.LENGTH_UNSET.toLong()) {
            minOf(total!!, dataSpec.position + dataSpec.length)
        } else total!!
        // With chunkOpen false, openNextChunk skips closing upstream before the first chunk.
        chunkOpen = false
        chunkRemaining = 0L
        openNextChunk()
        // Report only the bytes in this logical open.
        return endExclusive - dataSpec.position
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (!chunked) return upstream.read(buffer, offset, length)
        if (length == 0) return 0

        // open already sized the first chunk, so this branch opens only the second and later
        // chunks.
        if (chunkRemaining <= 0) {
            // Current chunk drained - roll into the next, or signal end of stream.
            if (nextPosition >= endExclusive) return C.RESULT_END_OF_INPUT
            openNextChunk()
        }
        // Capping at chunkRemaining keeps a single read inside the current range, so one read
        // never spans two upstream connections.
        val toRead = minOf(length.toLong(), chunkRemaining).toInt()
        val n = upstream.read(buffer, offset, toRead)
        // open already reported the full window length, so a short chunk is raised as an error
        // instead of being passed on as end of input.
        if (n == C.RESULT_END_OF_INPUT) {
            // Upstream ended before our declared chunk end (truncated).
            throw IOException("Unexpected end of chunk at position $nextPosition")
        }
        chunkRemaining -= n
        nextPosition += n
        return n
    }

    /**
     * In chunked mode upstream.uri carries the appended range parameter, so the caller's URI is
     * returned instead.
     */
    override fun getUri(): Uri? =
        if (chunked) originalSpec?.uri else upstream.uri

    override fun getResponseHeaders(): MutableMap<String, MutableList<String>> =
        upstream.responseHeaders

    /**
     * originalSpec and the positions are left as they are; the next open overwrites them.
     */
    override fun close() {
        chunked = false
        chunkOpen = false
        chunkRemaining = 0
        upstream.close()
    }

    private fun openNextChunk() {
        val spec = originalSpec ?: throw IllegalStateException("open() not called")
        if (chunkOpen) {
            // Release the previous range's connection before opening the next range.
            upstream.close()
            chunkOpen = false
        }
        val start = nextPosition
        // Example: start 20,971,520 with endExclusive 25,000,000 gives end = min(31,457,280,
        // 25,000,000) - 1 = 24,999,999, a final chunk of 4,028,480 bytes.
        val end = minOf(start + CHUNK_SIZE, endExclusive) - 1 // inclusive end
        val rangedUri = spec.uri.buildUpon()
            .appendQueryParameter("range", "$start-$end")
            .build()
        // The byte window travels in the range parameter, so the chunk spec starts at position 0
        // with no length; keeping the caller's position would offset a second time inside the
        // range response.
        val chunkSpec = spec.buildUpon()
            .setUri(rangedUri)
            .setPosition(0)
            .setLength(C.LENGTH_UNSET.toLong())
            .build()
        // Set before upstream.open, so the next openNextChunk closes upstream even if this open
        // threw.
        chunkOpen = true
        val opened = upstream.open(chunkSpec)
        // Track the smaller of the reported length and the requested range size.
        chunkRemaining = if (opened != C.LENGTH_UNSET.toLong()) {
            minOf(opened, end - start + 1)
        } else end - start + 1
    }

    private fun shouldChunk(uri: Uri): Boolean {
        val host = uri.host ?: return false
        val isVideoplayback = host.endsWith("googlevideo.com")
        // Don't chunk if the URL already carries its own range.
        val hasOwnRange = uri.getQueryParameter("range") != null
        // ratebypass=yes URLs are left as a single request.
        val rateBypass = uri.getQueryParameter("ratebypass") == "yes"
        // All three must hold; failing any one leaves the URL unchunked.
        return isVideoplayback && !hasOwnRange && !rateBypass
    }

    private fun totalLength(uri: Uri): Long? = uri.getQueryParameter("clen")?.toLongOrNull()
}
