package com.telnobex.app.util

/**
 * Turns a length in seconds into a label with hours shown only when there are any.
 * Returns null when the duration is not positive.
 */
fun formatDuration(seconds: Long): String? {
    if (seconds <= 0L) return null
    val h = seconds / 3600
    val m = (seconds % 3600) / 60
    val s = seconds % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}
