/*
 * Keeps a fixed list of publicly reachable stream URLs for exercising each playback path, grouped
 * by StreamFormat in the order progressive, HLS, then DASH. Each entry pairs a display title and a
 * credit line with its URL and an explicitly set format. Only the final DASH entry sets isLive;
 * every other entry keeps the default of false. Callers can pick a playback path by filtering on
 * format or the live flag.
 */
package com.telnobex.app.data.sample

/**
 * A small, publicly hosted corpus covering each playback format
 * (progressive MP4, HLS, DASH and a live DASH stream).
 */
object TestStreams {
    /**
     * Holds nine entries, three per format. Titles repeat across formats: "Big Buck Bunny
     * (adaptive)" appears under both HLS and DASH, so a title alone does not identify an entry,
     * while every URL differs. The format comes from the declared field, not from the URL's file
     * extension.
     */
    val all: List<TestStream> = listOf(
        // --- Progressive MP4 ---
        TestStream(
            title = "Sintel (trailer, 480p)",
            source = "Blender Foundation · CC-BY",
            url = "https://download.blender.org/durian/trailer/sintel_trailer-480p.mp4",
            format = StreamFormat.PROGRESSIVE,
        ),
        TestStream(
            title = "Tears of Steel (720p)",
            source = "Blender Foundation · CC-BY",
            url = "https://download.blender.org/demo/movies/ToS/tears_of_steel_720p.mov",
            format = StreamFormat.PROGRESSIVE,
        ),
        TestStream(
            title = "Popeye for President",
            source = "Internet Archive · public domain",
            url = "https://archive.org/download/Popeye_forPresident/Popeye_forPresident_512kb.mp4",
            format = StreamFormat.PROGRESSIVE,
        ),
        // --- HLS ---
        TestStream(
            title = "Big Buck Bunny (adaptive)",
            source = "Mux test streams",
            url = "https://test-streams.mux.dev/x36xhzz/x36xhzz.m3u8",
            format = StreamFormat.HLS,
        ),
        TestStream(
            title = "Apple fMP4 advanced example",
            source = "Apple developer streams",
            url = "https://devstreaming-cdn.apple.com/videos/streaming/examples/img_bipbop_adv_example_fmp4/master.m3u8",
            format = StreamFormat.HLS,
        ),
        TestStream(
            title = "Tears of Steel (adaptive)",
            source = "Unified Streaming demo",
            url = "https://demo.unified-streaming.com/k8s/features/stable/video/tears-of-steel/tears-of-steel.ism/.m3u8",
            format = StreamFormat.HLS,
        ),
        // --- DASH ---
        TestStream(
            title = "Big Buck Bunny (adaptive)",
            source = "Akamai test streams",
            url = "https://dash.akamaized.net/akamai/bbb_30fps/bbb_30fps.mpd",
            format = StreamFormat.DASH,
        ),
        TestStream(
            title = "Angel One (adaptive)",
            source = "Shaka Player demo assets",
            url = "https://storage.googleapis.com/shaka-demo-assets/angel-one/dash.mpd",
            format = StreamFormat.DASH,
        ),
        TestStream(
            title = "Live test pattern",
            source = "DASH-IF live simulator",
            url = "https://livesim.dashif.org/livesim/testpic_2s/Manifest.mpd",
            format = StreamFormat.DASH,
            isLive = true,
        ),
    )
}
