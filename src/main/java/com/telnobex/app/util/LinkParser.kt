package com.telnobex.app.util

import com.telnobex.app.data.sample.StreamFormat
import java.net.URI

/**
 * Validates a user-entered URL and works out how to play it: a YouTube link becomes a
 * [PastedLink.YouTube] video id, any other HTTPS link a [PastedLink.Direct] whose format is
 * picked from its path. Pure and synchronous — no I/O, no Android types. Non-HTTPS,
 * unrecognised YouTube and malformed input yield null.
 */
object LinkParser {

    private val idRegex = Regex("[A-Za-z0-9_-]{11}")

    private val youtubeHosts = setOf("youtube.com", "www.youtube.com", "m.youtube.com", "music.youtube.com")

    /** Parses a pasted string into a playable [PastedLink], or null if it can't be played. */
    fun parse(input: String): PastedLink? {
        val url = input.trim()
        val uri = runCatching { URI(url) }.getOrNull() ?: return null
        if (!"https".equals(uri.scheme, ignoreCase = true)) return null // HTTPS only
        val host = uri.host?.lowercase() ?: return null

        youtubeId(uri, host)?.let { return PastedLink.YouTube(it) }
        if (host == "youtube.com" || host.endsWith(".youtube.com") || host == "youtu.be") return null

        val path = uri.path.orEmpty().lowercase()
        val format = when {
            path.endsWith(".m3u8") -> StreamFormat.HLS
            path.endsWith(".mpd") -> StreamFormat.DASH
            else -> StreamFormat.PROGRESSIVE
        }
        return PastedLink.Direct(url = url, format = format, host = host)
    }

    private fun youtubeId(uri: URI, host: String): String? {
        val id = when {
            host == "youtu.be" -> uri.path.orEmpty().trim('/').substringBefore('/')
            host in youtubeHosts -> {
                val segments = uri.path.orEmpty().trim('/').split('/')
                when (segments.firstOrNull()) {
                    "watch" -> uri.rawQuery.orEmpty().split('&')
                        .firstOrNull { it.startsWith("v=") }?.removePrefix("v=")
                    "shorts", "live", "embed" -> segments.getOrNull(1)
                    else -> null
                }
            }
            else -> null
        }
        return id?.takeIf { idRegex.matches(it) }
    }
}
