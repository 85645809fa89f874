/*
 * Pins how StreamSelector reads a height from a quality label and picks the default rung of a
 * descending height ladder.
 */
package com.telnobex.app.data.youtube

import org.junit.Assert.assertEquals
import org.junit.Test

class StreamSelectorTest {
    @Test
    fun parsesHeightsFromLabels() {
        assertEquals(2160, StreamSelector.parseHeight("2160p60"))
        assertEquals(720, StreamSelector.parseHeight("720p"))
        // Null, blank, a leading p and an overflowing number all give null rather than a height.
        listOf(null, "", " ", "p720", "99999999999p").forEach { assertEquals(null, StreamSelector.parseHeight(it)) }
    }

    @Test
    fun defaultQualityIsTheHighestWithinTheCap() {
        val ladder = listOf(2160, 1440, 1080, 720)
        // With no cap given, 1080 is picked, so the default cap admits 1080 but not 1440.
        assertEquals(2, StreamSelector.defaultIndexForCap(ladder))
        assertEquals(3, StreamSelector.defaultIndexForCap(ladder, cap = 720))
        assertEquals(0, StreamSelector.defaultIndexForCap(ladder, cap = 480)) // nothing fits: the highest
        assertEquals(-1, StreamSelector.defaultIndexForCap(emptyList()))
    }
}
