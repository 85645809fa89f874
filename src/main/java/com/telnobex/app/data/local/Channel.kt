/*
 * One subscribed channel as SubscriptionStore keeps it: link, display name and avatar link. The
 * avatar may be an empty string when none is known.
 */
package com.telnobex.app.data.local

/** A followed channel; [url] is its identity (see SubscriptionStore.key). */
data class Channel(
    val url: String,
    val name: String,
    val avatarUrl: String = "",
)
