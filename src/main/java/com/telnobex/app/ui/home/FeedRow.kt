/*
 * The sealed hierarchy of the three feed row kinds. FeedAdapter's when expressions list them
 * without an else, so a new kind needs a view type and a holder.
 */
package com.telnobex.app.ui.home

import com.telnobex.app.data.model.ShortItem
import com.telnobex.app.data.model.VideoItem

/** One row in the home feed. */
sealed class FeedRow {
    data class Continue(val items: List<ContinueItem>) : FeedRow()
    data class Video(val video: VideoItem) : FeedRow()
    data class Shorts(val items: List<ShortItem>) : FeedRow()
}
