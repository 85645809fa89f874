/*
 * Holds one short's display fields and converts it to a VideoItem.
 */
package com.telnobex.app.data.model

data class ShortItem(
    val videoId: String,
    val title: String,
    val views: String,
    val thumbnailUrl: String,
) {
    /**
     * The duration is fixed at 30 seconds, and the channel and date stay empty.
     */
    fun toVideoItem() = VideoItem(
        videoId = videoId,
        title = title,
        channelTitle = "",
        publishedAt = "",
        durationSeconds = 30,
        thumbnailUrl = thumbnailUrl,
    )
}
