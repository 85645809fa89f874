package com.telnobex.app.ui.home

import com.telnobex.app.data.model.VideoItem

/** A resumable video: a feed video plus how far through it playback got. */
data class ContinueItem(val video: VideoItem, val fraction: Float)
