package com.telnobex.app.util

/**
 * Load state of a paginated list.
 *
 * IDLE: nothing in flight.
 * LOADING: a fetch is in progress.
 * ERROR: the last fetch failed.
 * END: there is nothing more to load.
 */
enum class PaginationState { IDLE, LOADING, ERROR, END }
