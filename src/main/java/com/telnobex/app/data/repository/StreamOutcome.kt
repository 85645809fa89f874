/*
 * Holds a stream lookup's result as exactly one of two cases: playable media on success, or an
 * error on failure.
 */
package com.telnobex.app.data.repository

/**
 * Result of stream resolution: the playable data, or a structured error.
 */
sealed class StreamOutcome {
    data class Success(val media: PlayableMedia) : StreamOutcome()
    data class Failure(val error: SearchError) : StreamOutcome()
}
