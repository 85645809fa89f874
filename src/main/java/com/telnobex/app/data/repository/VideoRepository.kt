/*
 * Wraps the NewPipe Extractor's YouTube service in suspend functions that run on the IO dispatcher
 * and turn extractor results into the app's models. It covers video, channel and Shorts searches,
 * playback resolution, suggestions and related videos. Paging is driven by the caller: a null Page
 * fetches the first page, and the returned nextPage is passed back with the same query to get the
 * next one. Search and resolve calls map any exception to a SearchError inside their outcome type,
 * while suggestions and relatedTo fall back to an empty list. When Kids Mode is on, both list
 * items and resolved streams go through KidsFilter.
 */
package com.telnobex.app.data.repository

import com.telnobex.app.data.model.ChannelResult
import com.telnobex.app.data.model.VideoItem
import com.telnobex.app.data.youtube.StreamSelector
import com.telnobex.app.kids.KidsFilter
import com.telnobex.app.kids.KidsMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.ServiceList
import org.schabi.newpipe.extractor.channel.ChannelInfoItem
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException
import org.schabi.newpipe.extractor.search.SearchInfo
import org.schabi.newpipe.extractor.services.youtube.YoutubeService
import org.schabi.newpipe.extractor.stream.AudioStream
import org.schabi.newpipe.extractor.stream.AudioTrackType
import org.schabi.newpipe.extractor.stream.StreamInfo
import org.schabi.newpipe.extractor.stream.StreamInfoItem
import org.schabi.newpipe.extractor.stream.StreamType
import org.schabi.newpipe.extractor.stream.VideoStream
import java.io.IOException
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Maps NewPipe Extractor results to the app's own models; exceptions become
 * typed [SearchError]s.
 */
class VideoRepository {

    /**
     * The one YouTube service instance behind every extractor call; the class keeps no other
     * mutable state, so its methods can be called in any order.
     */
    private val service: YoutubeService = ServiceList.YouTube

    /**
     * Used by parseVideoId to match a whole path segment, so it must cover exactly the 11 ID
     * characters and nothing more.
     */
    private val videoIdRegex = Regex("[A-Za-z0-9_-]{11}")

    /** Runs a search (first page when [page] is null, otherwise a follow-up page). */
    suspend fun search(query: String, page: Page?): SearchOutcome = withContext(Dispatchers.IO) {
        try {
            // The handler is rebuilt from the query on every call, and getMoreItems receives both
            // handler and page. A follow-up call must therefore pass the same query as the first
            // one. The empty string is the sort filter.
            val handler = service.searchQHFactory
                .fromQuery(query, listOf("videos"), "")

            // The first page comes from getInfo and later pages from getMoreItems. Both paths
            // yield the same pair of items and cursor.
            val (items, nextPage) = if (page == null) {
                val info = SearchInfo.getInfo(service, handler)
                info.relatedItems to info.nextPage
            } else {
                val more = SearchInfo.getMoreItems(service, handler, page)
                more.items to more.nextPage
            }

            // Non-stream results are dropped here, and toVideoItem drops items with no parseable
            // ID or that Kids Mode rejects. A page can therefore hold fewer videos than the
            // extractor returned, or none, while nextPage still allows paging on.
            val videos = items
                .filterIsInstance<StreamInfoItem>()
                .mapNotNull { it.toVideoItem() }

            SearchOutcome.Success(VideoPage(videos, nextPage))
        } catch (e: ReCaptchaException) {
            SearchOutcome.Failure(SearchError.RATE_LIMITED)
        } catch (e: IOException) {
            SearchOutcome.Failure(SearchError.NETWORK)
        } catch (e: Exception) {
            SearchOutcome.Failure(SearchError.UNKNOWN)
        }
    }

    /** Searches for YouTube channels matching [query] (first page when [page] is null). */
    suspend fun searchChannels(query: String, page: Page?): ChannelOutcome = withContext(Dispatchers.IO) {
        try {
            // Same flow as search, but the "channels" content filter makes the extractor return
            // channel items.
            val handler = service.searchQHFactory
                .fromQuery(query, listOf("channels"), "")

            val (items, nextPage) = if (page == null) {
                val info = SearchInfo.getInfo(service, handler)
                info.relatedItems to info.nextPage
            } else {
                val more = SearchInfo.getMoreItems(service, handler, page)
                more.items to more.nextPage
            }

            // Only ChannelInfoItem results are kept; toChannelResult drops channels without a
            // usable URL.
            val channels = items
                .filterIsInstance<ChannelInfoItem>()
                .mapNotNull { it.toChannelResult() }

            ChannelOutcome.Success(ChannelPage(channels, nextPage))
        } catch (e: ReCaptchaException) {
            ChannelOutcome.Failure(SearchError.RATE_LIMITED)
        } catch (e: IOException) {
            ChannelOutcome.Failure(SearchError.NETWORK)
        } catch (e: Exception) {
            ChannelOutcome.Failure(SearchError.UNKNOWN)
        }
    }

    /**
     * Picks the tallest thumbnail as the avatar. A negative subscriber count yields an empty label
     * instead of a number.
     */
    private fun ChannelInfoItem.toChannelResult(): ChannelResult? {
        val channelUrl = url
            ?.takeIf { it.isNotBlank() } ?: return null
        return ChannelResult(
            url = channelUrl,
            name = name ?: "",
            avatarUrl = thumbnails.maxByOrNull { it.height }?.url,
            subscribersText = if (subscriberCount >= 0) formatSubscribers(subscriberCount) else "",
            verified = isVerified,
        )
    }

    /** Compact subscriber count label (e.g. 48.6K, 2.3M). */
    private fun formatSubscribers(count: Long): String = when {
        // String.format uses the default locale, so the decimal separator can be a comma. Example:
        // 1_234_567 falls to the M branch and 1.234567 prints as "1.2M subscribers".
        count >= 1_000_000_000L -> "%.1fB subscribers".format(count / 1_000_000_000.0)
        count >= 1_000_000L -> "%.1fM subscribers".format(count / 1_000_000.0)
        count >= 1_000L -> "%.1fK subscribers".format(count / 1_000.0)
        // Only an exact count of 1 gets the singular; 0 gives "0 subscribers".
        count == 1L -> "1 subscriber"
        else -> "$count subscribers"
    }

    /**
     * Finds YouTube Shorts for [query]: searches with "shorts" appended (or
     * verbatim when the query already mentions "short"), keeps only videos of
     * Shorts length (up to 3 minutes), and when one page comes up short it
     * pages on — fetching at most [MAX_SHORTS_FETCHES] pages to fill
     * [SHORTS_TARGET] slots.
     */
    suspend fun searchShorts(query: String, page: Page?): SearchOutcome = withContext(Dispatchers.IO) {
        try {
            // "cat" becomes "cat shorts", while "Funny Shorts" is sent unchanged because the check
            // ignores case.
            val searchString =
                if (query.contains("short", ignoreCase = true)) query else "$query shorts"
            val handler = service.searchQHFactory
                .fromQuery(searchString, listOf("videos"), "")

            val collected = mutableListOf<VideoItem>()
            var cursor: Page? = page
            // True only when the caller asked for the first page. The first iteration then uses
            // getInfo, and every later iteration follows cursor.
            var useBase = page == null
            var nextPage: Page? = null
            var fetches = 0

            // SHORTS_TARGET is a goal, not a cap, because each fetched page is added whole.
            // Example: 2 Shorts on the first page and 5 on the second return 7 after two fetches.
            while (fetches < MAX_SHORTS_FETCHES && collected.size < SHORTS_TARGET) {
                val (items, newPage) = if (useBase) {
                    val info = SearchInfo.getInfo(service, handler)
                    useBase = false
                    info.relatedItems to info.nextPage
                } else {
                    // When page is null, the first iteration takes the getInfo branch. After that,
                    // cursor is set from the last newPage, which the loop already checked for
                    // null.
                    val more = SearchInfo.getMoreItems(service, handler, cursor ?: break)
                    more.items to more.nextPage
                }
                fetches++
                nextPage = newPage
                // Only items lasting 1 to 180 seconds count as Shorts, so unknown or zero
                // durations never pass.
                collected += items
                    .filterIsInstance<StreamInfoItem>()
                    // Items without a positive duration are skipped
                    .filter { it.duration in 1..SHORTS_MAX_SECONDS }
                    .mapNotNull { it.toVideoItem() }
                // A null cursor means the results are exhausted, so the loop stops early and
                // nextPage stays null for the caller.
                cursor = newPage
                if (cursor == null) break
            }

            // The result may be short of the target or empty. nextPage is the cursor after the
            // last fetch, so the next call resumes right where this one stopped.
            SearchOutcome.Success(VideoPage(collected, nextPage))
        } catch (e: ReCaptchaException) {
            SearchOutcome.Failure(SearchError.RATE_LIMITED)
        } catch (e: IOException) {
            SearchOutcome.Failure(SearchError.NETWORK)
        } catch (e: Exception) {
            SearchOutcome.Failure(SearchError.UNKNOWN)
        }
    }

    /** Resolves a video ID into a playable VOD or live stream. */
    suspend fun resolveStreams(videoId: String): StreamOutcome = withContext(Dispatchers.IO) {
        try {
            // The ID is not checked here; the extractor gets a standard watch URL built from it.
            val info = StreamInfo.getInfo(service, "https://www.youtube.com/watch?v=$videoId")

            // Kids Mode also guards direct links: age-restricted videos never
            // resolve, however the user got here.
            if (KidsMode.isOn &&
                (info.ageLimit > 0 || !KidsFilter.isAllowed(info.name, info.uploaderName))
            ) {
                // An age limit above zero or a keyword match blocks the video before any stream
                // work runs.
                return@withContext StreamOutcome.Failure(SearchError.RESTRICTED)
            }

            // Live streams have no fixed per-resolution streams, so resolveLive relies on
            // manifests only.
            if (info.streamType == StreamType.LIVE_STREAM ||
                info.streamType == StreamType.AUDIO_LIVE_STREAM
            ) {
                return@withContext resolveLive(info)
            }

            // audioTracks sorts the original-type tracks first, so the first entry is the one
            // paired with every video-only quality. With no audio at all, the URL is null and
            // buildQualities skips video-only streams.
            val audioTracks = audioTracks(info.audioStreams)
            val defaultAudioUrl = audioTracks.firstOrNull()?.url
            val qualities = buildQualities(info.videoOnlyStreams, info.videoStreams, defaultAudioUrl)
            // Only this VOD path carries metadata such as related videos, subtitles, audio tracks
            // and uploader details.
            if (qualities.isNotEmpty()) {
                return@withContext StreamOutcome.Success(
                    PlayableMedia(
                        type = PlaybackType.VOD,
                        liveManifestUrl = null,
                        isHls = false,
                        qualities = qualities,
                        related = relatedVideos(info),
                        subtitles = subtitleTracks(info),
                        audioTracks = audioTracks,
                        uploader = info.uploaderName ?: "",
                        uploaderUrl = info.uploaderUrl ?: "",
                        uploaderAvatarUrl = runCatching {
                            // Reading the avatars is wrapped in runCatching, so a failure there
                            // gives an empty avatar URL instead of failing the whole resolve.
                            info.uploaderAvatars.firstOrNull()?.url
                        }.getOrNull() ?: "",
                        viewCountText = formatViews(info.viewCount),
                        uploadDate = formatUploadDate(info),
                    )
                )
            }

            // Fallback: the HLS manifest when no individual quality is usable.
            val hls = info.hlsUrl
            // This result sets only the manifest fields and an empty quality list.
            if (!hls.isNullOrBlank()) {
                return@withContext StreamOutcome.Success(
                    PlayableMedia(
                        type = PlaybackType.VOD,
                        liveManifestUrl = hls,
                        isHls = true,
                        qualities = emptyList(),
                    )
                )
            }

            // Reached when there is no usable quality and no HLS manifest.
            StreamOutcome.Failure(SearchError.UNKNOWN)
        } catch (e: ReCaptchaException) {
            StreamOutcome.Failure(SearchError.RATE_LIMITED)
        } catch (e: IOException) {
            StreamOutcome.Failure(SearchError.NETWORK)
        } catch (e: Exception) {
            StreamOutcome.Failure(SearchError.UNKNOWN)
        }
    }

    /** Autocomplete suggestions for the current search box text. */
    suspend fun suggestions(query: String): List<String> = withContext(Dispatchers.IO) {
        try {
            // Up to MAX_SUGGESTIONS (8) entries are returned, in the extractor's order.
            service.suggestionExtractor
                .suggestionList(query)
                .take(MAX_SUGGESTIONS)
        } catch (e: Exception) {
            // Suggestions are best-effort; a failure here must never surface as an error.
            emptyList()
        }
    }

    /** Videos related to [videoId]. */
    suspend fun relatedTo(videoId: String): List<VideoItem> = withContext(Dispatchers.IO) {
        try {
            // Fetches the full StreamInfo only for its related items, which are filtered exactly
            // as in resolveStreams.
            val info = StreamInfo.getInfo(service, "https://www.youtube.com/watch?v=$videoId")
            relatedVideos(info)
        } catch (e: Exception) {
            emptyList()
        }
    }

    /** Related videos minus Shorts (<= 180 s), capped at [MAX_RELATED]. Lengths of 0 pass through. */
    private fun relatedVideos(info: StreamInfo): List<VideoItem> =
        info.relatedItems
            .filterIsInstance<StreamInfoItem>()
            .filterNot { it.duration in 1..SHORTS_MAX_SECONDS }
            .mapNotNull { it.toVideoItem() }
            .take(MAX_RELATED)

    /** URL subtitle tracks in VTT, TTML or SRT, one per language (manual preferred over auto-generated), sorted by label. */
    private fun subtitleTracks(info: StreamInfo): List<SubtitleTrack> =
        info.subtitles
            .mapNotNull { sub ->
                val url = sub.content?.takeIf { sub.isUrl && it.isNotBlank() } ?: return@mapNotNull null
                // The format suffix picks the MIME type the player is given; case is ignored.
                val mimeType = when (sub.format?.suffix?.lowercase()) {
                    "vtt" -> "text/vtt"
                    "ttml" -> "application/ttml+xml"
                    "srt" -> "application/x-subrip"
                    else -> return@mapNotNull null // unknown/unsupported formats are skipped
                }
                // A language tag is required because the tracks are grouped by it right after this
                // mapping.
                val lang = sub.languageTag?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                var label = sub.displayLanguageName?.takeIf { it.isNotBlank() } ?: lang
                if (sub.isAutoGenerated) label += " (auto)"
                SubtitleTrack(url, lang, label, mimeType, sub.isAutoGenerated)
            }
            .groupBy { it.languageTag }
            .mapNotNull { (_, tracks) -> tracks.minByOrNull { if (it.autoGenerated) 1 else 0 } }
            .sortedBy { it.label }
            .take(MAX_SUBTITLES)

    /** Absolute upload date when the extractor provides one, else its textual upload date. */
    private fun formatUploadDate(info: StreamInfo): String =
        runCatching { info.uploadDate?.offsetDateTime() }
            .getOrNull()
            ?.format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.getDefault()))
            ?: info.textualUploadDate
            ?: ""

    /** Compact view count label; a negative (hidden) count gives an empty string. */
    private fun formatViews(count: Long): String = when {
        // A negative count (hidden views) gives no label at all.
        count < 0 -> ""
        // Example: 1_500_000 goes to the M branch and prints "1.5M views" (the separator follows
        // the default locale).
        count >= 1_000_000_000L -> "%.1fB views".format(count / 1_000_000_000.0)
        count >= 1_000_000L -> "%.1fM views".format(count / 1_000_000.0)
        count >= 1_000L -> "%.1fK views".format(count / 1_000.0)
        else -> "$count views"
    }

    /**
     * Tries the HLS manifest first, then the DASH MPD with manifestIsHls false; with neither, the
     * result is an UNKNOWN failure.
     */
    private fun resolveLive(info: StreamInfo): StreamOutcome {
        // HLS first, then DASH.
        val hls = info.hlsUrl
        if (!hls.isNullOrBlank()) {
            return StreamOutcome.Success(
                PlayableMedia(
                    type = PlaybackType.LIVE,
                    liveManifestUrl = hls,
                    isHls = true,
                    qualities = emptyList(),
                )
            )
        }
        // Reached only when no HLS URL is present.
        val mpd = info.dashMpdUrl
        if (!mpd.isNullOrBlank()) {
            return StreamOutcome.Success(
                PlayableMedia(
                    type = PlaybackType.LIVE,
                    liveManifestUrl = mpd,
                    isHls = false,
                    qualities = emptyList(),
                )
            )
        }
        // A live stream with neither manifest cannot be played.
        return StreamOutcome.Failure(SearchError.UNKNOWN)
    }

    /**
     * Audio streams, one option per audio track id (or locale when there is
     * no id), keeping only the highest-bitrate stream per group. Names get
     * "(original)"/"(dubbed)"/"(audio description)" suffixes when YouTube
     * tags the track; names that collide are replaced with the full locale
     * display name. Sorted by rank (original, untagged, secondary, dubbed,
     * description), then by name.
     */
    private fun audioTracks(audioStreams: List<AudioStream>): List<AudioTrackOption> {
        // Dropping streams without content here is what lets content!! further down never meet
        // null.
        val usable = audioStreams.filter { !it.content.isNullOrBlank() }
        // Group key: track id, else locale tag, else "". All streams lacking both therefore merge
        // into one group.
        val grouped = usable.groupBy { s ->
            s.audioTrackId ?: s.audioLocale?.toLanguageTag() ?: ""
        }
        // Groups are never empty, so each one yields its highest-bitrate stream.
        val resolved = grouped.values.mapNotNull { group -> group.maxByOrNull { it.averageBitrate } }

        // Step 1: language name + audio-type suffix, counting how many tracks share each name.
        val firstPass = resolved.groupingBy { audioTrackLanguage(it, regionalLevel = false) + audioTrackSuffix(it) }
            .eachCount()

        // Step 2: a track sharing its step-1 name with another uses the full
        // "language - region" locale name instead.
        val options = resolved.map { s ->
            var name = audioTrackLanguage(s, regionalLevel = false) + audioTrackSuffix(s)
            // getValue cannot miss, because firstPass was counted from the same name expression
            // for every resolved stream. Example: two "English" tracks with en-US and en-GB
            // locales become "English - United States" and "English - United Kingdom".
            if (firstPass.getValue(name) > 1) {
                name = audioTrackLanguage(s, regionalLevel = true) + audioTrackSuffix(s)
            }
            // The rank drives both the sort order and the original flag.
            val rank = audioTrackRank(s)
            // original holds for rank 0 or 1, so untagged tracks count as original too.
            Triple(rank, name, AudioTrackOption(name, s.audioLocale?.toLanguageTag().orEmpty(), s.content!!, original = rank <= 1))
        }
        // Sorted by rank first, then by name. resolveStreams relies on this order when it takes
        // the first track as the default audio.
        return options.sortedWith(compareBy<Triple<Int, String, AudioTrackOption>>({ it.first }, { it.second }))
            .map { it.third }
    }

    /**
     * With regionalLevel, "English (United States)" becomes "English - United States". Otherwise
     * only the language name is used. If the locale gives nothing, the track name is used, then
     * "Default".
     */
    private fun audioTrackLanguage(s: AudioStream, regionalLevel: Boolean): String {
        val full = if (regionalLevel) s.audioLocale?.getDisplayName(Locale.ENGLISH)
            ?.replace(" (", " - ")?.removeSuffix(")")?.replace("HANS", "Simplified", ignoreCase = true)
            ?.replace("HANT", "Traditional", ignoreCase = true)
        else s.audioLocale?.getDisplayLanguage(Locale.ENGLISH)
        return full?.takeIf { it.isNotBlank() } ?: s.audioTrackName?.takeIf { it.isNotBlank() } ?: "Default"
    }

    /**
     * SECONDARY and untagged tracks get no suffix, so their names are the bare language name.
     */
    private fun audioTrackSuffix(s: AudioStream): String = when (s.audioTrackType) {
        AudioTrackType.ORIGINAL -> " (original)"
        AudioTrackType.DUBBED -> " (dubbed)"
        AudioTrackType.DESCRIPTIVE -> " (audio description)"
        else -> ""
    }

    /**
     * This when has no else branch, so it has to cover null and every AudioTrackType constant. A
     * new constant in the library would stop it compiling.
     */
    private fun audioTrackRank(s: AudioStream): Int = when (s.audioTrackType) {
        null -> 1 // untagged slots are treated as original
        AudioTrackType.ORIGINAL -> 0
        AudioTrackType.SECONDARY -> 2
        AudioTrackType.DUBBED -> 3
        AudioTrackType.DESCRIPTIVE -> 4
    }

    /**
     * Video-only streams paired with the [matchAudio] track (when there is
     * one), plus muxed progressive streams — one option per resolution, the
     * first stream seen winning, sorted by descending height.
     */
    private fun buildQualities(
        videoOnly: List<VideoStream>,
        progressive: List<VideoStream>,
        matchAudio: String?,
    ): List<QualityOption> {
        // Keyed by height, the first option stored for a height wins, and later streams of that
        // height are ignored.
        val byHeight = LinkedHashMap<Int, QualityOption>()

        // Preferred: video-only streams with the separate audio track.
        if (matchAudio != null) {
            // Video-only streams are stored before progressive ones, so they win at shared
            // heights. Example: 720p exists as both, so the video-only stream is kept with
            // matchAudio; 360p exists only as progressive, so audioUrl is null there.
            for (v in videoOnly) {
                // Streams whose resolution text gives no height are skipped.
                val height = StreamSelector.parseHeight(v.resolution) ?: continue
                val url = v.content ?: continue
                if (height !in byHeight) {
                    byHeight[height] = QualityOption(
                        label = "${height}p",
                        height = height,
                        videoUrl = url,
                        audioUrl = matchAudio,
                    )
                }
            }
        }

        // Backup: muxed progressive streams (no separate audio track).
        for (v in progressive) {
            // Progressive streams only fill heights not yet taken and carry their own audio.
            val height = StreamSelector.parseHeight(v.resolution) ?: continue
            val url = v.content ?: continue
            if (height !in byHeight) {
                byHeight[height] = QualityOption(
                    label = "${height}p",
                    height = height,
                    videoUrl = url,
                    audioUrl = null,
                )
            }
        }

        // Highest resolution first.
        return byHeight.values.sortedByDescending { it.height }
    }

    /**
     * Returns null for items with no parseable ID or that the Kids Mode keyword filter rejects, so
     * callers can use mapNotNull.
     */
    private fun StreamInfoItem.toVideoItem(): VideoItem? {
        val id = parseVideoId(url) ?: return null
        // Kids Mode guard: drop anything the keyword filter rejects.
        if (KidsMode.isOn && !KidsFilter.isAllowed(name, uploaderName)) return null
        return VideoItem(
            videoId = id,
            title = name ?: "",
            channelTitle = uploaderName ?: "",
            publishedAt = textualUploadDate ?: "",
            durationSeconds = duration,
            thumbnailUrl = bestThumbnailUrl(),
        )
    }

    private fun StreamInfoItem.bestThumbnailUrl(): String? {
        if (thumbnails.isEmpty()) return null
        // maxByOrNull picks the tallest thumbnail. Only if its URL is null does the last
        // thumbnail's URL serve as the fallback.
        return thumbnails.maxByOrNull { it.height }?.url ?: thumbnails.last().url
    }

    /** Pulls an 11-char YouTube video ID out of a watch URL, or out of a URL whose last path segment is the ID. */
    private fun parseVideoId(url: String?): String? {
        // Null or blank input yields null.
        if (url.isNullOrBlank()) return null
        // A v= query parameter takes precedence over the path.
        Regex("[?&]v=([A-Za-z0-9_-]{11})").find(url)?.let { return it.groupValues[1] }
        // For URLs like ".../shorts/<id>?feature=share", the segment after the last slash, cut at
        // '?', must be exactly an ID.
        val lastSegment = url.substringAfterLast('/').substringBefore('?')
        return lastSegment.takeIf { videoIdRegex.matches(it) }
    }

    /**
     * Limits shared by the search and resolve methods above.
     */
    companion object {
        private const val MAX_SUGGESTIONS = 8
        private const val MAX_RELATED = 25
        private const val MAX_SUBTITLES = 25
        /**
         * The Shorts loop stops once it has at least this many; it can return more.
         */
        private const val SHORTS_TARGET = 6
        private const val SHORTS_MAX_SECONDS = 180
        /**
         * Caps the network requests made in one searchShorts call.
         */
        private const val MAX_SHORTS_FETCHES = 3
    }
}
