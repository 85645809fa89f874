package com.telnobex.app.data.repository

import com.telnobex.app.data.model.VideoItem
import org.schabi.newpipe.extractor.Page

/**
 * One page of videos plus a cursor for fetching the next page.
 */
data class VideoPage(
    val items: List<VideoItem>,
    val nextPage: Page?,
)
