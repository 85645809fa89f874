package com.telnobex.app.ui.subscriptions

import com.telnobex.app.data.model.VideoItem

/** Subscriptions feed: latest videos across followed channels, plus load state. */
data class SubscriptionsState(
    val loading: Boolean = false,
    val channelCount: Int = 0,
    val videos: List<VideoItem> = emptyList(),
    val failed: Boolean = false,
)
