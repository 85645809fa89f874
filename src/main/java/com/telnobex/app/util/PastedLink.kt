package com.telnobex.app.util

import com.telnobex.app.data.sample.StreamFormat

/**
 * What a pasted URL resolved to — the output of pure URL parsing. A sealed type so the
 * caller handles both cases: a [YouTube] link by its video id, a [Direct] link by its URL
 * and [Direct.format].
 */
sealed class PastedLink {
    /** A YouTube link, identified by [videoId]. */
    data class YouTube(val videoId: String) : PastedLink()

    /** A direct media URL with its detected stream format and host. */
    data class Direct(val url: String, val format: StreamFormat, val host: String) : PastedLink()
}
