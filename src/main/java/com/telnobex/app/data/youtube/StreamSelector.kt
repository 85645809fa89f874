/*
 * Turns resolution labels into heights and picks the starting quality tier against a height cap
 * that defaults to 1080.
 */
package com.telnobex.app.data.youtube

/**
 * Quality selection policy.
 */
object StreamSelector {
    /** Default height cap. */
    const val DEFAULT_MAX_HEIGHT = 1080

    /**
     * Parses an extractor resolution label ("2160p60", "1080p", "2160p")
     * into its height. We read the leading digits and ignore the rest
     * (refresh-rate suffixes like "60" after the "p" are NOT used).
     *
     * Returns null for blank/unparseable input so the caller can decide
     * how to treat unknown labels.
     */
    fun parseHeight(resolution: String?): Int? {
        if (resolution.isNullOrBlank()) return null
        // Only the leading digits count, so "2160p60" gives 2160. A label starting with a letter
        // yields an empty string and thus null, and a digit run too large for Int also yields
        // null.
        val digits = resolution.takeWhile { it.isDigit() }
        return digits.toIntOrNull()
    }

    /**
     * Index into [heightsDesc] (sorted descending) that the player should
     * pick on first load. Returns the first index whose
     * height <= [cap]; if every tier exceeds the cap (e.g. a video
     * uploaded only at 4K) it falls back to index 0.
     *
     * Empty input returns -1.
     */
    fun defaultIndexForCap(heightsDesc: List<Int>, cap: Int = DEFAULT_MAX_HEIGHT): Int {
        if (heightsDesc.isEmpty()) return -1
        // With [2160, 1440, 1080, 720] and cap 1080 this gives index 2. With cap 480 no tier fits,
        // so the method returns 0, the highest tier.
        val withinCap = heightsDesc.indexOfFirst { it <= cap }
        return if (withinCap >= 0) withinCap else 0
    }
}
