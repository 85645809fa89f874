// Stand-in for org.schabi.newpipe.extractor.services.youtube.YoutubeService and the pieces of it
// TelnoBex uses: the search query handler factory and the suggestion extractor. They talk to the
// stand-in site (see StandInSite), not to the real video site.
package org.schabi.newpipe.extractor.services.youtube

import org.schabi.newpipe.extractor.StandInSite

class YoutubeService(val serviceId: Int) {
    val searchQHFactory: SearchQueryHandlerFactory = SearchQueryHandlerFactory()
    val suggestionExtractor: SuggestionExtractor = SuggestionExtractor()
}

/** Builds a search handler from the text typed, content filters ("videos", "channels") and sort filter. */
class SearchQueryHandlerFactory {
    fun fromQuery(query: String, contentFilters: List<String>, sortFilter: String): SearchQueryHandler =
        SearchQueryHandler(query, contentFilters, sortFilter)
}

/** One search: the query and its filters. */
class SearchQueryHandler(
    val searchString: String,
    val contentFilters: List<String>,
    val sortFilter: String,
) {
    val url: String get() = StandInSite.searchUrl(searchString, contentFilters)
}

/** Completions for the text in the search box. */
class SuggestionExtractor {
    fun suggestionList(query: String): List<String> = StandInSite.suggestions(query)
}
