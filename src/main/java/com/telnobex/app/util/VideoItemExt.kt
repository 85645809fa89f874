package com.telnobex.app.util

import com.telnobex.app.data.model.VideoItem

/** Shorts are videos of 1 to 60 seconds. */
fun VideoItem.isShort(): Boolean =
    durationSeconds in 1L..60L
