/*
 * add and remove read the whole list through items(), change it in memory and write it back
 * encoded by VideoJson. items() passes the raw stored string, or null when nothing is stored, to
 * VideoJson.decode.
 */
package com.telnobex.app.data.local

import android.content.Context
import com.telnobex.app.data.model.VideoItem
import com.telnobex.app.util.VideoJson

/**
 * Keeps a small MRU watch history (most recent first, one entry per video).
 *
 * Backed by SharedPreferences as a JSON blob, bounded to [MAX_ITEMS].
 */
class WatchHistoryStore(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Records a watched video. Moves it to the top if already present. */
    fun add(item: VideoItem) {
        if (item.videoId.isBlank()) return
        val list = items().toMutableList()
        // Removing any earlier entry before inserting at index 0 keeps one entry per video. A
        // rewatched video moves to the top and carries the newly passed item data.
        list.removeAll { it.videoId == item.videoId }
        list.add(0, item)
        // Beyond MAX_ITEMS, the oldest entries at the end are dropped.
        while (list.size > MAX_ITEMS) list.removeAt(list.lastIndex)
        prefs.edit().putString(KEY, VideoJson.encode(list)).apply()
    }

    /** Watch history, most recent first. */
    fun items(): List<VideoItem> = VideoJson.decode(prefs.getString(KEY, null))

    fun remove(videoId: String) {
        val list = items().toMutableList()
        // Storage is rewritten only when an entry was actually removed.
        if (list.removeAll { it.videoId == videoId }) {
            prefs.edit().putString(KEY, VideoJson.encode(list)).apply()
        }
    }

    fun clear() {
        prefs.edit().remove(KEY).apply()
    }

    companion object {
        private const val PREFS = "telnobex_history"
        private const val KEY = "items"
        const val MAX_ITEMS = 100
    }
}
