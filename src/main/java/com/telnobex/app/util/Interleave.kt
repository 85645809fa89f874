package com.telnobex.app.util

/**
 * Interleaves several lists round-robin — take [0] of each, then [1] of each, and so on —
 * so a sequence built from different sources alternates between them instead of running one
 * source dry before the next. Pure and deterministic, no randomness: the same inputs always
 * give the same order. Null elements are skipped.
 */
fun <T> interleave(lists: List<List<T>>): List<T> = buildList(lists.sumOf { it.size }) {
    for (i in 0 until (lists.maxOfOrNull { it.size } ?: 0)) {
        for (l in lists) l.getOrNull(i)?.let { add(it) }
    }
}
