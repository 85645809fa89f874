/*
 * Drives the home screen feed, where each chip in categories is either a search query or null for
 * the personalised "For you" mix. select, refresh, rebuild and Kids Mode changes all go through
 * load, which either rebuilds rows from the per-index cache or fetches in viewModelScope and
 * publishes a fresh HomeState. The cache, forYouKey and the selected index held in state are
 * shared by these paths, and a fetch result is only published and cached if that chip is still
 * selected when it arrives. buildRows turns videos into rows and adds Continue and Shorts shelves
 * only for index 0, filtered for Kids Mode.
 */
package com.telnobex.app.ui.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.telnobex.app.R
import com.telnobex.app.data.local.ResumeStore
import com.telnobex.app.data.local.WatchHistoryStore
import com.telnobex.app.data.model.ShortItem
import com.telnobex.app.data.model.VideoItem
import com.telnobex.app.data.repository.SearchOutcome
import com.telnobex.app.data.sample.SampleFeed
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.kids.KidsFilter
import com.telnobex.app.kids.KidsMode
import com.telnobex.app.util.isShort
import com.telnobex.app.util.mixForYou
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

class HomeViewModel(app: Application) : AndroidViewModel(app) {

    private val history = WatchHistoryStore(app)
    private val resume = ResumeStore(app)
    internal val repository = ServiceLocator.videoRepository

    /**
     * The position in this list is the index used by state.selected, the cache keys and buildRows,
     * and index 0 must stay "For you" because several branches test index == 0 rather than a null
     * query.
     */
    val categories: List<FeedCategory> = listOf(
        FeedCategory(R.string.chip_for_you, null),
        FeedCategory(R.string.chip_music, "music videos"),
        FeedCategory(R.string.chip_gaming, "gaming"),
        FeedCategory(R.string.chip_movies, "movie trailers"),
        FeedCategory(R.string.chip_news, "news today"),
        FeedCategory(R.string.chip_learning, "learn something new"),
        FeedCategory(R.string.chip_tech, "technology"),
        FeedCategory(R.string.chip_live, "live now"),
        FeedCategory(R.string.chip_sports, "sports highlights"),
    )

    /** Subscription URLs the current "For you" result was built from (null = not built yet). */
    private var forYouKey: String? = null

    /** True when the visible "For you" feed was built from an older subscription list. */
    private fun subscriptionsChanged(): Boolean {
        // This returns false before the first For you build, so a feed that was never built is not
        // reported as stale. Because the URLs are compared in store order, reordering the
        // subscriptions also counts as a change.
        val from = forYouKey ?: return false
        return from != ServiceLocator.subscriptionStore.all().joinToString("|") { it.url }
    }

    private val _state = MutableStateFlow(HomeState())
    val state: StateFlow<HomeState> = _state.asStateFlow()

    /** feed videos per category so switching chips / mixing shelves is instant */
    private val cache = mutableMapOf<Int, List<VideoItem>>()

    init {
        load(0, forceRefresh = false)
        // Reload the current feed when Kids Mode flips: all caches are stale
        // and the visible rows must be re-filtered immediately.
        viewModelScope.launch {
            // drop(1) skips the first emitted value, so only later changes clear every cached
            // category and reload the selected one.
            KidsMode.enabled.drop(1).collect {
                cache.clear()
                load(_state.value.selected, forceRefresh = true)
            }
        }
    }

    fun select(index: Int) {
        // A subscription change since "For you" was cached → rebuild it, so
        // the next Home open shows the update.
        if (index == 0 && subscriptionsChanged()) cache.remove(0)
        // Reselecting the visible chip when it has cached data does nothing, while any other case
        // falls through to load.
        if (index == _state.value.selected && index in cache) return
        load(index, forceRefresh = false)
    }

    fun refresh() {
        // The entry is dropped first so that a failed refresh leaves nothing stale for rebuild or
        // select to reuse.
        cache.remove(_state.value.selected)
        load(_state.value.selected, forceRefresh = true)
    }

    /** Rebuild rows for the current category (after resume / history changes) without refetching. */
    fun rebuild() {
        val selected = _state.value.selected
        // A stale For you feed cannot be patched from the cache, so it takes the full refresh
        // path.
        if (selected == 0 && subscriptionsChanged()) {
            refresh()
            return
        }
        // With nothing cached, a fetch is still pending or has failed, so the state is left
        // untouched.
        val videos = cache[selected] ?: return
        _state.value = _state.value.copy(rows = buildRows(selected, videos))
    }

    /**
     * Shows the cached rows for [index] right away, otherwise fetches them.
     * The loading and error flags are set in the same assignment as the rows.
     */
    private fun load(index: Int, forceRefresh: Boolean) {
        val cached = cache[index]
        if (cached != null && !forceRefresh) {
            // Building a new HomeState here also clears any loading or error flag left by an
            // earlier fetch.
            _state.value = HomeState(rows = buildRows(index, cached), selected = index)
            return
        }
        // "For you" is blanked while loading; other categories keep the rows
        // currently on screen until the new ones arrive.
        _state.value = HomeState(
            rows = if (index == 0) emptyList() else _state.value.rows,
            loading = true,
            selected = index,
        )
        viewModelScope.launch {
            val videos = fetch(index)
            // A late result for a chip the user has left is dropped without being cached.
            if (_state.value.selected != index) return@launch // user moved on
            if (videos.isEmpty()) {
                // Offline fallback for the default category only.
                val offline = if (index == 0) SampleFeed.feedVideos.map { it.toVideoItem() } else emptyList()
                if (offline.isEmpty()) {
                    _state.value = HomeState(error = true, selected = index)
                } else {
                    cache[index] = offline
                    _state.value = HomeState(rows = buildRows(index, offline), selected = index)
                }
            } else {
                cache[index] = videos
                _state.value = HomeState(rows = buildRows(index, videos), selected = index)
            }
        }
    }

    private suspend fun fetch(index: Int): List<VideoItem> {
        val category = categories[index]
        val query = category.query
        return if (query != null) search(query) else forYou()
    }

    /**
     * Personalised feed: the newest videos of subscribed channels plus related
     * videos seeded from up to three recently watched ordinary-video channels,
     * mixed together and padded with trending results when too short.
     */
    private suspend fun forYou(): List<VideoItem> = coroutineScope {
        val subscribed = ServiceLocator.subscriptionStore.all()
        // The key is taken from the same snapshot used for this fetch, so subscriptionsChanged
        // compares against the list that was actually requested.
        forYouKey = subscribed.joinToString("|") { it.url }
        val newestFirst = history.items()
        // This picks up to three seeds, one per distinct channel, and keeps the newest video of
        // each because distinctBy keeps the first occurrence.
        val seeds = newestFirst.filter { !it.isShort() }.distinctBy { it.channelTitle }.take(RELATED_SEEDS)
        val subscribedDeferred = async {
            if (subscribed.isEmpty()) {
                emptyList()
            } else {
                ServiceLocator.subscriptionRepository.latestForHome(subscribed)
            }
        }
        // The subscription fetch and every related-video fetch run concurrently inside
        // coroutineScope, which waits for all of them.
        val seedDeferred = seeds.map { s -> async { repository.relatedTo(s.videoId) } }
        // Watched videos are passed by videoId so they are not recommended again.
        val seenIds = newestFirst.map { it.videoId }.toSet()
        val mixed = mixForYou(listOf(subscribedDeferred.await()) + seedDeferred.awaitAll(), seenIds)
        // For example, 8 mixed videos is below MIN_FEED (12), so trending results are mixed in as
        // well.
        if (mixed.size >= MIN_FEED) return@coroutineScope mixed
        // Cold app / quiet channels: pad with trending so the feed is never thin.
        mixForYou(listOf(mixed, search("trending videos")), seenIds)
    }

    private suspend fun search(query: String): List<VideoItem> {
        // Shorts are removed from search results, and a failure becomes an empty list that load
        // treats as the offline or error case.
        return when (val outcome = repository.search(query, null)) {
            is SearchOutcome.Success -> outcome.page.items.filter { !it.isShort() }
            is SearchOutcome.Failure -> emptyList()
        }
    }

    /** Interleave Shorts into the feed shelf-style (~ one shelf per 5 videos). */
    private fun buildRows(index: Int, videos: List<VideoItem>): List<FeedRow> {
        val rows = mutableListOf<FeedRow>()
        if (index == 0) {
            // A Continue item needs a resume point whose video is also in the watch history and
            // passes the Kids filter. It follows the order of resume.all() and is capped at 10.
            val byId = history.items().filter(::allowedInKids).associateBy { it.videoId }
            val contItems = resume.all()
                .mapNotNull { point -> byId[point.videoId]?.let { ContinueItem(it, point.fraction) } }
                .take(MAX_CONTINUE)
            if (contItems.isNotEmpty()) rows += FeedRow.Continue(contItems)
        }
        val shorts = shortsShelf()
        videos.forEachIndexed { i, v ->
            rows += FeedRow.Video(v)
            // With 12 videos the rows are V1 to V5, a Shorts shelf, V6 to V10, another shelf, then
            // V11 and V12.
            if (index == 0 && (i + 1) % VIDEOS_PER_SHELF == 0 && shorts.isNotEmpty()) {
                rows += FeedRow.Shorts(shorts)
            }
        }
        // With fewer than 5 videos no shelf was placed, so one goes in at position 3 or at the
        // end. For example, [Continue, V1, V2] has size 3, so the shelf is appended after V2.
        if (index == 0 && rows.none { it is FeedRow.Shorts } && shorts.isNotEmpty()) {
            rows.add(minOf(rows.size, 3), FeedRow.Shorts(shorts))
        }
        return rows
    }

    /**
     * When Kids Mode is off, every video passes.
     */
    private fun allowedInKids(v: VideoItem): Boolean =
        !KidsMode.isOn || KidsFilter.isAllowed(v.title, v.channelTitle)

    private fun shortsShelf(): List<ShortItem> {
        val fromHistory = history.items()
            .filter { it.isShort() && allowedInKids(it) }
            .take(SHORTS_PER_SHELF)
            .map { ShortItem(videoId = it.videoId, title = it.title, views = "", thumbnailUrl = it.thumbnailUrl.orEmpty()) }
        // When history holds no allowed Shorts, the SampleFeed shorts are used instead.
        return fromHistory.ifEmpty { SampleFeed.shorts }
    }

    companion object {
        private const val MIN_FEED = 12
        private const val RELATED_SEEDS = 3
        private const val SHORTS_PER_SHELF = 10
        private const val MAX_CONTINUE = 10
        /** Real videos rendered between two Shorts shelves. */
        private const val VIDEOS_PER_SHELF = 5
    }
}
