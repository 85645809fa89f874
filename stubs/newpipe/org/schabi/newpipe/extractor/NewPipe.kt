// Stand-in for the core of org.schabi.newpipe.extractor (NewPipe Extractor, the video-site
// extraction library, which no registry serves): NewPipe, ServiceList, Page, InfoItem,
// InfoItemsPage, Image, MediaFormat, DateWrapper. Only what TelnoBex calls.
//
// StandInSite does the work the library does against the real site, against a stand-in site
// instead (stubs/server.py): through the Downloader given to NewPipe.init it fetches the site's
// catalogue (JSON) and computes search results, pages, suggestions and stream info from it.
// The site's base URL is the system property "telnobex.site" (default http://127.0.0.1:18765).
package org.schabi.newpipe.extractor

import org.json.JSONArray
import org.json.JSONObject
import org.schabi.newpipe.extractor.channel.ChannelInfoItem
import org.schabi.newpipe.extractor.downloader.Downloader
import org.schabi.newpipe.extractor.downloader.Request
import org.schabi.newpipe.extractor.exceptions.ContentNotAvailableException
import org.schabi.newpipe.extractor.exceptions.ParsingException
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException
import org.schabi.newpipe.extractor.services.youtube.SearchQueryHandler
import org.schabi.newpipe.extractor.services.youtube.YoutubeService
import org.schabi.newpipe.extractor.stream.AudioStream
import org.schabi.newpipe.extractor.stream.AudioTrackType
import org.schabi.newpipe.extractor.stream.StreamInfo
import org.schabi.newpipe.extractor.stream.StreamInfoItem
import org.schabi.newpipe.extractor.stream.StreamType
import org.schabi.newpipe.extractor.stream.SubtitlesStream
import org.schabi.newpipe.extractor.stream.VideoStream
import java.io.IOException
import java.io.Serializable
import java.net.URLEncoder
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.Locale

object NewPipe {
    @Volatile
    private var downloader: Downloader? = null

    /**
     * Only the downloader is stored, whereas the library's init(Downloader) also sets the default
     * localization and content country.
     */
    @JvmStatic
    fun init(d: Downloader) {
        downloader = d
    }

    /**
     * Throws IllegalStateException before init, unlike the library, which returns the stored field
     * even when it is null.
     */
    @JvmStatic
    fun getDownloader(): Downloader =
        downloader ?: throw IllegalStateException("NewPipe.init(downloader) has not been called")
}

object ServiceList {
    @JvmField
    val YouTube: YoutubeService = YoutubeService(0)
}

/** Cursor of a result page: [url] of the listing and [id], the offset of its first item. */
class Page(val url: String?, val id: String?) : Serializable {
    /**
     * This stub's Page carries only a url and an id; the library's Page can also carry a list of
     * ids, cookies and a request body.
     */
    override fun equals(other: Any?) = other is Page && other.url == url && other.id == id
    override fun hashCode() = (url?.hashCode() ?: 0) * 31 + (id?.hashCode() ?: 0)
    override fun toString() = "Page(url=$url, id=$id)"
}

abstract class InfoItem(val name: String?, val url: String?, val thumbnails: List<Image>)

class InfoItemsPage<T>(val items: List<T>, val nextPage: Page?)

class Image(val url: String, val height: Int, val width: Int)

/**
 * Only five formats are listed, while the library's MediaFormat has many more, such as WEBM and
 * M4A, so those suffixes give null here.
 */
enum class MediaFormat(val suffix: String, val mimeType: String) {
    MPEG_4("mp4", "video/mp4"),
    WAV("wav", "audio/wav"),
    VTT("vtt", "text/vtt"),
    TTML("ttml", "application/ttml+xml"),
    SRT("srt", "application/x-subrip");

    companion object {
        fun fromSuffix(s: String): MediaFormat? = entries.firstOrNull { it.suffix.equals(s, ignoreCase = true) }
    }
}

class DateWrapper(private val date: OffsetDateTime) {
    fun offsetDateTime(): OffsetDateTime = date
}

/** The stand-in site: fetches its catalogue through the app's Downloader and computes answers. */
internal object StandInSite {
    private const val DEFAULT_SITE = "http://127.0.0.1:18765"
    private val ID_IN_URL = Regex("[?&]v=([A-Za-z0-9_-]{11})")

    val baseUrl: String get() = System.getProperty("telnobex.site", DEFAULT_SITE).trimEnd('/')

    private class Catalogue(val root: JSONObject) {
        val pageSize = root.optInt("pageSize", 8).coerceAtLeast(1)
        val channels: List<JSONObject> = root.getJSONArray("channels").objects()
        val videos: List<JSONObject> = root.getJSONArray("videos").objects()
        val media: JSONObject = root.getJSONObject("media")
        fun channel(id: String): JSONObject? = channels.firstOrNull { it.getString("id") == id }
    }

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
    private fun JSONArray?.strings() = if (this == null) emptyList() else (0 until length()).map { getString(it) }

    private fun abs(path: String) = if (path.startsWith("http")) path else "$baseUrl/${path.trimStart('/')}"
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    /** GET one catalogue through the Downloader the app handed to NewPipe.init. */
    private fun fetchCatalogue(): Catalogue {
        val url = "$baseUrl/catalogue.json"
        val resp = NewPipe.getDownloader()
            .execute(Request("GET", url, mapOf("Accept" to listOf("application/json")), null))
        when (resp.responseCode()) {
            429 -> throw ReCaptchaException("reCaptcha Challenge requested", url)
            !in 200..299 -> throw IOException("HTTP ${resp.responseCode()} from $url")
        }
        return try {
            Catalogue(JSONObject(resp.responseBody()))
        } catch (e: Exception) {
            throw ParsingException("Could not parse the catalogue from $url", e)
        }
    }

    fun searchUrl(query: String, filters: List<String>) =
        "$baseUrl/results?search_query=${enc(query)}&filters=${enc(filters.joinToString(","))}"

    fun offsetOf(page: Page): Int =
        page.id?.toIntOrNull()?.takeIf { it >= 0 } ?: throw ParsingException("Bad page cursor: $page")

    private fun tokens(text: String) = text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }

    /** How many query tokens start some word of [text] (0 = no match). */
    private fun score(queryTokens: List<String>, text: String): Int {
        val words = tokens(text)
        return queryTokens.count { q -> words.any { it.startsWith(q) } }
    }

    /** One page of results for [handler], starting at [offset]; matches ranked by score. */
    fun search(handler: SearchQueryHandler, offset: Int): InfoItemsPage<InfoItem> {
        // The library sends the query to the site and parses its answer. This stub instead fetches
        // the whole catalogue on each call and ranks entries by how many query tokens begin one of
        // their words: "chess dog" scores 1 against "Chess Square".
        val cat = fetchCatalogue()
        val q = tokens(handler.searchString)
        if (q.isEmpty()) return InfoItemsPage(emptyList(), null)
        val filters = handler.contentFilters.map { it.lowercase() }
        val wantVideos = filters.isEmpty() || "videos" in filters || "all" in filters
        val wantChannels = filters.isEmpty() || "channels" in filters || "all" in filters

        val scored = mutableListOf<Pair<Int, InfoItem>>()
        if (wantChannels) for (c in cat.channels) {
            val s = score(q, c.getString("name") + " " + c.optJSONArray("tags").strings().joinToString(" "))
            if (s > 0) scored += s to channelItem(c)
        }
        if (wantVideos) for (v in cat.videos) {
            val ch = cat.channel(v.getString("channel"))
            val text = listOf(v.getString("title"), ch?.getString("name").orEmpty()) + v.optJSONArray("tags").strings()
            val s = score(q, text.joinToString(" "))
            if (s > 0) scored += s to streamItem(v, ch)
        }
        val ranked = scored.sortedByDescending { it.first }.map { it.second } // stable: catalogue order within a score
        val pageItems = ranked.drop(offset).take(cat.pageSize)
        val next = offset + pageItems.size
        val nextPage = if (pageItems.isNotEmpty() && next < ranked.size) Page(handler.url, next.toString()) else null
        return InfoItemsPage(pageItems, nextPage)
    }

    /** Phrases from titles and channel names, starting at a word that begins with [prefix]. */
    fun suggestions(prefix: String): List<String> {
        val p = tokens(prefix).joinToString(" ")
        if (p.isEmpty()) return emptyList()
        val cat = fetchCatalogue()
        val out = LinkedHashMap<String, Int>()
        val names = cat.videos.map { it.getString("title") } + cat.channels.map { it.getString("name") }
        for (name in names) {
            val words = name.lowercase().split(' ').map { it.trim('#') }.filter { it.isNotEmpty() }
            for (i in words.indices) {
                val phrase = words.drop(i).joinToString(" ")
                if (phrase.startsWith(p)) {
                    out.merge(phrase, i) { a, b -> minOf(a, b) }
                }
            }
        }
        return out.entries.sortedWith(compareBy({ it.value }, { it.key.length }, { it.key })).map { it.key }.take(10)
    }

    /**
     * The library reads the site's watch page, but this stub looks the id up in the catalogue. It
     * gives every video the same media entries under its own path and never sets a DASH manifest
     * URL.
     */
    fun streamInfo(url: String): StreamInfo {
        val id = ID_IN_URL.find(url)?.groupValues?.get(1)
            ?: url.substringAfterLast('/').substringBefore('?')
        val cat = fetchCatalogue()
        val v = cat.videos.firstOrNull { it.getString("id") == id }
            ?: throw ContentNotAvailableException("Video unavailable: $id")
        val ch = cat.channel(v.getString("channel"))
        val media = cat.media
        fun file(f: String) = "$baseUrl/media/$id/$f"

        val video = media.getJSONArray("video").objects().map {
            VideoStream(file(it.getString("file")), MediaFormat.fromSuffix(it.getString("file").substringAfterLast('.')),
                it.getString("resolution"), it.optBoolean("videoOnly"))
        }
        val audio = media.getJSONArray("audio").objects().map {
            AudioStream(file(it.getString("file")), MediaFormat.fromSuffix(it.getString("file").substringAfterLast('.')),
                it.optInt("bitrate"), it.optString("trackId").ifEmpty { null }, it.optString("trackName").ifEmpty { null },
                it.optString("lang").ifEmpty { null }?.let { l -> Locale.forLanguageTag(l) },
                it.optString("type").ifEmpty { null }?.let { t -> AudioTrackType.valueOf(t) })
        }
        val subs = media.getJSONArray("subtitles").objects().map {
            SubtitlesStream(file(it.getString("file")), true, MediaFormat.fromSuffix(it.optString("format")),
                it.getString("lang"), it.optString("name").ifEmpty { null }, it.optBoolean("auto"))
        }
        val item = streamItem(v, ch)
        // Related: the same channel first, then videos sharing a tag, then the rest.
        val tags = v.optJSONArray("tags").strings().toSet()
        val related = cat.videos.filter { it.getString("id") != id }
            .sortedBy {
                when {
                    it.getString("channel") == v.getString("channel") -> 0
                    it.optJSONArray("tags").strings().any { t -> t in tags } -> 1
                    else -> 2
                }
            }
            .take(30)
            .map { streamItem(it, cat.channel(it.getString("channel"))) }
        val live = v.optBoolean("live")
        return StreamInfo(
            id = id,
            url = item.url!!,
            name = v.getString("title"),
            streamType = if (live) StreamType.LIVE_STREAM else StreamType.VIDEO_STREAM,
            ageLimit = v.optInt("ageLimit"),
            uploaderName = item.uploaderName,
            uploaderUrl = item.uploaderUrl,
            uploaderAvatars = ch?.let { avatars(it) } ?: emptyList(),
            thumbnails = item.thumbnails,
            duration = item.duration,
            viewCount = item.viewCount,
            uploadDate = item.uploadDate,
            textualUploadDate = item.textualUploadDate,
            videoStreams = video.filter { !it.isVideoOnly },
            videoOnlyStreams = video.filter { it.isVideoOnly },
            audioStreams = audio,
            subtitles = subs,
            hlsUrl = media.optString("hls").ifEmpty { null }?.let { file(it) },
            dashMpdUrl = null,
            relatedItems = related,
        )
    }

    private fun avatars(c: JSONObject) = listOf(Image(abs(c.getString("avatar")), 88, 88), Image(abs(c.getString("avatar")) + "?s=176", 176, 176))

    private fun channelUrl(c: JSONObject) = "https://www.youtube.com/channel/${c.getString("id")}"

    private fun channelItem(c: JSONObject) = ChannelInfoItem(
        name = c.getString("name"),
        url = channelUrl(c),
        thumbnails = avatars(c),
        subscriberCount = c.optLong("subscribers", -1),
        isVerified = c.optBoolean("verified"),
        description = c.optString("description"),
        streamCount = c.optLong("videos", -1),
    )

    private fun streamItem(v: JSONObject, ch: JSONObject?): StreamInfoItem {
        val id = v.getString("id")
        val uploaded = v.optString("uploaded").ifEmpty { null }?.let { LocalDate.parse(it) }
        return StreamInfoItem(
            name = v.getString("title"),
            url = "https://www.youtube.com/watch?v=$id",
            thumbnails = listOf(Image("$baseUrl/thumb/$id.png?h=90", 90, 160), Image("$baseUrl/thumb/$id.png?h=360", 360, 640)),
            streamType = if (v.optBoolean("live")) StreamType.LIVE_STREAM else StreamType.VIDEO_STREAM,
            uploaderName = ch?.getString("name"),
            uploaderUrl = ch?.let { channelUrl(it) },
            textualUploadDate = uploaded?.let { ago(it) },
            uploadDate = uploaded?.let { DateWrapper(it.atTime(12, 0).atOffset(ZoneOffset.UTC)) },
            duration = v.optLong("duration", -1),
            viewCount = v.optLong("views", -1),
        )
    }

    private fun ago(d: LocalDate): String {
        val days = ChronoUnit.DAYS.between(d, LocalDate.now()).coerceAtLeast(0)
        fun n(x: Long, unit: String) = if (x == 1L) "1 $unit ago" else "$x ${unit}s ago"
        return when {
            days < 1 -> "today"
            days < 7 -> n(days, "day")
            days < 31 -> n(days / 7, "week")
            days < 365 -> n(days / 30, "month")
            else -> n(days / 365, "year")
        }
    }
}
