/*
 * Each change reads the list with items(), builds a new list and saves it through write(), which
 * is also where the list is cut to MAX_ITEMS. Stored text that fails to parse reads as an empty
 * history.
 */
package com.telnobex.app.data.local

import android.content.Context
import org.json.JSONArray

/** Keeps recent unique search queries, most recent first. */
class SearchHistoryStore(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun items(): List<String> {
        val raw = prefs.getString(KEY, null) ?: return emptyList()
        return runCatching {
            val array = JSONArray(raw)
            (0 until array.length()).map { array.getString(it) }
        }.getOrDefault(emptyList())
    }

    fun add(query: String) {
        val clean = query.trim()
        if (clean.isEmpty()) return
        // The new query keeps its own casing and goes first. Older entries that differ only in
        // case are dropped, so adding "Cats" replaces "cats".
        write(listOf(clean) + items().filterNot { it.equals(clean, ignoreCase = true) })
    }

    fun remove(query: String) {
        // Unlike add, this does not trim the query before matching.
        write(items().filterNot { it.equals(query, ignoreCase = true) })
    }

    fun clear() {
        prefs.edit().remove(KEY).apply()
    }

    private fun write(items: List<String>) {
        val array = JSONArray()
        items.take(MAX_ITEMS).forEach(array::put)
        prefs.edit().putString(KEY, array.toString()).apply()
    }

    private companion object {
        const val PREFS = "telnobex_search_history"
        const val KEY = "queries"
        const val MAX_ITEMS = 20
    }
}
