/*
 * Lists the three stream delivery formats, each with a short display label.
 */
package com.telnobex.app.data.sample

enum class StreamFormat(val label: String) {
    PROGRESSIVE("MP4"),
    HLS("HLS"),
    DASH("DASH"),
}
