package com.telnobex.app.util

import com.telnobex.app.data.model.VideoItem
import com.telnobex.app.data.repository.SearchError

/**
 * Paging state for search results.
 */
data class SearchUiState(
    val query: String = "",
    val isInitialLoading: Boolean = false,
    val items: List<VideoItem> = emptyList(),
    val error: SearchError? = null,
    val isEmpty: Boolean = false,
    val pagination: PaginationState = PaginationState.IDLE,
)
