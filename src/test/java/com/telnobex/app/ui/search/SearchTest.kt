package com.telnobex.app.ui.search

import com.telnobex.app.TestApp
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.telnobex.app.R
import com.telnobex.app.data.local.SearchHistoryStore
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.ui.home.Browse
import com.telnobex.app.ui.home.Browse.app
import com.telnobex.app.ui.player.PlayerActivity
import com.telnobex.app.util.PaginationState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Before
    fun setUp() = TestApp.reset()

    private fun RecyclerView.texts(id: Int) =
        (0 until adapter!!.itemCount).map { Browse.row(this, it).findViewById<TextView>(id).text.toString() }

    @Test
    fun typingSuggestsSubmittingSavesHistoryAndOpensResultsLinksPlayBlankIsIgnored() {
        val activity = Browse.start()
        var search = Browse.navigate(activity, R.id.search)
        fun input() = search.requireView().findViewById<EditText>(R.id.searchInput)
        fun list() = search.requireView().findViewById<RecyclerView>(R.id.suggestionList)
        assertTrue(search.requireView().findViewById<TextView>(R.id.emptyHint).isVisible)

        input().setText("gui")
        Browse.waitUntil("suggestions") { list().adapter!!.itemCount > 0 }
        assertTrue(list().texts(R.id.suggestionText).all { it.startsWith("gui") })
        input().setText("  Guitar ")
        input().onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Browse.idle()
        val nav = Browse.current(activity)
        assertTrue(nav is SearchResultsFragment)
        assertEquals("Guitar", nav.requireArguments().getString("query"))
        assertEquals(listOf("Guitar"), SearchHistoryStore(app).items())

        activity.onBackPressedDispatcher.onBackPressed()
        Browse.idle()
        search = Browse.current(activity)
        assertTrue(search.requireView().findViewById<TextView>(R.id.historyHeader).isVisible)
        assertEquals(listOf("Guitar"), list().texts(R.id.suggestionText))
        Browse.row(list(), 0).performClick()
        Browse.idle()
        assertEquals("Guitar", Browse.current(activity).requireArguments().getString("query"))

        activity.onBackPressedDispatcher.onBackPressed()
        Browse.idle()
        search = Browse.current(activity)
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
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun resultsPageOnScrollShowFooterErrorRetryAndSubscribeToChannels() {
        val activity = Browse.start()
        val results = Browse.navigate(activity, R.id.searchResults, bundleOf("query" to "music"))
        val vm = ViewModelProvider(results)[SearchResultsViewModel::class.java]
        val list = results.requireView().findViewById<RecyclerView>(R.id.resultsList)
        Browse.waitUntil("first page") { vm.uiState.value.items.isNotEmpty() }
        val first = vm.uiState.value.items
        assertEquals(8, first.size)
        assertTrue(first.all { it.channelTitle == "Guitar Lab" || it.channelTitle == "Piano Hour" })

        Browse.offline {
            Browse.row(list, first.size - 1)
            Browse.waitUntil("page error") { vm.uiState.value.pagination == PaginationState.ERROR }
            Browse.row(list, first.size).findViewById<TextView>(R.id.footerRetry).also { assertTrue(it.isVisible) }
        }
        Browse.row(list, first.size).findViewById<TextView>(R.id.footerRetry).performClick()
        Browse.waitUntil("second page") { vm.uiState.value.items.size > first.size }
        val two = vm.uiState.value.items
        assertEquals(first, two.take(first.size))
        assertEquals(two.size, two.map { it.videoId }.toSet().size)
        repeat(3) { Browse.row(list, list.adapter!!.itemCount - 1); Browse.waitUntil { vm.uiState.value.pagination != PaginationState.LOADING } }
        assertEquals(PaginationState.END, vm.uiState.value.pagination)
        assertEquals(24, vm.uiState.value.items.size)

        results.requireView().findViewById<TextView>(R.id.tabChannels).performClick()
        Browse.waitUntil("channels") { vm.channels.value.loaded }
        assertEquals(listOf("Guitar Lab", "Piano Hour"), vm.channels.value.items.map { it.name }.sorted())
        val channel = vm.channels.value.items[0]
        val button = Browse.row(list, 0).findViewById<TextView>(R.id.subscribeButton)
        button.performClick()
        assertTrue(ServiceLocator.subscriptionStore.isSubscribed(channel.url))
        assertEquals(app.getString(R.string.subscribed), button.text)
        button.performClick()
        assertFalse(ServiceLocator.subscriptionStore.isSubscribed(channel.url))
        assertEquals(app.getString(R.string.subscribe), button.text)
    }
}
