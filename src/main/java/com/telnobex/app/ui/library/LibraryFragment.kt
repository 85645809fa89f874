/*
 * Shows one of two lists in a single RecyclerView, read from WatchHistoryStore or PlaylistStore
 * according to the selected tab, with resume-progress fractions from ResumeStore laid over the
 * rows. Tab taps, onResume, the clear dialog and the item menus all lead to render(), which
 * re-reads the stores and refreshes the adapter, the tab highlight and the empty state. The tab is
 * a field of the fragment, so it outlives the view. The binding lives only between onCreateView
 * and onDestroyView.
 */
package com.telnobex.app.ui.library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.telnobex.app.R
import com.telnobex.app.data.local.PlaylistStore
import com.telnobex.app.data.local.ResumeStore
import com.telnobex.app.data.local.WatchHistoryStore
import com.telnobex.app.data.model.VideoItem
import com.telnobex.app.databinding.FragmentLibraryBinding
import com.telnobex.app.ui.player.PlayerActivity
import com.telnobex.app.ui.search.VideoListAdapter
import com.telnobex.app.util.VideoMenus
import com.telnobex.app.util.applyTopSystemBarInset

/** Watch history and the play queue, each under its own tab. */
class LibraryFragment : Fragment() {

    /**
     * This is non-null only between onCreateView and onDestroyView; reading binding outside that
     * window throws IllegalStateException through checkNotNull.
     */
    private var _binding: FragmentLibraryBinding? = null
    private val binding get() = checkNotNull(_binding)

    private enum class Tab { HISTORY, QUEUE }
    /**
     * The tab is kept on the fragment rather than the view, so when the view is recreated,
     * select(tab) in onViewCreated restores the last tab.
     */
    private var tab = Tab.HISTORY

    private lateinit var adapter: VideoListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentLibraryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.libraryHeader.applyTopSystemBarInset()

        adapter = VideoListAdapter(
            onClick = { PlayerActivity.start(requireContext(), it) },
            onMenu = { item, anchor ->
                if (tab == Tab.HISTORY) {
                    // The tab is read when the menu is tapped, not when the adapter is built, so
                    // the menu matches the visible list; ::render is passed so that the menu code
                    // can redraw this screen.
                    VideoMenus.showForHistory(anchor, item, { PlayerActivity.start(requireContext(), it) }, ::render)
                } else {
                    VideoMenus.showForPlaylist(anchor, item, { PlayerActivity.start(requireContext(), it) }, ::render)
                }
            },
        )
        binding.libraryList.layoutManager = LinearLayoutManager(requireContext())
        binding.libraryList.adapter = adapter

        binding.tabHistory.setOnClickListener { select(Tab.HISTORY) }
        binding.tabQueue.setOnClickListener { select(Tab.QUEUE) }
        binding.clearButton.setOnClickListener { confirmClear() }

        // This draws the first state; onResume also calls render, so both run when the screen
        // first appears.
        select(tab)
    }

    override fun onResume() {
        super.onResume()
        // Re-reading the stores on every resume picks up changes made while this screen was not in
        // the foreground.
        render()
    }

    private fun select(newTab: Tab) {
        tab = newTab
        render()
    }

    /** Empties whichever collection the active tab shows — history + resume progress,
     * or the whole play queue — after a confirmation dialog. */
    private fun confirmClear() {
        val isHistory = tab == Tab.HISTORY
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(if (isHistory) R.string.clear_history_title else R.string.clear_queue_title)
            .setMessage(if (isHistory) R.string.clear_history_msg else R.string.clear_queue_msg)
            .setPositiveButton(R.string.clear_all) { _, _ ->
                if (isHistory) {
                    WatchHistoryStore(requireContext()).clear()
                    // Resume progress is cleared along with history, which also drops the bars on
                    // queue rows, because render applies one progress map to both tabs.
                    ResumeStore(requireContext()).clear()
                } else {
                    val queue = PlaylistStore(requireContext())
                    // The loop runs over a list fetched before any removal and deletes each entry
                    // by its videoId.
                    queue.items().forEach { queue.remove(it.videoId) }
                }
                render()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun render() {
        // The dialog and menu callbacks can fire after onDestroyView; this guard keeps them away
        // from a released binding.
        if (_binding == null) return
        val isHistory = tab == Tab.HISTORY
        binding.tabHistory.isSelected = isHistory
        binding.tabQueue.isSelected = !isHistory

        val items = if (isHistory) WatchHistoryStore(requireContext()).items()
        else PlaylistStore(requireContext()).items()

        // The map is keyed by videoId: an entry (id "a", 0.4) gives "a" → 0.4, and if an id
        // repeats, the last entry's fraction wins.
        val progress = ResumeStore(requireContext()).all().associate { it.videoId to it.fraction }
        adapter.setProgress(progress)
        adapter.submitList(items)

        // The clear button and the empty state are never visible together: exactly one shows for
        // any list size.
        binding.clearButton.isVisible = items.isNotEmpty()
        binding.emptyState.isVisible = items.isEmpty()
        binding.emptyIcon.setImageResource(if (isHistory) R.drawable.ic_history else R.drawable.ic_playlist)
        binding.emptyTitle.setText(if (isHistory) R.string.history_empty_title else R.string.playlist_empty_title)
        binding.emptySub.setText(if (isHistory) R.string.history_empty_sub else R.string.playlist_empty_sub)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter releases its views, because the fragment and the adapter outlive
        // this view.
        binding.libraryList.adapter = null
        _binding = null
    }
}
