/*
 * Immutable home-screen snapshot: feed rows, loading and error flags, selected index.
 */
package com.telnobex.app.ui.home

data class HomeState(
    val rows: List<FeedRow> = emptyList(),
    val loading: Boolean = false,
    val error: Boolean = false,
    val selected: Int = 0,
)
