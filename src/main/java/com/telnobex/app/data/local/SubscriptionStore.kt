/*
 * Channels are compared by key(), which reduces a URL to its channel id or to a normalized URL, so
 * different spellings of one channel count once. all(), add and remove are synchronized on this
 * instance, so one add or remove finishes its read and write before another starts. isSubscribed
 * only reads, through all().
 */
package com.telnobex.app.data.local

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * Local channel subscriptions, persisted as a JSON list in SharedPreferences.
 */
class SubscriptionStore(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @Synchronized
    fun all(): List<Channel> {
        val raw = prefs.getString(KEY, null) ?: return emptyList()
        return runCatching {
            val array = JSONArray(raw)
            (0 until array.length()).mapNotNull { i ->
                val o = array.optJSONObject(i) ?: return@mapNotNull null
                val url = o.optString("u")
                if (url.isBlank()) null else Channel(url, o.optString("n"), o.optString("a"))
            }
        }.getOrDefault(emptyList())
    }

    fun isSubscribed(url: String): Boolean {
        val key = key(url)
        return all().any { key(it.url) == key }
    }

    /** Adds channels, skipping any already subscribed. Returns how many were added. */
    @Synchronized
    fun add(channels: List<Channel>): Int {
        val current = all().toMutableList()
        val seen = current.map { key(it.url) }.toMutableSet()
        var added = 0
        channels.forEach { channel ->
            if (channel.url.isNotBlank() && seen.add(key(channel.url))) {
                // Each new channel is inserted at the front, so in one batch the last channel
                // added ends up first.
                current.add(0, channel)
                added++
            }
        }
        if (added > 0) save(current)
        return added
    }

    @Synchronized
    fun remove(url: String) {
        val key = key(url)
        // This writes even when no channel matched.
        save(all().filterNot { key(it.url) == key })
    }

    private fun save(channels: List<Channel>) {
        val array = JSONArray()
        channels.forEach {
            array.put(JSONObject().put("u", it.url).put("n", it.name).put("a", it.avatarUrl))
        }
        prefs.edit().putString(KEY, array.toString()).apply()
    }

    /** Stable identity for a channel: its channel id when present, else the URL. */
    private fun key(url: String): String =
        CHANNEL_ID.find(url)?.groupValues?.get(1)?.lowercase() ?: url.trim().lowercase().trimEnd('/')

    private companion object {
        const val PREFS = "telnobex_subscriptions"
        const val KEY = "channels"
        // The id needs at least ten letters, digits, underscores or hyphens after "channel/". A
        // URL containing "channel/AbCdEfGhIjKl" keys as "abcdefghijkl". Without that pattern, "
        // Foo/ " keys as "foo".
        val CHANNEL_ID = Regex("channel/([A-Za-z0-9_-]{10,})")
    }
}
