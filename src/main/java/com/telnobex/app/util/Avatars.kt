package com.telnobex.app.util

import android.graphics.Color

/**
 * A small deterministic palette for channel-avatar fallbacks: a coloured circle with the
 * channel's initial, where the colour is derived from the name's hash so each channel keeps
 * a stable colour across views.
 */
object Avatars {

    private val palette = intArrayOf(
        Color.parseColor("#C62828"),
        Color.parseColor("#AD1457"),
        Color.parseColor("#6A1B9A"),
        Color.parseColor("#283593"),
        Color.parseColor("#00695C"),
        Color.parseColor("#2E7D32"),
        Color.parseColor("#E65100"),
    )

    /** Stable colour for a [name]. */
    fun colorFor(name: String): Int {
        if (name.isEmpty()) return palette[0]
        return palette[(name.hashCode() and 0x7fffffff) % palette.size]
    }

    /** The circle's letter — the first character of the trimmed name, uppercased, or "?". */
    fun initialFor(name: String): String = name.trim().firstOrNull()?.toString()?.uppercase() ?: "?"
}
