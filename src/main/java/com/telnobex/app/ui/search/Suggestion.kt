/*
 * Holds one suggestion's text and a flag for whether it is a history entry.
 */
package com.telnobex.app.ui.search

data class Suggestion(
    val text: String,
    val isHistory: Boolean,
)
