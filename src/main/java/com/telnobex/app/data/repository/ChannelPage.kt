package com.telnobex.app.data.repository

import com.telnobex.app.data.model.ChannelResult
import org.schabi.newpipe.extractor.Page

/** One page of channel results plus the continuation cursor ([nextPage] == null at the end). */
data class ChannelPage(
    val items: List<ChannelResult>,
    val nextPage: Page?
)
