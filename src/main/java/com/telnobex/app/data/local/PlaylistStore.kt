/*
 * The "Watch later" queue shown in the Library and read by the player's Up Next. push and remove
 * read the whole list through items(), change it in memory and write it back encoded by VideoJson,
 * the same storage style as WatchHistoryStore.
 */
package com.telnobex.app.data.local

import android.content.Context
import com.telnobex.app.data.model.VideoItem
import com.telnobex.app.util.VideoJson

/**
 * Keeps the user's queue of videos, oldest queued first (the player plays the first eligible
 * entry next), one entry per video.
 *
 * Backed by SharedPreferences as a JSON blob, bounded to [MAX_ITEMS].
 */
class PlaylistStore(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Queues [item] at the end. A video already queued keeps its place. */
    fun push(item: VideoItem) {
        if (item.videoId.isBlank()) return
        val list = items().toMutableList()
        if (list.any { it.videoId == item.videoId }) return
        list.add(item)
        // Beyond MAX_ITEMS, the oldest entries at the front are dropped.
        while (list.size > MAX_ITEMS) list.removeAt(0)
        write(list)
    }

    /** The queue, in play order. */
    fun items(): List<VideoItem> = VideoJson.decode(prefs.getString(KEY, null))

    fun remove(videoId: String) {
        val list = items().toMutableList()
        // Storage is rewritten only when an entry was actually removed.
        if (list.removeAll { it.videoId == videoId }) write(list)
    }

    fun clear() {
        prefs.edit().remove(KEY).apply()
    }

    private fun write(list: List<VideoItem>) {
        prefs.edit().putString(KEY, VideoJson.encode(list)).apply()
    }

    companion object {
        private const val PREFS = "telnobex_playlist"
        private const val KEY = "items"
        const val MAX_ITEMS = 200
    }
}
