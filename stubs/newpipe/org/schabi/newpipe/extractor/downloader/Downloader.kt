// Stand-in for org.schabi.newpipe.extractor.downloader (NewPipe Extractor's HTTP abstraction:
// Downloader, Request, Response). Only the members TelnoBex calls; the app supplies the real
// implementation (OkHttpDownloader) through NewPipe.init.
package org.schabi.newpipe.extractor.downloader

import java.io.IOException

/** The HTTP client the extractor uses; the app passes its implementation to NewPipe.init. */
abstract class Downloader {
    @Throws(IOException::class)
    abstract fun execute(request: Request): Response

    /** Plain GET through [execute]. */
    @Throws(IOException::class)
    fun get(url: String): Response = execute(Request("GET", url, emptyMap(), null))
}

/** One request the extractor wants sent. */
class Request(
    private val httpMethod: String,
    private val url: String,
    private val headers: Map<String, List<String>>,
    private val dataToSend: ByteArray?,
) {
    fun httpMethod(): String = httpMethod
    fun url(): String = url
    fun headers(): Map<String, List<String>> = headers
    fun dataToSend(): ByteArray? = dataToSend
}

/** The reply a Downloader hands back. */
class Response(
    private val responseCode: Int,
    private val responseMessage: String,
    private val responseHeaders: Map<String, List<String>>,
    private val responseBody: String?,
    private val latestUrl: String,
) {
    fun responseCode(): Int = responseCode
    fun responseMessage(): String = responseMessage
    fun responseHeaders(): Map<String, List<String>> = responseHeaders
    fun responseBody(): String = responseBody ?: ""
    fun latestUrl(): String = latestUrl
}
