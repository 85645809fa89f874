/*
 * Common video record that FeedVideo and ShortItem convert into; the thumbnail may be null.
 */
package com.telnobex.app.data.model

data class VideoItem(
    val videoId: String,
    val title: String,
    val channelTitle: String,
    val publishedAt: String,
    val durationSeconds: Long,
    val thumbnailUrl: String?
)
