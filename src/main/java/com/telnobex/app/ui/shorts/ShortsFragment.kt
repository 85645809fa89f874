/*
 * Vertical pager of Shorts from ShortsViewModel: the For You mix, or a search typed in the box.
 * One player is shared by the pages and moves to the page that is selected; its streams come from
 * the repository and are built through StreamMediaSourceFactory like the main player's. Tapping a
 * page pauses or resumes it, and reaching the last pages asks the view model for more.
 */
package com.telnobex.app.ui.shorts

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.telnobex.app.R
import com.telnobex.app.data.model.VideoItem
import com.telnobex.app.data.repository.StreamOutcome
import com.telnobex.app.databinding.FragmentShortsBinding
import com.telnobex.app.databinding.ItemShortPlayerBinding
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.playback.PlaybackKeys
import com.telnobex.app.playback.StreamMediaSourceFactory
import com.telnobex.app.util.SearchUiState
import com.telnobex.app.util.applyTopSystemBarInset
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Owns one ExoPlayer for the life of the view and moves it between pages. The current position,
 * the running stream lookup and the mute flag together decide which row holds the player and
 * whether a finished lookup still applies.
 */
class ShortsFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; binding throws if it is read outside that
     * window.
     */
    private var _binding: FragmentShortsBinding? = null
    private val binding get() = _binding!!

    private val viewModel: ShortsViewModel by viewModels()
    private val adapter = ShortsAdapter()
    /**
     * Built in onViewCreated and released and nulled in onDestroyView, so every later use checks
     * for null and does nothing once the view is gone.
     */
    private var player: ExoPlayer? = null
    /**
     * Adapter position the player belongs to, or NO_POSITION when nothing plays. playAt sets it,
     * onBindViewHolder uses it to reattach the player to a rebound row, and the lookup coroutine
     * compares against it to drop stale results.
     */
    private var current = RecyclerView.NO_POSITION
    /**
     * The one running stream lookup; a new selection or onDestroyView cancels it, so at most one
     * lookup is active.
     */
    private var loadJob: Job? = null
    private var muted = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentShortsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.searchBar.applyTopSystemBarInset()
        // Streams are built by the same StreamMediaSourceFactory and user agent as the main
        // player, and REPEAT_MODE_ONE loops the single item a page holds.
        player = ExoPlayer.Builder(requireContext())
            .setMediaSourceFactory(
                StreamMediaSourceFactory(DefaultHttpDataSource.Factory().setUserAgent(PlaybackKeys.USER_AGENT)),
            )
            .build()
            .apply { repeatMode = Player.REPEAT_MODE_ONE }

        binding.shortsPager.orientation = ViewPager2.ORIENTATION_VERTICAL
        binding.shortsPager.adapter = adapter
        binding.shortsPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                playAt(position)
                // With 20 items, LOAD_AHEAD 3 makes selecting position 17 or later call loadMore,
                // and each such selection calls it again.
                if (position >= adapter.itemCount - LOAD_AHEAD) viewModel.loadMore()
            }
        })

        // Only the IME search action is handled; returning false leaves other actions to the
        // default handling, and a blank query falls back to For You.
        binding.searchInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
            val q = binding.searchInput.text?.toString().orEmpty()
            if (q.isBlank()) viewModel.showForYou() else viewModel.search(q)
            true
        }
        binding.clearButton.setOnClickListener {
            binding.searchInput.text?.clear()
            viewModel.showForYou()
        }
        binding.muteButton.setOnClickListener {
            muted = !muted
            player?.volume = if (muted) 0f else 1f
            binding.muteButton.alpha = if (muted) 0.5f else 1f
        }
        // A tap on the empty or error panel retries the current source.
        binding.stateView.setOnClickListener { viewModel.reload() }

        // The view model outlives the view, so For You is only requested when it has no items yet,
        // and a recreated view keeps the list it already had.
        if (viewModel.uiState.value.items.isEmpty()) viewModel.showForYou()
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is started and restarts on each start, so render
            // never touches a binding that is not shown.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { render(it) }
            }
        }
    }

    /**
     * Nothing in the lifecycle resumes playback; a page tap or a new page selection starts it
     * again.
     */
    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    /**
     * The lookup is cancelled before the player is released so it cannot set media on a released
     * player; resetting current lets the next view's first list start playback.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        loadJob?.cancel()
        player?.release()
        player = null
        current = RecyclerView.NO_POSITION
        _binding = null
    }

    private fun render(state: SearchUiState) {
        // The spinner shows only for a first load with nothing on screen. A failed loadMore with
        // items present shows neither the spinner nor the state panel, and the list stays.
        binding.loading.isVisible = state.isInitialLoading && state.items.isEmpty()
        val showState = !state.isInitialLoading && state.items.isEmpty() && (state.error != null || state.isEmpty)
        binding.stateView.isVisible = showState
        // The texts are set on every render, visible or not, so the panel is ready when showState
        // turns true.
        if (state.error != null) {
            binding.stateTitle.setText(R.string.error_network)
            binding.stateSub.setText(R.string.lay_retry)
        } else {
            binding.stateTitle.setText(R.string.shorts_empty)
            binding.stateSub.setText(R.string.search_no_results_sub)
        }
        // The callback runs after the diff is applied, so the pager's pages exist. Playback starts
        // only when nothing is current, so a loadMore append does not restart the short being
        // watched.
        adapter.submitList(state.items) {
            // A new list resets playback to whichever page the pager now shows.
            if (state.items.isNotEmpty() && current == RecyclerView.NO_POSITION) playAt(binding.shortsPager.currentItem)
            if (state.items.isEmpty()) current = RecyclerView.NO_POSITION
        }
    }

    private fun playAt(position: Int) {
        // An out-of-range position returns before current changes.
        val item = adapter.currentList.getOrNull(position) ?: return
        val exo = player ?: return
        current = position
        // Stopping and clearing first silences the previous short while the new streams are looked
        // up.
        exo.stop()
        exo.clearMediaItems()
        // If the page is not laid out yet, onBindViewHolder attaches the player later, because
        // current already points at it.
        holderAt(position)?.let { it.row.playerView.player = exo; it.row.progress.isVisible = true }
        loadJob?.cancel()
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            val outcome = ServiceLocator.videoRepository.resolveStreams(item.videoId)
            // A swipe during the lookup moves current, so this result is dropped and the newer
            // page's lookup wins.
            if (current != position) return@launch
            holderAt(position)?.row?.progress?.isVisible = false
            // On a failed lookup the spinner is hidden and the thumbnail stays; nothing plays.
            val media = (outcome as? StreamOutcome.Success)?.media ?: return@launch
            val option = media.qualities.firstOrNull()
            // The first quality's video URL is used, and the live manifest URL only when there is
            // no quality; with neither, the page stays on its thumbnail.
            val uri = option?.videoUrl ?: media.liveManifestUrl ?: return@launch
            // The separate audio URL rides in the request metadata extras, which reach the
            // player's StreamMediaSourceFactory with the item.
            val extras = bundleOf().apply { option?.audioUrl?.let { putString(PlaybackKeys.AUDIO_URL, it) } }
            exo.setMediaItem(
                MediaItem.Builder()
                    .setMediaId(item.videoId)
                    .setUri(Uri.parse(uri))
                    .setRequestMetadata(MediaItem.RequestMetadata.Builder().setExtras(extras).build())
                    .build(),
            )
            exo.prepare()
            exo.play()
            // The thumbnail is hidden only after play is requested, so the still covers the view
            // until then.
            holderAt(position)?.row?.thumbnail?.isVisible = false
        }
    }

    /**
     * ViewPager2's first child is its internal RecyclerView; the result is null when the page has
     * no laid-out holder.
     */
    private fun holderAt(position: Int): ShortsAdapter.Holder? =
        (binding.shortsPager.getChildAt(0) as? RecyclerView)?.findViewHolderForAdapterPosition(position) as? ShortsAdapter.Holder

    /**
     * Inner so that binding can read the fragment's player and current.
     */
    private inner class ShortsAdapter : ListAdapter<VideoItem, ShortsAdapter.Holder>(DIFF) {
        inner class Holder(val row: ItemShortPlayerBinding) : RecyclerView.ViewHolder(row.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemShortPlayerBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        /**
         * Holders are reused, so every overlay is reset on each bind, and only the row at current
         * gets the player; the others get null.
         */
        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = getItem(position)
            val row = holder.row
            row.shortTitle.text = item.title
            row.shortChannel.text = item.channelTitle
            row.metaBox.isVisible = true
            row.thumbnail.isVisible = true
            row.playIcon.isVisible = false
            row.progress.isVisible = false
            row.playerView.player = if (position == current) player else null
            Glide.with(row.thumbnail).load(item.thumbnailUrl)
                .placeholder(R.drawable.bg_thumbnail_placeholder).centerCrop().into(row.thumbnail)
            row.root.setOnClickListener {
                val exo = player ?: return@setOnClickListener
                if (exo.isPlaying) exo.pause() else exo.play()
                // The icon follows playWhenReady after the toggle: pausing a playing short sets it
                // false and shows the icon.
                row.playIcon.isVisible = !exo.playWhenReady
            }
        }
    }

    private companion object {
        const val LOAD_AHEAD = 3
        /**
         * Rows match by videoId and redraw when any field of the data class differs.
         */
        val DIFF = object : DiffUtil.ItemCallback<VideoItem>() {
            override fun areItemsTheSame(a: VideoItem, b: VideoItem) = a.videoId == b.videoId
            override fun areContentsTheSame(a: VideoItem, b: VideoItem) = a == b
        }
    }
}
