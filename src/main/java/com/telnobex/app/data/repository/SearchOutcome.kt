/*
 * Callers branch on Success holding a VideoPage or Failure holding an error.
 */
package com.telnobex.app.data.repository

/** Result of fetching one page of search results. */
sealed class SearchOutcome {
    data class Success(val page: VideoPage) : SearchOutcome()
    data class Failure(val error: SearchError) : SearchOutcome()
}
