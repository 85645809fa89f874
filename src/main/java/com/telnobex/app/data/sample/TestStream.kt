package com.telnobex.app.data.sample

/** A publicly hosted stream used to test a playback path. */
data class TestStream(
    val title: String,
    val source: String,
    val url: String,
    val format: StreamFormat,
    val isLive: Boolean = false,
)
