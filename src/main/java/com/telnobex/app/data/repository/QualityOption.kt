/*
 * One playable quality choice: label, pixel height, video URL and optional separate audio.
 */
package com.telnobex.app.data.repository

data class QualityOption(
    val label: String,
    val height: Int,
    val videoUrl: String,
    /**
     * Separate audio source for a video-only stream; null when [videoUrl]
     * already carries audio.
     */
    val audioUrl: String?
)
