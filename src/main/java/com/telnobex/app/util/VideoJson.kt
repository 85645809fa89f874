/*
 * Converts video lists to and from a compact JSON array string with the short keys id, t, c, p, d
 * and th, so encode and decode must use the same key names.
 */
package com.telnobex.app.util

import com.telnobex.app.data.model.VideoItem

import org.json.JSONArray
import org.json.JSONObject

object VideoJson {

    fun encode(items: List<VideoItem>): String {
        val arr = JSONArray()
        for (item in items) {
            arr.put(JSONObject().apply {
                put("id", item.videoId)
                put("t", item.title)
                put("c", item.channelTitle)
                put("p", item.publishedAt)
                put("d", item.durationSeconds)
                // A null thumbnail is stored as an empty string, and decode turns a blank value
                // back into null.
                put("th", item.thumbnailUrl ?: "")
            })
        }
        return arr.toString()
    }

    fun decode(raw: String?): List<VideoItem> {
        if (raw.isNullOrBlank()) return emptyList()
        return try {
            val arr = JSONArray(raw)
            buildList(arr.length()) {
                for (i in 0 until arr.length()) {
                    val o = arr.optJSONObject(i) ?: continue
                    val id = o.optString("id")
                    // Elements that are not objects, and entries without an id, are skipped rather
                    // than failing the whole list.
                    if (id.isBlank()) continue
                    add(
                        VideoItem(
                            videoId = id,
                            title = o.optString("t"),
                            channelTitle = o.optString("c"),
                            publishedAt = o.optString("p"),
                            durationSeconds = o.optLong("d"),
                            thumbnailUrl = o.optString("th").ifBlank { null },
                        ),
                    )
                }
            }
        } catch (_: Exception) {
            // Any parse failure, such as malformed text, gives an empty list instead of throwing.
            emptyList()
        }
    }
}
