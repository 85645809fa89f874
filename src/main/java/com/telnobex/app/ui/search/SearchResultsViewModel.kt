/*
 * Drives a search results screen with two separately paged lists: videos for the query read from
 * saved state, and channels fetched when channel results are first selected or loadChannels is
 * called. Each list keeps its own next-page cursor, an in-flight flag that blocks overlapping
 * requests, and a set of seen keys that drops repeats across pages. A first load resets all three.
 * Repository outcomes are folded into immutable state objects exposed as StateFlows, with
 * pagination moving between IDLE, LOADING, END and ERROR. Retry methods put ERROR back to IDLE and
 * rerun the same load path.
 */
package com.telnobex.app.ui.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.telnobex.app.data.model.VideoItem
import com.telnobex.app.data.repository.ChannelOutcome
import com.telnobex.app.data.repository.SearchError
import com.telnobex.app.data.repository.SearchOutcome
import com.telnobex.app.data.repository.VideoRepository
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.util.NetworkUtils
import com.telnobex.app.util.PaginationState
import com.telnobex.app.util.SearchUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.schabi.newpipe.extractor.Page

class SearchResultsViewModel(
    application: Application,
    savedStateHandle: SavedStateHandle,
) : AndroidViewModel(application) {
    private val repository: VideoRepository = ServiceLocator.videoRepository
    /**
     * A missing "query" key gives an empty string, and a blank query means init starts no search
     * and loadChannels returns at once.
     */
    private val query: String = savedStateHandle["query"] ?: ""
    private val _uiState = MutableStateFlow(SearchUiState(query = query))
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()

    /**
     * Null means either nothing has loaded yet or the last page was reached, so loadNextPage stops
     * on it.
     */
    private var nextPage: Page? = null
    private var isPageRequestInFlight = false
    /**
     * Insertion-ordered ids of videos already shown; dedupe adds to it, so an id from page 1 that
     * appears again on page 2 is dropped.
     */
    private val seenVideoIds = linkedSetOf<String>()

    /**
     * Runs after the fields declared above are set; runInitialSearch touches only those, not the
     * channel fields declared below.
     */
    init {
        if (query.isNotBlank()) runInitialSearch()
    }

    /** A retry while a request is running is ignored, as a second search would dedupe it away. */
    fun retryInitialSearch() {
        if (!isPageRequestInFlight) runInitialSearch()
    }

    private val _showChannels = MutableStateFlow(false)
    val showChannels: StateFlow<Boolean> = _showChannels.asStateFlow()

    private val _channels = MutableStateFlow(ChannelUiState())
    val channels: StateFlow<ChannelUiState> = _channels.asStateFlow()

    private var channelNextPage: Page? = null
    private var channelRequestInFlight = false
    private val seenChannelUrls = linkedSetOf<String>()

    fun selectChannels(selected: Boolean) {
        _showChannels.value = selected
        // Only selecting the tab while nothing is loaded fetches; toggling back later just flips
        // the flag.
        if (selected && !_channels.value.loaded) loadChannels()
    }

    fun loadChannels() {
        // A call while a channel request is running is ignored rather than queued.
        if (query.isBlank() || channelRequestInFlight) return
        channelRequestInFlight = true
        // Cursor and seen URLs are reset so a reload starts from page one without treating the
        // previous attempt's channels as duplicates.
        channelNextPage = null
        seenChannelUrls.clear()
        _channels.value = ChannelUiState(loading = true)
        if (!isConnected()) {
            channelRequestInFlight = false
            // Offline fails immediately without launching a request.
            _channels.value = ChannelUiState(error = SearchError.NETWORK)
            return
        }
        viewModelScope.launch {
            when (val outcome = repository.searchChannels(query, null)) {
                is ChannelOutcome.Success -> {
                    // The filter keeps the first channel for each URL, because add returns false
                    // for a URL already in the set.
                    val items = outcome.page.items.filter { seenChannelUrls.add(it.url) }
                    channelNextPage = outcome.page.nextPage
                    _channels.value = ChannelUiState(
                        loaded = true,
                        items = items,
                        pagination = if (channelNextPage == null) PaginationState.END else PaginationState.IDLE,
                    )
                }
                is ChannelOutcome.Failure ->
                    _channels.value = ChannelUiState(error = outcome.error)
            }
            // Cleared only after the new state is written, so a loadMoreChannels triggered in
            // between is still blocked.
            channelRequestInFlight = false
        }
    }

    fun loadMoreChannels() {
        val current = _channels.value
        val page = channelNextPage ?: return
        // ERROR does not block here; retryMoreChannels relies on that after resetting it.
        if (channelRequestInFlight || current.loading || current.pagination == PaginationState.END) return
        channelRequestInFlight = true
        _channels.value = current.copy(pagination = PaginationState.LOADING)
        viewModelScope.launch {
            // On failure channelNextPage is left unchanged, so a retry asks for the same page
            // again.
            when (val outcome = repository.searchChannels(query, page)) {
                is ChannelOutcome.Success -> {
                    val items = outcome.page.items.filter { seenChannelUrls.add(it.url) }
                    channelNextPage = outcome.page.nextPage
                    // Reads the live value instead of the captured current, so the appended list
                    // builds on the latest state.
                    _channels.value = _channels.value.copy(
                        items = _channels.value.items + items,
                        pagination = if (channelNextPage == null) PaginationState.END else PaginationState.IDLE,
                    )
                }
                is ChannelOutcome.Failure ->
                    _channels.value = _channels.value.copy(pagination = PaginationState.ERROR)
            }
            channelRequestInFlight = false
        }
    }

    fun retryMoreChannels() {
        if (channelRequestInFlight) return
        // Moves ERROR back to IDLE, then reuses loadMoreChannels with the unchanged cursor.
        _channels.value = _channels.value.copy(pagination = PaginationState.IDLE)
        loadMoreChannels()
    }

    private fun runInitialSearch() {
        isPageRequestInFlight = true
        nextPage = null
        seenVideoIds.clear()
        _uiState.update {
            // Clears the previous list, error and empty flag so a retry starts from a blank
            // screen.
            it.copy(isInitialLoading = true, items = emptyList(), error = null, isEmpty = false, pagination = PaginationState.IDLE)
        }

        if (!isConnected()) {
            isPageRequestInFlight = false
            _uiState.update { it.copy(isInitialLoading = false, error = SearchError.NETWORK) }
            return
        }

        viewModelScope.launch {
            when (val outcome = repository.search(query, null)) {
                is SearchOutcome.Success -> {
                    // Dedupe runs after the clear above, so only repeats within this first page
                    // are removed.
                    val items = dedupe(outcome.page.items)
                    nextPage = outcome.page.nextPage
                    _uiState.update {
                        // Empty is true only when a successful first page has zero unique videos,
                        // which separates "no results" from an error.
                        it.copy(
                            isInitialLoading = false,
                            items = items,
                            error = null,
                            isEmpty = items.isEmpty(),
                            pagination = if (nextPage == null) PaginationState.END else PaginationState.IDLE,
                        )
                    }
                }
                is SearchOutcome.Failure -> _uiState.update {
                    // Items stay empty and nextPage stays null, so loadNextPage does nothing until
                    // a retry succeeds.
                    it.copy(isInitialLoading = false, error = outcome.error)
                }
            }

            isPageRequestInFlight = false
        }
    }

    fun loadNextPage() {
        val state = _uiState.value
        // A next-page request cannot overlap with the first load or another page load.
        if (isPageRequestInFlight || state.isInitialLoading) return
        val page = nextPage ?: return
        if (state.pagination == PaginationState.END) return
        isPageRequestInFlight = true
        _uiState.update { it.copy(pagination = PaginationState.LOADING) }

        if (!isConnected()) {
            isPageRequestInFlight = false
            // Offline marks ERROR instead of returning silently, so the UI can offer
            // retryNextPage.
            _uiState.update { it.copy(pagination = PaginationState.ERROR) }
            return
        }

        viewModelScope.launch {
            when (val outcome = repository.search(query, page)) {
                is SearchOutcome.Success -> {
                    // For example, 20 videos shown plus a page of 20 with 3 repeated ids gives 37.
                    val items = _uiState.value.items + dedupe(outcome.page.items)
                    // On failure this line is skipped, so the same page is requested again on
                    // retry.
                    nextPage = outcome.page.nextPage
                    _uiState.update {
                        it.copy(
                            items = items,
                            pagination = if (nextPage == null) PaginationState.END else PaginationState.IDLE,
                        )
                    }
                }
                is SearchOutcome.Failure -> _uiState.update {
                    it.copy(pagination = PaginationState.ERROR)
                }
            }

            isPageRequestInFlight = false
        }
    }

    fun retryNextPage() {
        // Only acts when nothing is running; resetting ERROR lets loadNextPage pass its END check
        // and retry the kept cursor.
        if (isPageRequestInFlight) return
        _uiState.update { it.copy(pagination = PaginationState.IDLE) }
        loadNextPage()
    }

    // Keeps only videos not already shown in this search.
    private fun dedupe(items: List<VideoItem>): List<VideoItem> =
        buildList {
            // When a page repeats an id, the first occurrence wins and order is kept.
            items.forEach { item ->
                if (seenVideoIds.add(item.videoId)) add(item)
            }
        }

    /**
     * Checked before each request except loadMoreChannels, which goes straight to the repository.
     */
    private fun isConnected(): Boolean = NetworkUtils.isOnline(getApplication())
}
