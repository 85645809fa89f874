/*
 * Immutable record of one channel result: link, name, optional avatar, subscriber text and
 * verified flag.
 */
package com.telnobex.app.data.model

data class ChannelResult(
    val url: String,
    val name: String,
    val avatarUrl: String?,
    val subscribersText: String,
    val verified: Boolean,
)
