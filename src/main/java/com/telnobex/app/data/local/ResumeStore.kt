/*
 * Every operation reads the whole stored JSON array through all(), changes it as a list and writes
 * the full array back through write(), so index 0 is always the newest entry. The companion's
 * isResumable rule decides both what save keeps and what resumePositionMs returns. None of these
 * calls is synchronized, so two saves running at once can each read the same old list, and the
 * later write wins.
 */
package com.telnobex.app.data.local

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stores resume points for partially-watched videos. A small MRU JSON store
 * (videoId -> position/duration) in SharedPreferences.
 *
 * Positions near the start (the video "just started") and near the end (the video
 * is effectively finished) are not saved, so only genuinely part-watched videos
 * get a resume point. One entry per video, most recently touched first, bounded.
 */
class ResumeStore(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Resume point for [videoId], or null if none is stored. */
    fun get(videoId: String): ResumePoint? = all().firstOrNull { it.videoId == videoId }

    /**
     * The position to resume from for [videoId], or null when there's nothing worth
     * resuming (no stored point, or it falls in the "just started"/"finished" range).
     */
    fun resumePositionMs(videoId: String): Long? {
        val point = get(videoId) ?: return null
        // The rule is applied again on read. For a 600_000 ms video this returns positions from
        // 10_000 up to just under 570_000, and null otherwise.
        return point.positionMs.takeIf { isResumable(it, point.durationMs) }
    }

    /**
     * Records [positionMs] for [videoId]. Moves the entry to the front (most recent).
     * Positions near the start or finished end remove any existing point instead of
     * storing one — there's nothing worth resuming there.
     */
    fun save(videoId: String, positionMs: Long, durationMs: Long) {
        // This returns before anything is removed, so an invalid call leaves an earlier point for
        // the video as it was.
        if (videoId.isBlank() || durationMs <= 0L) return
        val points = all().toMutableList()
        // The old point is removed first, so an unresumable position deletes it instead of leaving
        // a stale resume point behind.
        points.removeAll { it.videoId == videoId }
        if (isResumable(positionMs, durationMs)) {
            points.add(0, ResumePoint(videoId, positionMs, durationMs))
        }
        // Once more than MAX_ITEMS remain, the oldest entries are dropped from the tail.
        while (points.size > MAX_ITEMS) points.removeAt(points.lastIndex)
        write(points)
    }

    fun remove(videoId: String) {
        val points = all().toMutableList()
        if (points.removeAll { it.videoId == videoId }) write(points)
    }

    fun clear() {
        prefs.edit().remove(KEY).apply()
    }

    fun all(): List<ResumePoint> {
        val raw = prefs.getString(KEY, null) ?: return emptyList()
        // Any parse error or missing field discards the whole list and returns empty. The next
        // save then overwrites the stored text.
        return runCatching {
            val array = JSONArray(raw)
            (0 until array.length()).map { i ->
                val o = array.getJSONObject(i)
                ResumePoint(
                    videoId = o.getString("id"),
                    positionMs = o.getLong("pos"),
                    durationMs = o.getLong("dur"),
                )
            }
        }.getOrDefault(emptyList())
    }

    private fun write(points: List<ResumePoint>) {
        val array = JSONArray()
        points.forEach {
            array.put(
                JSONObject()
                    .put("id", it.videoId)
                    .put("pos", it.positionMs)
                    .put("dur", it.durationMs),
            )
        }
        // apply() writes to disk asynchronously, but later reads on these preferences already see
        // the new string.
        prefs.edit().putString(KEY, array.toString()).apply()
    }

    companion object {
        private const val PREFS = "telnobex_resume"
        private const val KEY = "points"
        const val MAX_ITEMS = 200

        /** Don't bother resuming before this point — too close to the start. */
        private const val MIN_RESUME_MS = 10_000L

        /**
         * A video is "finished" (no point saving) once its position reaches this
         * fraction of the duration or is within [FINISHED_TAIL_MS] of the end.
         */
        private const val FINISHED_FRACTION = 0.95f
        private const val FINISHED_TAIL_MS = 15_000L

        fun isResumable(positionMs: Long, durationMs: Long): Boolean {
            if (durationMs <= 0L || positionMs < MIN_RESUME_MS) return false
            // Long times Float is compared as Float. For a duration of 600_000, the fraction gives
            // 570_000 and the tail gives 585_000, so the video counts as near the end from
            // 570_000. For a 20_000 ms video the tail check already holds at 5_000, which is below
            // MIN_RESUME_MS, so no position is resumable.
            val nearEnd = positionMs >= durationMs * FINISHED_FRACTION ||
                (durationMs - positionMs) <= FINISHED_TAIL_MS
            return !nearEnd
        }
    }
}
