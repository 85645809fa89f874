package com.telnobex.app.util

import com.telnobex.app.data.model.VideoItem

/**
 * Builds the "For You" feed: interleaves the picks from several sources into one varied list,
 * dropping excluded and duplicate video ids. Deterministic — no randomness — so the same
 * inputs always give the same mix.
 */
fun mixForYou(
    sources: List<List<VideoItem>>,
    exclude: Set<String>,
): List<VideoItem> = interleave(sources)
    .filterNot { it.videoId in exclude }
    .distinctBy { it.videoId }
