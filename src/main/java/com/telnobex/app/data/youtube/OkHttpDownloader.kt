/*
 * Implements the extractor's Downloader by turning each extractor Request into an OkHttp call and
 * mapping the reply back into an extractor Response. Before sending, the payload passes through
 * rewriteForKids, which reads KidsMode live, so the flag's current value applies to every call.
 * Extractor headers are then layered over the default User-Agent.
 */
package com.telnobex.app.data.youtube

import com.telnobex.app.kids.KidsMode
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.schabi.newpipe.extractor.downloader.Downloader
import org.schabi.newpipe.extractor.downloader.Request
import org.schabi.newpipe.extractor.downloader.Response
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException
import java.io.IOException
import kotlin.text.Charsets

/**
 * Bridges NewPipe Extractor's HTTP needs to an OkHttp client.
 * Handles POST (used by internal YouTube API calls) and forwards headers.
 */
class OkHttpDownloader(private val client: OkHttpClient) : Downloader() {

    companion object {
        const val USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) " +
                "Chrome/120.0.0.0 Safari/537.36"

        // "lockedSafetyMode":false  ->  "lockedSafetyMode":true  (Kids Mode)
        private val LOCKED_SAFETY_OFF =
            Regex("""\"lockedSafetyMode\"\s*:\s*false""")
    }

    /**
     * A 429 reply surfaces as ReCaptchaException rather than as a normal Response, so callers
     * treat rate limiting as a challenge.
     */
    @Throws(IOException::class, ReCaptchaException::class)
    override fun execute(request: Request): Response {
        val url = request.url()

        val builder = okhttp3.Request.Builder()
            .url(url)
            .addHeader("User-Agent", USER_AGENT)

        // Kids Mode: intercept the internal /youtubei/ API calls and flip the
        // lockedSafetyMode flag in the JSON payload to true. Only touches the
        // payload when Kids Mode is actually on.
        val dataToSend = rewriteForKids(url, request.dataToSend())

        // A null payload leaves the request without a body, and the extractor's method name is
        // passed through unchanged.
        val requestBody = dataToSend?.toRequestBody()
        builder.method(request.httpMethod(), requestBody)

        // Forward any headers NewPipe wants to set.
        for ((key, values) in request.headers()) {
            // Removing the key first means an extractor value, including for User-Agent, replaces
            // the default instead of being sent twice; each listed value becomes its own header
            // line.
            builder.removeHeader(key)
            for (v in values) builder.addHeader(key, v)
        }

        // use closes the OkHttp response after the body is read into a string, and also when the
        // 429 branch throws.
        client.newCall(builder.build()).execute().use { resp ->
            if (resp.code == 429) {
                throw ReCaptchaException("reCaptcha Challenge requested", url)
            }
            // The URL comes from resp.request, so after OkHttp follows redirects it names where
            // the reply actually came from.
            return Response(
                resp.code,
                resp.message,
                resp.headers.toMultimap(),
                resp.body?.string(),
                resp.request.url.toString(),
            )
        }
    }

    /**
     * Data is returned untouched unless there is a payload, Kids Mode is on and the URL targets
     * youtubei. For example, "lockedSafetyMode" : false becomes "lockedSafetyMode":true, while a
     * body without that flag is only re-encoded as UTF-8.
     */
    private fun rewriteForKids(url: String, data: ByteArray?): ByteArray? {
        if (data == null || !KidsMode.isOn) return data
        if (!url.contains("youtube.com/youtubei/")) return data

        val text = String(data, Charsets.UTF_8)
        val patched = LOCKED_SAFETY_OFF.replace(text, "\"lockedSafetyMode\":true")
        return patched.toByteArray(Charsets.UTF_8)
    }
}
