package com.telnobex.app.ui.search

import com.telnobex.app.data.model.ChannelResult
import com.telnobex.app.data.repository.SearchError
import com.telnobex.app.util.PaginationState

/** UI state container for channel search results. */
data class ChannelUiState(
    val loading: Boolean = false,
    val loaded: Boolean = false,
    val items: List<ChannelResult> = emptyList(),
    val error: SearchError? = null,
    val pagination: PaginationState = PaginationState.IDLE,
)
