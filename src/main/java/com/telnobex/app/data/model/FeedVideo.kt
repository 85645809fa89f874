/*
 * Holds one feed entry's display strings and converts it to a VideoItem.
 */
package com.telnobex.app.data.model

data class FeedVideo(
    val videoId: String,
    val title: String,
    val channelName: String,
    val metaLine: String,
    val durationText: String,
    val thumbnailUrl: String,
) {
    /**
     * The publish date and duration become an empty string and zero.
     */
    fun toVideoItem() = VideoItem(
        videoId = videoId,
        title = title,
        channelTitle = channelName,
        publishedAt = "",
        durationSeconds = 0L,
        thumbnailUrl = thumbnailUrl,
    )
}
