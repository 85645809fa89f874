/*
 * One selectable audio track: display label, language tag and stream URL.
 */
package com.telnobex.app.data.repository

data class AudioTrackOption(
    val label: String,
    val languageTag: String,
    val url: String,
    /** True for the video's original audio track. */
    val original: Boolean
)
