/*
 * Feeds the Shorts tab in one of two modes, chosen by whether query is empty. The For You mode
 * mixes subscription shorts with searches on recent watch-history channel titles and a fixed
 * trending query, and the other mode runs a single trimmed search. showForYou and search reset the
 * shared cursors, seenIds and nextPage, publish a loading state, then fill uiState from a
 * coroutine, and loadMore continues whichever mode was started last. Kids mode changes after the
 * first emitted value call reload.
 */
package com.telnobex.app.ui.shorts

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.telnobex.app.data.local.WatchHistoryStore
import com.telnobex.app.data.model.VideoItem
import com.telnobex.app.data.repository.SearchError
import com.telnobex.app.data.repository.SearchOutcome
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.kids.KidsMode
import com.telnobex.app.util.interleave
import com.telnobex.app.util.NetworkUtils
import com.telnobex.app.util.PaginationState
import com.telnobex.app.util.SearchUiState
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.schabi.newpipe.extractor.Page

/** Drives the Shorts tab as an infinite-scroll feed. */
class ShortsViewModel(app: Application) : AndroidViewModel(app) {
    private val repository = ServiceLocator.videoRepository
    /** Watch history whose channel titles seed the *For You* queries. */
    private val history = WatchHistoryStore(app)
    /**
     * Empty means For You mode; only showForYou and search assign it, and loadMore and reload
     * branch on it.
     */
    private var query = ""
    /**
     * Next-page cursor for search mode only; null means the search has no further pages.
     */
    private var nextPage: Page? = null
    /**
     * Set true before each fetch and false when it ends or fails early; loadMore returns while it
     * is true, but showForYou and search do not check it.
     */
    private var isRequestInFlight = false
    /** The running fetch; showForYou and search cancel it, so a replaced feed's reply is dropped. */
    private var loadJob: Job? = null

    private val _uiState = MutableStateFlow(SearchUiState())
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()
    /**
     * Video ids emitted since the last reset; dedupe adds to it as a side effect, so every later
     * batch is filtered against all items already shown.
     */
    private val seenIds = mutableSetOf<String>()
    /**
     * For You query to its next page, in insertion order; a query whose last page had no next page
     * has no entry, and an empty map means the mix is at its end.
     */
    private val cursors = mutableMapOf<String, Page>()

    init {
        // Rebuild the feed whenever kids mode changes after the initial value.
        viewModelScope.launch { KidsMode.enabled.drop(1).collect { reload() } }
    }

    fun reload() {
        if (query.isEmpty()) showForYou() else search(query)
    }

    /** Builds the *For You* mix: latest subscription shorts + watch-history channels + trending. */
    fun showForYou() {
        query = ""
        nextPage = null
        cursors.clear()
        seenIds.clear()
        loadJob?.cancel()
        // Set before the online check so that failInitial, on the early return, is what clears it.
        isRequestInFlight = true
        startLoading("")

        if (!NetworkUtils.isOnline(getApplication())) return failInitial(SearchError.NETWORK)

        loadJob = viewModelScope.launch {
            // With history titles A and B this gives [A, B, trending shorts], and each is searched
            // in parallel below.
            val queries = historyQueries() + TRENDING_QUERY
            val subs = ServiceLocator.subscriptionStore.all()
            // Suspends until the subscription fetch and every search have finished, so the mix is
            // built from complete results.
            val (subsFeed, searchResult) = coroutineScope {
                val subsDeferred = async {
                    if (subs.isEmpty()) emptyList()
                    else ServiceLocator.subscriptionRepository.latestShorts(subs)
                }
                val searches = queries.map { q -> async { q to repository.searchShorts(q, null) } }
                subsDeferred.await() to searches.awaitAll()
            }
            val batches = mutableListOf<List<VideoItem>>()
            batches.add(subsFeed)

            // Keep per-query cursors separate so the merged feed can continue interleaving them.
            var firstError: SearchError? = null
            searchResult.forEach { (q, outcome) ->
                when (outcome) {
                    is SearchOutcome.Success -> {
                        batches.add(outcome.page.items)
                        outcome.page.nextPage?.let { cursors[q] = it }
                    }
                    is SearchOutcome.Failure -> if (firstError == null) firstError = outcome.error
                }
            }

            // Dedupe runs after interleaving, so a video found by several queries keeps only its
            // first position in the mixed list.
            val mixed = interleave(batches).dedupe()
            // An error is shown only when nothing came back; failed queries otherwise just get no
            // cursor and are not paged later.
            if (mixed.isEmpty() && firstError != null) return@launch failInitial(firstError!!)

            _uiState.update {
                it.copy(
                    isInitialLoading = false,
                    items = mixed,
                    isEmpty = mixed.isEmpty(),
                    pagination = if (cursors.isEmpty()) PaginationState.END else PaginationState.IDLE
                )
            }
            isRequestInFlight = false
        }
    }

    fun search(rawQuery: String) {
        // A blank query returns before any state is touched, so the current feed stays as it is.
        val q = rawQuery.trim()
        if (q.isEmpty()) return
        query = q
        nextPage = null
        cursors.clear()
        seenIds.clear()
        loadJob?.cancel()
        isRequestInFlight = true
        startLoading(q)

        if (!NetworkUtils.isOnline(getApplication())) return failInitial(SearchError.NETWORK)

        loadJob = viewModelScope.launch {
            when (val r = repository.searchShorts(q, null)) {
                is SearchOutcome.Success -> {
                    // seenIds was just cleared, so this only drops duplicates within the first
                    // page.
                    val fresh = r.page.items.dedupe()
                    nextPage = r.page.nextPage
                    _uiState.update {
                        it.copy(
                            isInitialLoading = false,
                            items = fresh,
                            isEmpty = fresh.isEmpty(),
                            pagination = if (nextPage == null) PaginationState.END else PaginationState.IDLE
                        )
                    }
                }
                is SearchOutcome.Failure ->
                    _uiState.update { it.copy(isInitialLoading = false, error = r.error) }
            }
            isRequestInFlight = false
        }
    }

    fun loadMore() {
        // Both modes stop here once pagination is END, which each mode sets when it runs out of
        // cursors.
        if (isRequestInFlight || _uiState.value.pagination == PaginationState.END) return
        if (query.isEmpty()) loadMoreForYou() else loadMoreSearch()
    }

    private fun loadMoreSearch() {
        val page = nextPage ?: return
        isRequestInFlight = true
        _uiState.update { it.copy(pagination = PaginationState.LOADING) }
        loadJob = viewModelScope.launch {
            when (val r = repository.searchShorts(query, page)) {
                is SearchOutcome.Success -> {
                    // New items are filtered against seenIds, so a result repeated from an earlier
                    // page is not appended again.
                    val merged = _uiState.value.items + r.page.items.dedupe()
                    nextPage = r.page.nextPage
                    _uiState.update {
                        it.copy(
                            items = merged,
                            pagination = if (nextPage == null) PaginationState.END else PaginationState.IDLE
                        )
                    }
                }
                // On failure keep the items and the cursor so the next scroll can retry.
                is SearchOutcome.Failure -> _uiState.update { it.copy(pagination = PaginationState.IDLE) }
            }
            isRequestInFlight = false
        }
    }

    private fun loadMoreForYou() {
        if (cursors.isEmpty()) return
        isRequestInFlight = true
        _uiState.update { it.copy(pagination = PaginationState.LOADING) }

        // Entries are removed before the launch and reinserted at the end. With cursors A, B and
        // trending, this round fetches A and B, and the next round starts with trending.
        val batch = cursors.entries.take(MORE_PER_ROUND).map { it.key to it.value }
        batch.forEach { cursors.remove(it.first) }

        loadJob = viewModelScope.launch {
            val results = coroutineScope {
                batch.map { (q, page) ->
                    async { Triple(q, page, repository.searchShorts(q, page)) }
                }.awaitAll()
            }

            val batches = mutableListOf<List<VideoItem>>()
            results.forEach { (q, page, result) ->
                when (result) {
                    is SearchOutcome.Success -> {
                        batches.add(result.page.items)
                        result.page.nextPage?.let { cursors[q] = it }
                    }
                    is SearchOutcome.Failure -> cursors[q] = page
                }
            }

            // The current items are read after the fetches complete and the new batches are
            // appended behind them.
            val merged = _uiState.value.items + interleave(batches).dedupe()
            _uiState.update {
                it.copy(
                    items = merged,
                    pagination = if (cursors.isEmpty()) PaginationState.END else PaginationState.IDLE
                )
            }
            isRequestInFlight = false
        }
    }

    /**
     * Takes the first HISTORY_QUERIES distinct non-blank channel titles in the order
     * history.items() returns them.
     */
    private fun historyQueries(): List<String> =
        history.items().asSequence()
            .map { it.channelTitle.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .take(HISTORY_QUERIES)
            .toList()

    /**
     * Clears the items and any error and sets pagination to IDLE, so a new feed never shows the
     * previous results or END.
     */
    private fun startLoading(q: String) {
        _uiState.update {
            it.copy(
                query = q,
                isInitialLoading = true,
                items = emptyList(),
                error = null,
                isEmpty = false,
                pagination = PaginationState.IDLE
            )
        }
    }

    /**
     * Leaves the emptied item list from startLoading in place and shows only the error.
     */
    private fun failInitial(error: SearchError) {
        isRequestInFlight = false
        _uiState.update { it.copy(isInitialLoading = false, error = error) }
    }

    /**
     * Set.add returns false for an id already present, so repeats are dropped and each new id is
     * recorded as it passes.
     */
    private fun List<VideoItem>.dedupe(): List<VideoItem> = filter { seenIds.add(it.videoId) }

    private companion object {
        const val TRENDING_QUERY = "trending shorts"
        /**
         * Caps how many history-based queries join the trending query in the initial mix.
         */
        const val HISTORY_QUERIES = 3
        /**
         * Caps how many For You cursors each loadMore fetches in parallel.
         */
        const val MORE_PER_ROUND = 2
    }
}
