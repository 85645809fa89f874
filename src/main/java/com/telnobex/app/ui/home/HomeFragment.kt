/*
 * Builds the home screen: it wires the search, account, test-streams and retry buttons, sets up a
 * feed adapter whose clicks open the player, and renders HomeViewModel state into the chips,
 * progress, error panel and feed list. State and Kids Mode are collected only while the view is at
 * least STARTED. onResume asks the view model to rebuild and recomputes the avatar letter. On TV
 * the feed becomes a grid, and a global focus listener collapses the app bar while focus is in the
 * feed; onDestroyView removes that listener before the binding is cleared.
 */
package com.telnobex.app.ui.home

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.telnobex.app.R
import com.telnobex.app.databinding.FragmentHomeBinding
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.kids.KidsMode
import com.telnobex.app.ui.account.AccountSheet
import com.telnobex.app.ui.player.PlayerActivity
import com.telnobex.app.util.TestStreamsDialog
import com.telnobex.app.util.VideoMenus
import com.telnobex.app.util.applyTopSystemBarInset
import com.telnobex.app.util.isTv
import kotlinx.coroutines.launch

/** Home: top app bar (search + account) over the video feed. */
class HomeFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws, so callbacks that may outlive the view read this field instead.
     */
    private var _binding: FragmentHomeBinding? = null
    private val binding get() = _binding!!

    private val viewModel: HomeViewModel by viewModels()
    /**
     * Assigned in onViewCreated before the layout manager is created, because the TV span lookup
     * reads it.
     */
    private lateinit var adapter: FeedAdapter

    /** The category chips built from [HomeViewModel.categories] (drives selection). */
    private val chips = mutableListOf<TextView>()

    /** Collapses or expands the header as focus moves (TV only). */
    private var focusListener: ViewTreeObserver.OnGlobalFocusChangeListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.appBar.applyTopSystemBarInset()

        binding.searchPill.setOnClickListener {
            findNavController().navigate(R.id.action_home_to_search)
        }
        // Test-streams button; hidden while Kids Mode is on.
        binding.testStreamsButton.setOnClickListener { TestStreamsDialog.show(requireContext()) }
        // repeatOnLifecycle restarts this collection each time the view reaches STARTED and
        // cancels it when the view drops below, so the button is never touched while stopped.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                KidsMode.enabled.collect { kids ->
                    binding.testStreamsButton.isVisible = !kids
                }
            }
        }
        // The cast throws if the host activity is not an AppCompatActivity.
        binding.accountButton.setOnClickListener { AccountSheet.show(requireActivity() as AppCompatActivity) }
        binding.feedRetry.setOnClickListener { viewModel.refresh() }

        adapter = FeedAdapter(
            onVideoClick = { PlayerActivity.start(requireContext(), it) },
            onVideoMore = { item, anchor ->
                VideoMenus.showForVideo(anchor, item) {
                    PlayerActivity.start(requireContext(), it)
                }
            },
            onShortClick = { PlayerActivity.start(requireContext(), it.toVideoItem()) },
        )

        // Grid on TV, list on mobile.
        binding.feedList.layoutManager = if (requireContext().isTv()) {
            // A video row takes 1 of the 3 spans, so three cards share a line; any other row takes
            // all 3 spans and fills the width.
            GridLayoutManager(requireContext(), TV_FEED_COLUMNS).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int) =
                        if (adapter.isVideoRow(position)) 1 else TV_FEED_COLUMNS
                }
            }
        } else {
            LinearLayoutManager(requireContext())
        }
        binding.feedList.adapter = adapter

        // Pull-to-refresh.
        binding.swipeRefresh.setColorSchemeResources(R.color.accent)
        binding.swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.panel)
        // The spinner started here is cleared in render once state.loading turns false.
        binding.swipeRefresh.setOnRefreshListener { viewModel.refresh() }

        buildChips()
        bindAccountAvatar()

        // The focus-driven header is installed only on TV.
        if (requireContext().isTv()) collapseHeaderWhileBrowsing()

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { render(it) }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The avatar is read from the session only here and in onViewCreated, not observed, so it
        // is recomputed on every resume.
        viewModel.rebuild()
        bindAccountAvatar()
    }

    private fun bindAccountAvatar() {
        val session = ServiceLocator.authManager.session.value
        // A blank name trims to empty and falls through to the phone. For example, the name "
        // ann" becomes "A", and with no session the letter is 'Y'.
        val initial = session?.name?.trim()?.firstOrNull()
            ?: session?.phone?.firstOrNull()
            ?: 'Y'
        binding.accountButton.text = initial.toString().uppercase()
    }

    private fun buildChips() {
        // Both the container and the list are cleared first, so a repeat call does not duplicate
        // chips.
        binding.chipContainer.removeAllViews()
        chips.clear()
        // Each chip's list position equals its category index, which render compares to
        // state.selected.
        viewModel.categories.forEachIndexed { index, category ->
            val chip = TextView(requireContext()).apply {
                setText(category.labelRes)
                setTextAppearance(R.style.TextAppearance_TelnoBex_Muted)
                setBackgroundResource(R.drawable.bg_chip)
                foreground = ContextCompat.getDrawable(
                    context, R.drawable.fg_focus)
                setTextColor(resources.getColorStateList(R.color.chip_text, null))
                textSize = 13f
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                setPadding(dp(16), dp(8), dp(16), dp(8))
                setOnClickListener { viewModel.select(index) }
            }
            val params = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { marginEnd = dp(8) }
            binding.chipContainer.addView(chip, params)
            chips += chip
        }
    }

    /**
     * Truncates toward zero. At density 2.625, dp(16) is 42 and dp(8) is 21.
     */
    private fun dp(value: Int): Int =
        (value * resources.displayMetrics.density).toInt()

    private fun render(state: HomeState) {
        // An out-of-range selected index leaves every chip unselected.
        chips.forEachIndexed { i, chip -> chip.isSelected = (i == state.selected) }
        // The centre spinner shows only when loading with nothing to display; reloads that already
        // have rows rely on the pull-to-refresh spinner.
        binding.feedProgress.isVisible = state.loading && state.rows.isEmpty()
        // Stop the pull-to-refresh spinner once a load has finished.
        if (!state.loading && binding.swipeRefresh.isRefreshing) {
            binding.swipeRefresh.isRefreshing = false
        }
        // On error, the panel shows and the feed becomes invisible, not gone, so it keeps its
        // layout space. Rows are still submitted below.
        binding.feedState.isVisible = state.error
        if (state.error) binding.feedStateTitle.setText(R.string.error_network)
        binding.swipeRefresh.isInvisible = state.error
        adapter.submit(state.rows)
    }

    // ---- Collapsing header (TV) ---------------------------------------

    private fun collapseHeaderWhileBrowsing() {
        // Keep the containers themselves out of the focus order.
        binding.chipScroll.isFocusable = false
        binding.feedList.isFocusable = false
        binding.swipeRefresh.isFocusable = false
        binding.appBar.setTouchscreenBlocksFocus(false)
        // Moving up out of the feed lands on the selected chip (or the first one).
        binding.feedList.upTarget = { chips.firstOrNull { it.isSelected } ?: chips.firstOrNull() }
        // Focus in the feed collapses the header; focus anywhere in the app bar
        // expands it again.
        val listener = ViewTreeObserver.OnGlobalFocusChangeListener { _, newFocus ->
            val b = _binding ?: return@OnGlobalFocusChangeListener
            if (newFocus == null) return@OnGlobalFocusChangeListener
            when {
                // Feed items are checked first, so focus inside a list item always collapses the
                // header. Focus anywhere else outside the app bar leaves it unchanged.
                b.feedList.findContainingItemView(newFocus) != null ->
                    b.appBar.setExpanded(false, /* animate = */ true)

                newFocus.isDescendantOf(b.appBar) ->
                    b.appBar.setExpanded(true, /* animate = */ true)
            }
        }
        focusListener = listener
        binding.root.viewTreeObserver.addOnGlobalFocusChangeListener(listener)
    }

    /** True if this view is [ancestor] itself or lies anywhere below it. */
    private fun View.isDescendantOf(ancestor: View): Boolean {
        // Walks up the parent chain. The safe cast ends the loop at the first parent that is not a
        // View.
        var current: View? = this
        while (current != null) {
            if (current === ancestor) return true
            current = current.parent as? View
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A dead ViewTreeObserver throws on any call, so removal is skipped once it is no longer
        // alive.
        focusListener?.let { listener ->
            binding.root.viewTreeObserver.takeIf { it.isAlive }
                ?.removeOnGlobalFocusChangeListener(listener)
        }
        focusListener = null
        // Detaches the adapter from the list before the binding reference is dropped.
        binding.feedList.adapter = null
        _binding = null
    }

    private companion object {
        /** Video cards per row on TV. */
        const val TV_FEED_COLUMNS = 3
    }
}
