/*
 * MediaSource factory that wraps a DefaultMediaSourceFactory set up with StreamLoadErrorPolicy.
 * createMediaSource reads the audio URL from the item's request extras: without it, or without a
 * local configuration, the default factory builds the source alone. With both, it builds a video
 * source and an audio source and merges them.
 */
package com.telnobex.app.playback

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy

/**
 * Two wiring modes:
 *  - Item without a [PlaybackKeys.AUDIO_URL] request extra: delegates entirely to
 *    [DefaultMediaSourceFactory].
 *  - Item that carries a separate audio [PlaybackKeys.AUDIO_URL]: builds the video and the
 *    audio through [DefaultMediaSourceFactory] and merges them via [MergingMediaSource].
 */
class StreamMediaSourceFactory(
    httpFactory: DataSource.Factory
) : MediaSource.Factory {

    /**
     * Every source built here uses StreamLoadErrorPolicy unless setLoadErrorHandlingPolicy later
     * replaces it.
     */
    private val defaultFactory = DefaultMediaSourceFactory(httpFactory)
        .setLoadErrorHandlingPolicy(StreamLoadErrorPolicy())

    override fun getSupportedTypes(): IntArray = defaultFactory.supportedTypes

    /**
     * Setters forward to the wrapped factory and return this, so chained calls stay on the
     * wrapper.
     */
    override fun setDrmSessionManagerProvider(
        provider: DrmSessionManagerProvider
    ): MediaSource.Factory {
        defaultFactory.setDrmSessionManagerProvider(provider)
        return this
    }

    override fun setLoadErrorHandlingPolicy(
        policy: LoadErrorHandlingPolicy
    ): MediaSource.Factory {
        defaultFactory.setLoadErrorHandlingPolicy(policy)
        return this
    }

    override fun createMediaSource(mediaItem: MediaItem): MediaSource {
        val audioUrl = mediaItem.requestMetadata.extras?.getString(PlaybackKeys.AUDIO_URL)
        val localConfiguration = mediaItem.localConfiguration
        // An item with no local configuration has no URI to load, so it also goes to the default
        // factory.
        if (audioUrl == null || localConfiguration == null) {
            // Normal item - default HLS/DASH/progressive handling.
            return defaultFactory.createMediaSource(mediaItem)
        }

        val videoSource = defaultFactory.createMediaSource(mediaItem)
        // The audio item is built from the URL alone, so it carries none of the video item's mime
        // type, extras or subtitles.
        val audioSource = defaultFactory.createMediaSource(MediaItem.fromUri(Uri.parse(audioUrl)))
        return MergingMediaSource(videoSource, audioSource)
    }
}
