/*
 * Tells on-demand video apart from live streams in playback data.
 */
package com.telnobex.app.data.repository

enum class PlaybackType { VOD, LIVE }
