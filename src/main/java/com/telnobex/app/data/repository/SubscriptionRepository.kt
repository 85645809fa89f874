/*
 * Builds feeds from the channels in SubscriptionStore. The extractor offers no channel-page call
 * here, so each channel's recent uploads are found through VideoRepository's search with the
 * channel's name, keeping only results whose uploader is that channel. Channels are fetched
 * concurrently (at most MAX_PARALLEL at a time), and the per-channel lists are interleaved
 * round-robin so one busy channel can't crowd out the others. A channel whose fetch fails simply
 * contributes nothing; callers treat an empty result as the failed or empty state. Kids Mode is
 * already applied by VideoRepository to every item.
 */
package com.telnobex.app.data.repository

import com.telnobex.app.data.local.Channel
import com.telnobex.app.data.model.VideoItem
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.util.interleave
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/** Latest videos and Shorts of the followed channels. */
class SubscriptionRepository {

    private val repository: VideoRepository get() = ServiceLocator.videoRepository

    /** The subscriptions feed: recent videos of every followed channel. */
    suspend fun latest(channels: List<Channel>): List<VideoItem> =
        collect(channels.take(MAX_CHANNELS), PER_CHANNEL) { searchVideos(it) }

    /**
     * The subscription part of Home's For You mix: a few recent ordinary videos (no Shorts) from
     * the most recently followed channels.
     */
    suspend fun latestForHome(channels: List<Channel>): List<VideoItem> =
        collect(channels.take(HOME_CHANNELS), HOME_PER_CHANNEL) { channel ->
            // Same rule as isShort(): 1 to 60 seconds counts as a Short.
            searchVideos(channel).filterNot { it.durationSeconds in 1L..60L }
        }

    /** The subscription part of the Shorts tab's For You mix. */
    suspend fun latestShorts(channels: List<Channel>): List<VideoItem> =
        collect(channels.take(SHORTS_CHANNELS), SHORTS_PER_CHANNEL) { channel ->
            when (val outcome = repository.searchShorts(channel.name, null)) {
                is SearchOutcome.Success -> outcome.page.items.filter { byChannel(it, channel) }
                is SearchOutcome.Failure -> emptyList()
            }
        }

    private suspend fun searchVideos(channel: Channel): List<VideoItem> =
        when (val outcome = repository.search(channel.name, null)) {
            is SearchOutcome.Success -> outcome.page.items.filter { byChannel(it, channel) }
            is SearchOutcome.Failure -> emptyList()
        }

    /** Fetches each channel (bounded concurrency), caps each list, interleaves and dedupes. */
    private suspend fun collect(
        channels: List<Channel>,
        perChannel: Int,
        fetch: suspend (Channel) -> List<VideoItem>,
    ): List<VideoItem> = coroutineScope {
        val gate = Semaphore(MAX_PARALLEL)
        val lists = channels
            .filter { it.name.isNotBlank() }
            .map { channel ->
                async {
                    gate.withPermit { fetch(channel) }.take(perChannel)
                }
            }
            .awaitAll()
        interleave(lists).distinctBy { it.videoId }
    }

    private fun byChannel(video: VideoItem, channel: Channel): Boolean =
        video.channelTitle.trim().equals(channel.name.trim(), ignoreCase = true)

    private companion object {
        const val MAX_PARALLEL = 4
        const val MAX_CHANNELS = 30
        const val PER_CHANNEL = 10
        const val HOME_CHANNELS = 10
        const val HOME_PER_CHANNEL = 4
        const val SHORTS_CHANNELS = 10
        const val SHORTS_PER_CHANNEL = 5
    }
}
