/*
 * Wraps a channel page fetch as either a page or a SearchError code.
 */
package com.telnobex.app.data.repository

/** Result of fetching one channel page; mirrors [SearchOutcome]. */
sealed class ChannelOutcome {
    data class Success(val page: ChannelPage) : ChannelOutcome()
    data class Failure(val error: SearchError) : ChannelOutcome()
}
