/*
 * Results for the query handed over by SearchFragment ("query" argument), in two tabs: videos and
 * channels. Each list ends in a PaginationFooterAdapter row; scrolling near the end asks the view
 * model for the next page, and the footer's retry repeats a failed page. Channel rows subscribe and
 * unsubscribe through SubscriptionStore.
 */
package com.telnobex.app.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telnobex.app.R
import com.telnobex.app.data.local.Channel
import com.telnobex.app.data.repository.SearchError
import com.telnobex.app.databinding.FragmentSearchResultsBinding
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.ui.player.PlayerActivity
import com.telnobex.app.util.PaginationState
import com.telnobex.app.util.SearchUiState
import com.telnobex.app.util.VideoMenus
import com.telnobex.app.util.applyTopSystemBarInset
import kotlinx.coroutines.launch

/**
 * Three view-model flows (video results, channel results, selected tab) each trigger the same
 * render, which reads all current values, so any single change redraws a consistent screen. One
 * RecyclerView swaps between two ConcatAdapters, each ending in its own pagination footer, and one
 * scroll listener asks the selected tab for more.
 */
class SearchResultsFragment : Fragment() {

    private var _binding: FragmentSearchResultsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; the collectors below stop with the view
     * lifecycle before it is cleared.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to this fragment, so results and the chosen tab outlive a configuration change.
     */
    private val viewModel: SearchResultsViewModel by viewModels()
    private val store = ServiceLocator.subscriptionStore

    private lateinit var videoAdapter: VideoListAdapter
    private lateinit var videoFooter: PaginationFooterAdapter
    private lateinit var channelAdapter: ChannelListAdapter
    private lateinit var channelFooter: PaginationFooterAdapter
    /**
     * Pairing each item adapter with its footer keeps the footer row last in each tab.
     */
    private lateinit var videoList: ConcatAdapter
    private lateinit var channelList: ConcatAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSearchResultsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.searchBar.applyTopSystemBarInset()
        // A missing argument leaves the query empty.
        val query = arguments?.getString("query").orEmpty()
        binding.searchInput.setText(query)
        binding.resultsTitle.text = query

        // The box here only shows the query; touching it, or clearing it, returns to the search
        // screen to type a new one.
        binding.backButton.setOnClickListener { findNavController().popBackStack() }
        binding.clearButton.setOnClickListener { findNavController().popBackStack() }
        // Not focusable, so touching the box brings up no keyboard and only its click listener
        // runs.
        binding.searchInput.isFocusable = false
        binding.searchInput.setOnClickListener { findNavController().popBackStack() }

        // The first callback starts the player with the given item; the second opens VideoMenus at
        // the given anchor view, whose own callback also starts the player.
        videoAdapter = VideoListAdapter(
            { PlayerActivity.start(requireContext(), it) },
            { item, anchor -> VideoMenus.showForVideo(anchor, item) { PlayerActivity.start(requireContext(), it) } },
        )
        videoFooter = PaginationFooterAdapter { viewModel.retryNextPage() }
        // The subscribed state is read from the store when asked, and onToggle decides by the
        // store's current state; a null avatar becomes an empty string.
        channelAdapter = ChannelListAdapter(
            isSubscribed = { store.isSubscribed(it.url) },
            onToggle = {
                if (store.isSubscribed(it.url)) store.remove(it.url)
                else store.add(listOf(Channel(it.url, it.name, it.avatarUrl.orEmpty())))
            },
        )
        // Each tab has its own retry, so a failed channel page never repeats a video page.
        channelFooter = PaginationFooterAdapter { viewModel.retryMoreChannels() }
        videoList = ConcatAdapter(videoAdapter, videoFooter)
        channelList = ConcatAdapter(channelAdapter, channelFooter)

        binding.resultsList.layoutManager = LinearLayoutManager(requireContext())
        binding.resultsList.adapter = videoList
        binding.resultsList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lm = recyclerView.layoutManager as LinearLayoutManager
                // itemCount includes the footer row: with 23 rows, a last visible position of 20
                // is not under 20 and loads more, while 19 returns.
                if (lm.findLastVisibleItemPosition() < lm.itemCount - LOAD_AHEAD) return
                // A failed page waits for the footer's retry instead of reloading on every scroll.
                if (viewModel.showChannels.value) {
                    // Only IDLE starts a load, so a page already loading is never requested twice.
                    if (viewModel.channels.value.pagination == PaginationState.IDLE) viewModel.loadMoreChannels()
                } else if (viewModel.uiState.value.pagination == PaginationState.IDLE) {
                    viewModel.loadNextPage()
                }
            }
        })

        binding.tabVideos.setOnClickListener { viewModel.selectChannels(false) }
        binding.tabChannels.setOnClickListener { viewModel.selectChannels(true) }
        binding.swipeRefresh.setColorSchemeResources(R.color.accent)
        binding.swipeRefresh.setOnRefreshListener {
            // The swipe spinner is dismissed at once; render's progress bar and state view show
            // the reload instead.
            binding.swipeRefresh.isRefreshing = false
            if (viewModel.showChannels.value) viewModel.loadChannels() else viewModel.retryInitialSearch()
        }
        binding.retryButton.setOnClickListener {
            if (viewModel.showChannels.value) viewModel.loadChannels() else viewModel.retryInitialSearch()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while started, and StateFlow hands the current value back when
            // it restarts, so the screen redraws on return.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.uiState.collect { render() } }
                launch { viewModel.channels.collect { render() } }
                launch { viewModel.showChannels.collect { render() } }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun render() {
        // Reads .value rather than the emitted value, so every collector draws from all three
        // states.
        val channels = viewModel.showChannels.value
        binding.tabVideos.isSelected = !channels
        binding.tabChannels.isSelected = channels
        binding.resultsSubtitle.setText(if (channels) R.string.lay_channels else R.string.lay_videos)
        val wanted = if (channels) channelList else videoList
        // The adapter is set only on a tab change; setting it again would rebuild every row each
        // time.
        if (binding.resultsList.adapter !== wanted) binding.resultsList.adapter = wanted

        if (channels) {
            val state = viewModel.channels.value
            channelAdapter.submitList(state.items)
            channelFooter.setState(state.pagination)
            // Empty counts only after a finished load with no items, so "no results" never shows
            // before the first channel load.
            showState(state.loading, state.error, !state.loading && state.loaded && state.items.isEmpty())
        } else {
            val state: SearchUiState = viewModel.uiState.value
            videoAdapter.submitList(state.items)
            videoFooter.setState(state.pagination)
            showState(state.isInitialLoading, state.error, state.isEmpty)
        }
    }

    private fun showState(loading: Boolean, error: SearchError?, empty: Boolean) {
        binding.progressBar.isVisible = loading
        // The state view needs the load finished and an error or an empty list, and it always
        // hides the list; when both hold, the error text wins.
        binding.stateView.isVisible = !loading && (error != null || empty)
        binding.resultsList.isVisible = !binding.stateView.isVisible
        binding.retryButton.isVisible = error != null
        if (error != null) {
            binding.stateTitle.setText(R.string.search_error_title)
            binding.stateSubtitle.setText(
                when (error) {
                    SearchError.NETWORK -> R.string.error_network
                    SearchError.RATE_LIMITED -> R.string.search_error_rate_limited
                    SearchError.RESTRICTED -> R.string.search_error_restricted
                    SearchError.UNKNOWN -> R.string.search_error_unknown
                },
            )
        } else if (empty) {
            // The title fills in the query shown in resultsTitle.
            binding.stateTitle.text = getString(R.string.search_no_results, binding.resultsTitle.text)
            binding.stateSubtitle.setText(R.string.search_no_results_sub)
        }
    }

    private companion object {
        /**
         * How many rows from the end, footer included, the last visible row may be before the next
         * page is asked for.
         */
        const val LOAD_AHEAD = 3
    }
}
