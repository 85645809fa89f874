package com.telnobex.app.playback

/**
 * String keys for MediaItem-level extras that carry custom per-item fields to
 * [StreamMediaSourceFactory] and the session callback.
 */
object PlaybackKeys {
    /** String URI of a separate audio track to merge with a video-only MediaItem. */
    const val AUDIO_URL = "telnobex.audioUrl"

    /** Marks a direct item. */
    const val IS_DIRECT = "telnobex.direct"

    /** Mime type to force on the MediaItem when it is resolved. */
    const val MIME_TYPE = "telnobex.mimeType"

    /** Video height threaded onto the MediaItem. */
    const val HEIGHT = "telnobex.height"

    /** Marks a live item. */
    const val IS_LIVE = "telnobex.live"

    /** Human label of [AUDIO_URL]. */
    const val AUDIO_LABEL = "telnobex.audioLabel"

    /** JSON array of subtitle entries ({url, mime, lang?, label?}) rebuilt into subtitle
     *  configurations when media items are added to the session. */
    const val SUBTITLES = "telnobex.subtitles"

    /** Direct-format payload for the item. */
    const val DIRECT_FORMAT = "telnobex.directFormat"

    /** User agent presented on every HTTP request made by the playback service. */
    const val USER_AGENT =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) " +
            "Chrome/120.0.0.0 Safari/537.36"
}
