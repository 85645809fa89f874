/*
 * Supplies fixed, in-memory sample data for screen design: a list of long-form feed entries and a
 * list of short clips, with every thumbnail built by one private URL helper. The shorts reuse the
 * same six video ids as the feed, in a different order, so both lists point at the same six
 * thumbnails. Both lists are created once, on first access to the object, and are read-only. No
 * network access happens here; the URLs are only loaded by whatever code displays them.
 */
package com.telnobex.app.data.sample

import com.telnobex.app.data.model.FeedVideo
import com.telnobex.app.data.model.ShortItem

/**
 * Design data: sample long-form videos (Blender open movies) and short clips.
 * Thumbnails use the YouTube image CDN pattern.
 */
object SampleFeed {

    /**
     * Inserts the id into a fixed thumbnail path without checking or escaping it, so ids must
     * already be URL-safe; for example, "aqz-KE-bpKQ" gives a URL ending in
     * /vi/aqz-KE-bpKQ/hqdefault.jpg.
     */
    private fun thumb(id: String) = "https://i.ytimg.com/vi/$id/hqdefault.jpg"

    /**
     * The meta line repeats the channel name and holds view counts and ages as ready-made display
     * text, and duration is a preformatted minutes:seconds string, so none of these values can be
     * sorted or computed on without parsing.
     */
    val feedVideos: List<FeedVideo> = listOf(
        FeedVideo(
            videoId = "aqz-KE-bpKQ",
            title = "Big Buck Bunny — the classic open movie in 4K",
            channelName = "Blender Studio",
            metaLine = "Blender Studio · 12M views · 2 years ago",
            durationText = "10:34",
            thumbnailUrl = thumb("aqz-KE-bpKQ"),
        ),
        FeedVideo(
            videoId = "eRsGyueVLvQ",
            title = "Sintel — an epic fantasy short film",
            channelName = "Blender Studio",
            metaLine = "Blender Studio · 8.4M views · 1 year ago",
            durationText = "14:48",
            thumbnailUrl = thumb("eRsGyueVLvQ"),
        ),
        FeedVideo(
            videoId = "R6MlUcmOul8",
            title = "Tears of Steel — sci-fi VFX open movie",
            channelName = "Blender Studio",
            metaLine = "Blender Studio · 5.1M views · 8 months ago",
            durationText = "12:14",
            thumbnailUrl = thumb("R6MlUcmOul8"),
        ),
        FeedVideo(
            videoId = "Y-rmzh0PI3c",
            title = "Cosmos Laundromat — First Cycle",
            channelName = "Blender Studio",
            metaLine = "Blender Studio · 3.7M views · 5 months ago",
            durationText = "12:10",
            thumbnailUrl = thumb("Y-rmzh0PI3c"),
        ),
        FeedVideo(
            videoId = "WhWc3b3KhnY",
            title = "Spring — a hand-drawn style animated short",
            channelName = "Blender Studio",
            metaLine = "Blender Studio · 9.2M views · 3 years ago",
            durationText = "07:47",
            thumbnailUrl = thumb("WhWc3b3KhnY"),
        ),
        FeedVideo(
            videoId = "TLkA0RELQ1g",
            title = "Elephants Dream — the very first open movie",
            channelName = "Blender Studio",
            metaLine = "Blender Studio · 2.3M views · 4 years ago",
            durationText = "10:54",
            thumbnailUrl = thumb("TLkA0RELQ1g"),
        ),
    )

    /**
     * Arguments are positional (id, title, view text, thumbnail), so their order must match the
     * ShortItem constructor; the view text is display-only.
     */
    val shorts: List<ShortItem> = listOf(
        ShortItem("aqz-KE-bpKQ", "Bunny takes on the bullies 🐰", "820K views", thumb("aqz-KE-bpKQ")),
        ShortItem("WhWc3b3KhnY", "A dog's leap into Spring 🌸", "1.1M views", thumb("WhWc3b3KhnY")),
        ShortItem("eRsGyueVLvQ", "Sintel meets the dragon 🐉", "640K views", thumb("eRsGyueVLvQ")),
        ShortItem("R6MlUcmOul8", "Future Amsterdam in 60s 🤖", "430K views", thumb("R6MlUcmOul8")),
        ShortItem("Y-rmzh0PI3c", "The sheep that would not die 🐑", "905K views", thumb("Y-rmzh0PI3c")),
        ShortItem("TLkA0RELQ1g", "Inside the machine 🔧", "210K views", thumb("TLkA0RELQ1g")),
    )
}
