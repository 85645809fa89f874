/*
 * Media session service. onCreate builds the HTTP stack with the chunking wrapper, a buffered
 * ExoPlayer fed by StreamMediaSourceFactory, the sleep timer and recovery helpers, then the
 * notification provider and session. Controllers get the single session through onGetSession.
 * SessionCallback rebuilds the items they add from request metadata so that the player can load
 * them. onDestroy tears down in order: recovery, coroutine scope, sleep timer, then player and
 * session.
 */
package com.telnobex.app.playback

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.telnobex.app.MainActivity
import com.telnobex.app.R
import com.telnobex.app.di.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.json.JSONArray

class PlaybackService : MediaSessionService() {

    private var mediaSession: MediaSession? = null
    /**
     * The SupervisorJob keeps one failed child coroutine from cancelling the others; the scope is
     * cancelled in onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Nullable so onDestroy can release it and drop the reference.
     */
    private var recovery: PlaybackRecovery? = null

    private companion object {
        const val READ_TIMEOUT_MS = 20_000
        const val CONNECT_TIMEOUT_MS = 15_000
        const val SEEK_INCREMENT_MS = 10_000L
    }

    override fun onCreate() {
        super.onCreate()

        // The chunking factory wraps the configured HTTP factory, so every chunk open inherits the
        // user agent, timeouts and cross-protocol redirect setting.
        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(PlaybackKeys.USER_AGENT)
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(CONNECT_TIMEOUT_MS)
            .setReadTimeoutMs(READ_TIMEOUT_MS)
            // Read each googlevideo stream as bounded range GETs (chunked internally)
            // instead of one unbounded GET.
            .let { ChunkedRangeDataSource.Factory(it) }

        // Playback starts once 2 s is buffered, or 5 s after a rebuffer; loading aims for at least
        // 30 s ahead and stops at 60 s.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                30_000,   // minBufferMs
                60_000,   // maxBufferMs
                2_000,    // bufferForPlaybackMs
                5_000     // bufferForPlaybackAfterRebufferMs
            )
            .build()

        // The true flag makes the player manage audio focus itself; WAKE_MODE_NETWORK holds wake
        // and Wi-Fi locks during playback.
        val player = ExoPlayer.Builder(this)
            .setMediaSourceFactory(StreamMediaSourceFactory(httpDataSourceFactory))
            .setLoadControl(loadControl)
            .setSeekBackIncrementMs(SEEK_INCREMENT_MS)
            .setSeekForwardIncrementMs(SEEK_INCREMENT_MS)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .build(),
                true
            )
            .setHandleAudioBecomingNoisy(true)
            .setWakeMode(C.WAKE_MODE_NETWORK)
            .build()

        // SleepTimer is a process-wide object, so the player is attached here and detached again
        // in onDestroy.
        SleepTimer.attach(player)
        recovery = PlaybackRecovery(this, player, ServiceLocator.videoRepository, scope)

        val mediaNotificationProvider = DefaultMediaNotificationProvider.Builder(this).build()
        mediaNotificationProvider.setSmallIcon(R.drawable.ic_notification)
        setMediaNotificationProvider(mediaNotificationProvider)

        mediaSession = MediaSession.Builder(this, player)
            .setCallback(SessionCallback())
            .setSessionActivity(openAppIntent())
            .build()
    }

    private fun openAppIntent(): PendingIntent {
        val intent = Intent(this, MainActivity::class.java)
        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls; it
        // opens MainActivity when the session UI is tapped.
        return PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? =
        mediaSession

    /**
     * When the task is swiped away, the service stays only while the player is set to play and has
     * items; otherwise it stops itself.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        val player = mediaSession?.player
        if (player == null || !player.playWhenReady || player.mediaItemCount == 0) {
            stopSelf()
        }
    }

    override fun onDestroy() {
        // Recovery is released before the scope is cancelled and the player is released.
        recovery?.release()
        recovery = null
        scope.cancel()
        SleepTimer.detach()
        // The player is released before its session; then the field is cleared.
        mediaSession?.apply {
            player.release()
            release()
        }
        mediaSession = null
        super.onDestroy()
    }

    private inner class SessionCallback : MediaSession.Callback {
        override fun onAddMediaItems(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: MutableList<MediaItem>
        ): ListenableFuture<MutableList<MediaItem>> {
            // Items added by controllers carry their URI in RequestMetadata.mediaUri;
            // re-attach it (plus the mime type and subtitles from the extras) so the
            // item can be played. Items without a mediaUri pass through unchanged.
            val resolved = mediaItems.map { item ->
                val uri = item.requestMetadata.mediaUri ?: return@map item
                // The rebuilt item keeps its other fields and gains only the URI, plus the mime
                // type and subtitles when the extras hold them.
                val builder = item.buildUpon().setUri(uri)
                
                item.requestMetadata.extras?.getString(PlaybackKeys.MIME_TYPE)?.let { mime ->
                    builder.setMimeType(mime)
                }
                item.requestMetadata.extras?.getString(PlaybackKeys.SUBTITLES)?.let { subsJson ->
                    builder.setSubtitleConfigurations(parseSubtitles(subsJson))
                }
                
                builder.build()
            }
            // Resolution is synchronous, so the list is returned as an already completed future.
            return Futures.immediateFuture(resolved.toMutableList())
        }

        /**
         * A missing url or mime, or malformed JSON, in any entry makes the whole result empty, not
         * partial; lang and label are optional.
         */
        private fun parseSubtitles(json: String): List<MediaItem.SubtitleConfiguration> = runCatching {
            val array = JSONArray(json)
            List(array.length()) { i ->
                val obj = array.getJSONObject(i)
                MediaItem.SubtitleConfiguration.Builder(Uri.parse(obj.getString("url")))
                    .setMimeType(obj.getString("mime"))
                    .setLanguage(obj.optString("lang"))
                    .setLabel(obj.optString("label"))
                    .setSelectionFlags(0)
                    .build()
            }
        }.getOrElse { emptyList() }
    }
}
