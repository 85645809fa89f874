/*
 * One stored resume point of ResumeStore: where a part-watched video was left and how long it is.
 */
package com.telnobex.app.data.local

/** Saved playback position of [videoId], with the video's duration for progress bars. */
data class ResumePoint(
    val videoId: String,
    val positionMs: Long,
    val durationMs: Long,
) {
    /** Watched share from 0 to 1, for the resume bars; 0 when the duration is unknown. */
    val fraction: Float
        get() = if (durationMs <= 0L) 0f else (positionMs.toFloat() / durationMs).coerceIn(0f, 1f)
}
