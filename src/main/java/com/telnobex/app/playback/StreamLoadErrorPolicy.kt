/*
 * Load error policy that stops retries for 403, 404 and 410 responses and hands every other error
 * to the default policy, built with MIN_RETRIES as its minimum retry count.
 */
package com.telnobex.app.playback

import androidx.media3.common.C
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy

/**
 * Never retries a 403/404/410 (the signed URL itself is no longer valid). All other
 * errors use the default policy with a floor of [MIN_RETRIES] retries.
 */
class StreamLoadErrorPolicy : DefaultLoadErrorHandlingPolicy(MIN_RETRIES) {

    /**
     * Returning TIME_UNSET tells the loader not to retry, so the error goes to the player at once.
     */
    override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        val exception = loadErrorInfo.exception
        // Decisive statuses: 403/404/410 → stop retrying this URL.
        if (exception is HttpDataSource.InvalidResponseCodeException &&
            exception.responseCode in EXPIRED_CODES
        ) return C.TIME_UNSET
        return super.getRetryDelayMsFor(loadErrorInfo)
    }

    private companion object {
        const val MIN_RETRIES = 6
        val EXPIRED_CODES = setOf(403, 404, 410)
    }
}
