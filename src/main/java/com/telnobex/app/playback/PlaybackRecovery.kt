/*
 * Keeps an ExoPlayer going by listening for its errors, long BUFFERING stalls and media changes,
 * then running one coroutine recovery loop that retries up to five times with growing delays. Each
 * pass waits for a network, then re-prepares in place, snaps to the live edge, or re-resolves the
 * video through the repository into a new MediaItem. The attempt budget, the current media id and
 * the PlaybackHealth epoch are shared state across callbacks, and any one of them resetting starts
 * a fresh budget. Call release when done so that both jobs stop and the listener is removed.
 */
package com.telnobex.app.playback

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.telnobex.app.data.repository.PlaybackType
import com.telnobex.app.data.repository.StreamOutcome
import com.telnobex.app.data.repository.VideoRepository
import com.telnobex.app.data.youtube.StreamSelector
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Watches playback and recovers it after errors and silent stalls with a bounded, backed-off
 * restart or re-resolve of the stream, reporting the outcome through [PlaybackHealth].
 */
class PlaybackRecovery(
    context: Context,
    private val player: ExoPlayer,
    private val repository: VideoRepository,
    private val scope: CoroutineScope,
) : Player.Listener {

    /**
     * May be null; awaitNetwork then treats the device as online, while isOnline treats it as
     * offline.
     */
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)

    private var mediaId: String? = null
    /**
     * Shared by every recovery run for one video, so repeated errors draw from the same budget
     * instead of each getting five tries.
     */
    private var attempts = 0
    /**
     * Zero means playback is not currently being timed.
     */
    private var playingSince = 0L
    private var job: Job? = null
    private var stallJob: Job? = null
    /**
     * Snapshot of the global epoch; a mismatch in recover resets the budget.
     */
    private var epoch = PlaybackHealth.epoch

    init {
        player.addListener(this)
    }

    /**
     * Cancels both jobs before detaching so that no pending coroutine acts on the player
     * afterwards.
     */
    fun release() {
        job?.cancel()
        stallJob?.cancel()
        player.removeListener(this)
        PlaybackHealth.set(PlaybackHealth.State.OK)
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        // The rebuilt item from freshItem keeps the same mediaId, so a recovery's own setMediaItem
        // does not reset the budget here.
        if (mediaItem?.mediaId != mediaId) {
            // A new video: fresh budget and a clean slate.
            mediaId = mediaItem?.mediaId
            attempts = 0
            // Stops a recovery aimed at the previous video; the stall watchdog is left to the
            // state callbacks.
            job?.cancel()
            PlaybackHealth.set(PlaybackHealth.State.OK)
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) PlaybackHealth.set(PlaybackHealth.State.OK)
        // Every state change re-evaluates the watchdog, so leaving BUFFERING cancels it.
        armStallWatchdog()
    }

    /**
     * Pausing while buffering cancels the watchdog, because armStallWatchdog cancels before
     * checking.
     */
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) = armStallWatchdog()

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            playingSince = System.currentTimeMillis()
        } else {
            settleAttempts()
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Sustained playback before the error refills the budget first.
        settleAttempts()
        recover(error)
    }

    /** Real, sustained playback refills the budget so a much-later blip is healed independently. */
    private fun settleAttempts() {
        // Example: 45 s of playing gives 45000 > 30000, so attempts returns to 0; after 20 s the
        // count is kept. Clearing playingSince stops the same stretch from being counted twice.
        if (playingSince != 0L && System.currentTimeMillis() - playingSince > STABLE_MS) attempts = 0
        playingSince = 0L
    }

    /**
     * Sitting in BUFFERING for [STALL_MS] while wanting to play is handed to the same recovery
     * as an explicit error.
     */
    private fun armStallWatchdog() {
        // Cancelling first keeps at most one watchdog alive.
        stallJob?.cancel()
        if (player.playbackState != Player.STATE_BUFFERING || !player.playWhenReady) return
        stallJob = scope.launch {
            delay(STALL_MS)
            // Re-checked after the delay because the player may have moved on while this job
            // slept.
            if (player.playbackState == Player.STATE_BUFFERING && player.playWhenReady) {
                settleAttempts()
                recover(null)
            }
        }
    }

    private fun recover(error: PlaybackException?) {
        // With nothing loaded there is nothing to restart, so it fails at once.
        val item = player.currentMediaItem ?: run {
            PlaybackHealth.set(PlaybackHealth.State.FAILED)
            return
        }
        // Only one recovery loop may drive the player; the new one inherits the attempts already
        // used.
        job?.cancel()
        stallJob?.cancel()
        // A new health epoch starts a fresh budget.
        if (epoch != PlaybackHealth.epoch) {
            epoch = PlaybackHealth.epoch
            attempts = 0
        }
        // Resume from where playback was.
        val resumeAt = player.currentPosition
        // resumeAt and startEpoch are captured once and reused by every pass of the loop.
        val startEpoch = epoch
        job = scope.launch {
            PlaybackHealth.set(PlaybackHealth.State.RECOVERING)
            var currentError = error
            while (attempts < MAX_ATTEMPTS) {
                // Incremented before the delay, so the first pass waits BACKOFF_MS[0] = 500 ms,
                // and the index is clamped to the last entry.
                attempts++
                delay(BACKOFF_MS[minOf(attempts - 1, BACKOFF_MS.lastIndex)])
                // Without a network there is nothing to fetch: wait for it, or give up.
                if (!awaitNetwork()) break
                // The user moved on (or the epoch changed) while we waited: drop this recovery.
                if (startEpoch != PlaybackHealth.epoch || player.currentMediaItem?.mediaId != item.mediaId) return@launch
                val restarted = try {
                    restart(item, resumeAt, currentError, attempts)
                } catch (e: CancellationException) {
                    // Rethrown so that cancellation from release or a newer recover stops the loop
                    // instead of counting as a failed attempt.
                    throw e
                } catch (e: Exception) {
                    // Any other failure, such as a repository or player exception, just spends the
                    // attempt.
                    false
                }
                // `restart` resumed the player itself; stop before any later failure marks us
                // failed.
                if (restarted) return@launch
                // Later attempts carry no error and go straight to a fresh stream.
                currentError = null
            }
            // Only report failure if no newer epoch has taken over.
            if (startEpoch == PlaybackHealth.epoch) PlaybackHealth.set(PlaybackHealth.State.FAILED)
        }
    }

    /**
     * Restarts playback for [error] (null for a silent stall). Returns false when no fresh item
     * could be built.
     */
    private suspend fun restart(
        item: MediaItem,
        resumeAt: Long,
        error: PlaybackException?,
        attempt: Int,
    ): Boolean {
        val meta = item.requestMetadata.extras
        // Missing extras make both flags false.
        val wasDirect = meta?.getBoolean("telnobex.direct") == true
        val wasLive = player.isCurrentMediaItemLive || (meta?.getBoolean("telnobex.live") == true)

        if (error?.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            // Fell off the tail of the live window: snap to the live edge and resume.
            player.seekToDefaultPosition()
            player.prepare()
            return true
        }

        // A network blip on the first attempt, or a direct source, just re-prepares the current
        // source in place.
        val networkBlip = error?.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED ||
            error?.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT
        // currentError is non-null only on a loop's first pass, so attempt here equals attempts
        // carried in plus one: a timeout with a fresh budget re-prepares, but with two attempts
        // already used it falls through to a re-resolve.
        if (wasDirect || (networkBlip && attempt == 1)) {
            player.prepare()
            return true
        }

        // Decoder errors (4001..4005) move one rung further along the quality list per attempt.
        val fallbackSteps = when (error?.errorCode) {
            in PlaybackException.ERROR_CODE_DECODER_INIT_FAILED..PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED ->
                attempt - 1
            else -> 0
        }
        // A null result returns false, and the loop moves on to its next backed-off attempt.
        val next = freshItem(item, fallbackSteps) ?: return false
        // Live streams start at the default position instead of the old offset.
        player.setMediaItem(next, if (wasLive) C.TIME_UNSET else resumeAt)
        player.prepare()
        return true
    }

    /**
     * Re-resolves [item] into a new MediaItem with fresh stream URLs, keeping the height cap and
     * audio label from its extras and moving [fallbackSteps] rungs along the quality list. Null
     * when the stream can't be rebuilt.
     */
    private suspend fun freshItem(item: MediaItem, fallbackSteps: Int): MediaItem? {
        val videoId = item.mediaId
        // Ids of any other length are not re-resolved, and the attempt fails.
        if (videoId.length != 11) return null
        val media = when (val outcome = repository.resolveStreams(videoId)) {
            is StreamOutcome.Success -> outcome.media ?: return null
            else -> return null
        }
        // Copied so the old item's extras stay untouched; null extras start empty.
        val extras = Bundle(item.requestMetadata.extras ?: Bundle.EMPTY)
        val uri: String
        if (media.type != PlaybackType.LIVE && media.qualities.isNotEmpty()) {
            val ladder = media.qualities
            // A missing or non-positive cap falls back to 1080.
            val target = extras.getInt("telnobex.height", 0).takeIf { it > 0 } ?: StreamSelector.DEFAULT_MAX_HEIGHT
            val index = (StreamSelector.defaultIndexForCap(ladder.map { it.height }, target)
                + fallbackSteps).coerceIn(0, ladder.lastIndex)
            val picked = ladder[index]
            uri = picked.videoUrl
            // Stored so the rebuilt item carries the height actually picked.
            extras.putInt("telnobex.height", picked.height)
            // Removing it leaves setMimeType below with null for non-live streams.
            extras.remove("telnobex.mimeType")
            if (picked.audioUrl != null) {
                // Same audio track the user was listening to, else the first one.
                val audio = media.audioTracks.firstOrNull {
                    it.label == extras.getString("telnobex.audioLabel")
                } ?: media.audioTracks.firstOrNull()
                // Falls back from a label match, to the first track, to the rung's own audio URL.
                extras.putString("telnobex.audioUrl", audio?.url ?: picked.audioUrl)
            } else {
                extras.remove("telnobex.audioUrl")
            }
        } else {
            // A live result without a manifest cannot be rebuilt.
            uri = media.liveManifestUrl ?: return null
            extras.remove("telnobex.audioUrl")
            extras.remove("telnobex.height")
            extras.putString(
                "telnobex.mimeType",
                if (media.isHls) MimeTypes.APPLICATION_M3U8 else MimeTypes.APPLICATION_MPD,
            )
        }
        val parsed = Uri.parse(uri)
        return item.buildUpon()
            .setUri(parsed)
            .setMimeType(extras.getString("telnobex.mimeType"))
            .setRequestMetadata(
                MediaItem.RequestMetadata.Builder().setMediaUri(parsed).setExtras(extras).build(),
            )
            .build()
    }

    private fun isOnline(): Boolean {
        val cm = connectivity ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * Returns as soon as a network is available, or after [NETWORK_WAIT_MS]. True means it is
     * worth attempting a fetch; false means we genuinely could not get one. Immediate when online.
     */
    private suspend fun awaitNetwork(): Boolean {
        // Without a ConnectivityManager there is no way to wait, so fetching is attempted anyway.
        if (connectivity == null) return true
        if (isOnline()) return true
        // A timeout yields null, which becomes false and ends the loop with FAILED.
        return withTimeoutOrNull(NETWORK_WAIT_MS) {
            suspendCancellableCoroutine { cont ->
                val callback = object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        // Unregisters after the first callback; runCatching covers a second
                        // unregister attempt, such as the cancellation handler's.
                        runCatching { connectivity.unregisterNetworkCallback(this) }
                        // Guards against resuming twice if onAvailable fires again or the wait was
                        // already cancelled.
                        if (cont.isActive) cont.resume(true)
                    }
                }
                connectivity.registerDefaultNetworkCallback(callback)
                cont.invokeOnCancellation {
                    runCatching { connectivity.unregisterNetworkCallback(callback) }
                }
            }
        } ?: false
    }

    companion object {
        private const val MAX_ATTEMPTS = 5
        /**
         * One delay per attempt, 18 s in total across all five before any network waits.
         */
        private val BACKOFF_MS = longArrayOf(500L, 1_500L, 3_000L, 5_000L, 8_000L)

        // How long a silent BUFFERING stall is tolerated before recovery kicks in.
        private const val STALL_MS = 30_000L

        // Continuous playing beyond this clears the attempt budget.
        private const val STABLE_MS = 30_000L

        // How long a re-fetch waits for the network to come back before it gives up.
        private const val NETWORK_WAIT_MS = 60_000L
    }
}
