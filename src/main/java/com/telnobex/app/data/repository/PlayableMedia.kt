package com.telnobex.app.data.repository

import com.telnobex.app.data.model.VideoItem

/** Everything needed to play one item: VOD quality list and/or a live manifest,
 * related videos, subtitles, audio tracks, and uploader/view/date metadata. */
data class PlayableMedia(
    val type: PlaybackType,
    val liveManifestUrl: String?,
    val isHls: Boolean,
    val qualities: List<QualityOption>,
    val related: List<VideoItem> = emptyList(),
    val subtitles: List<SubtitleTrack> = emptyList(),
    val audioTracks: List<AudioTrackOption> = emptyList(),
    /** Blank when unavailable. */
    val uploader: String = "",
    val uploaderUrl: String = "",
    val uploaderAvatarUrl: String = "",
    val viewCountText: String = "",
    val uploadDate: String = ""
)
