// Stand-in for org.schabi.newpipe.extractor.search.SearchInfo (NewPipe Extractor's search entry
// point). Results are computed by StandInSite from the catalogue the stand-in site serves.
package org.schabi.newpipe.extractor.search

import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.InfoItemsPage
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.StandInSite
import org.schabi.newpipe.extractor.services.youtube.SearchQueryHandler
import org.schabi.newpipe.extractor.services.youtube.YoutubeService

/** First page of a search: its items and the cursor of the next page (null at the end). */
class SearchInfo(
    val searchString: String,
    val relatedItems: List<InfoItem>,
    val nextPage: Page?,
) {
    companion object {
        @JvmStatic
        fun getInfo(service: YoutubeService, handler: SearchQueryHandler): SearchInfo {
            val page = StandInSite.search(handler, 0)
            return SearchInfo(handler.searchString, page.items, page.nextPage)
        }

        @JvmStatic
        fun getMoreItems(service: YoutubeService, handler: SearchQueryHandler, page: Page): InfoItemsPage<InfoItem> =
            StandInSite.search(handler, StandInSite.offsetOf(page))
    }
}
