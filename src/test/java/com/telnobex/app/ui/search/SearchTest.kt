/*
 * Runs the search screens through MainActivity's navigation. Typed text brings prefix suggestions;
 * submitting trims the query, saves it to history and opens results; history rows reopen results;
 * blank input is ignored, and a video link opens the player. A second test pages results, fails
 * one page offline, retries from the footer, runs to the end, then toggles subscriptions on the
 * channels tab.
 */
package com.telnobex.app.ui.search

import android.view.inputmethod.EditorInfo
import android.widget.*
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.telnobex.app.*
import com.telnobex.app.data.local.*
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.ui.home.*
import com.telnobex.app.ui.home.Browse.app
import com.telnobex.app.ui.player.PlayerActivity
import com.telnobex.app.util.PaginationState
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Before
    fun setUp() = TestApp.reset()

    /**
     * Reads the text of the given view from every adapter position by binding each row in turn.
     */
    private fun RecyclerView.texts(id: Int) =
        (0 until adapter!!.itemCount).map { Browse.row(this, it).findViewById<TextView>(id).text.toString() }

    @Test
    fun typingSuggestsSubmittingSavesHistoryAndOpensResultsLinksPlayBlankIsIgnored() {
        val activity = Browse.start()
        var search = Browse.navigate(activity, R.id.search)
        fun input() = search.v<EditText>(R.id.searchInput)
        fun list() = search.v<RecyclerView>(R.id.suggestionList)
        assertTrue(search.v<TextView>(R.id.emptyHint).isVisible)

        input().setText("gui")
        Browse.waitUntil("suggestions") { list().adapter!!.itemCount > 0 }
        assertTrue(list().texts(R.id.suggestionText).all { it.startsWith("gui") })
        // Surrounding spaces are dropped, so both the results query and the saved history hold
        // just Guitar.
        input().setText("  Guitar ")
        input().onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Browse.idle()
        assertEquals("Guitar", (Browse.current(activity) as SearchResultsFragment).requireArguments().getString("query"))
        assertEquals(listOf("Guitar"), SearchHistoryStore(app).items())

        // Going back shows history in place of suggestions, with the saved query as the only row.
        search = Browse.back(activity)
        assertTrue(search.v<TextView>(R.id.historyHeader).isVisible)
        assertEquals(listOf("Guitar"), list().texts(R.id.suggestionText))
        Browse.row(list(), 0).performClick()
        Browse.idle()
        assertEquals("Guitar", Browse.current(activity).requireArguments().getString("query"))

        search = Browse.back(activity)
        // A blank query and a short youtu.be link are sent in turn; neither leaves the search
        // screen or adds to history.
        listOf("   ", "https://youtu.be/aqz-KE-bpKQ").forEach {
            input().setText(it)
            input().onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            Browse.idle()
        }
        assertTrue(Browse.current(activity) is SearchFragment)
        assertEquals(listOf("Guitar"), SearchHistoryStore(app).items())
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, started.component?.className)
        assertEquals("aqz-KE-bpKQ", started.getStringExtra("extra_video_id"))
        // Exactly one activity is started: the player for the link's video id.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun resultsPageOnScrollShowFooterErrorRetryAndSubscribeToChannels() {
        val activity = Browse.start()
        val results = Browse.navigate(activity, R.id.searchResults, bundleOf("query" to "music"))
        val vm = results.vm<SearchResultsViewModel>()
        val list = results.v<RecyclerView>(R.id.resultsList)
        Browse.waitUntil("first page") { vm.uiState.value.items.isNotEmpty() }
        val first = vm.uiState.value.items
        // The first page holds eight results, all from the two music channels.
        assertEquals(8, first.size)
        assertTrue(first.all { it.channelTitle == "Guitar Lab" || it.channelTitle == "Piano Hour" })

        Browse.offline {
            // Binding the last row is what asks for the next page, which fails while offline.
            Browse.row(list, first.size - 1)
            Browse.waitUntil("page error") { vm.uiState.value.pagination == PaginationState.ERROR }
            // The footer row sits just after the last result, at index first.size.
            Browse.row(list, first.size).findViewById<TextView>(R.id.footerRetry).also { assertTrue(it.isVisible) }
        }
        Browse.row(list, first.size).findViewById<TextView>(R.id.footerRetry).performClick()
        Browse.waitUntil("second page") { vm.uiState.value.items.size > first.size }
        // The retried page is appended, leaving the first eight results in place and in order.
        assertEquals(first, vm.uiState.value.items.take(first.size))
        // Each round binds the last row and waits for that page request to settle; after three
        // more rounds paging reports END with 24 distinct video ids.
        repeat(3) { Browse.row(list, list.adapter!!.itemCount - 1); Browse.waitUntil { vm.uiState.value.pagination != PaginationState.LOADING } }
        assertEquals(PaginationState.END, vm.uiState.value.pagination)
        assertEquals(24, vm.uiState.value.items.map { it.videoId }.toSet().size)

        results.v<TextView>(R.id.tabChannels).performClick()
        // The channel list diffs against its empty loading list off the main thread, so its rows
        // come a little after the state.
        Browse.waitUntil("channels") { ((list.adapter as? ConcatAdapter)?.adapters?.first() as? ChannelListAdapter)?.itemCount ?: 0 > 0 }
        // Sorting makes the name check independent of list order.
        assertEquals(listOf("Guitar Lab", "Piano Hour"), vm.channels.value.items.map { it.name }.sorted())
        val channel = vm.channels.value.items[0]
        val button = Browse.row(list, 0).findViewById<TextView>(R.id.subscribeButton)
        // Each tap flips the subscription in the store and switches the button text between
        // subscribed and subscribe.
        button.performClick()
        assertTrue(ServiceLocator.subscriptionStore.isSubscribed(channel.url))
        assertEquals(app.getString(R.string.subscribed), button.text)
        button.performClick()
        assertFalse(ServiceLocator.subscriptionStore.isSubscribed(channel.url))
        assertEquals(app.getString(R.string.subscribe), button.text)
    }
}
