/*
 * Shows the subscription feed as a pull-to-refresh video list and lets the user unsubscribe from a
 * sheet. Everything on screen is drawn by render from the view model's state stream, which is
 * collected only while the view is at least started. Refresh, resume and unsubscribe all ask the
 * view model to reload, and the result comes back through that same stream. Unsubscribing writes
 * to the shared subscription store before the reload is requested.
 */
package com.telnobex.app.ui.subscriptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.telnobex.app.R
import com.telnobex.app.data.local.SubscriptionStore
import com.telnobex.app.databinding.FragmentSubscriptionsBinding
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.ui.common.Sheets
import com.telnobex.app.ui.player.PlayerActivity
import com.telnobex.app.ui.search.VideoListAdapter
import com.telnobex.app.util.VideoMenus
import com.telnobex.app.util.applyTopSystemBarInset
import kotlinx.coroutines.launch

class SubscriptionsFragment : Fragment() {

    private var _binding: FragmentSubscriptionsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    private val viewModel: SubscriptionsViewModel by viewModels()
    private val store: SubscriptionStore = ServiceLocator.subscriptionStore
    private lateinit var adapter: VideoListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSubscriptionsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.subsHeader.applyTopSystemBarInset()

        // Taps open the player; the second callback shows a menu anchored to the tapped view, and
        // whatever that menu passes back is also opened in the player.
        adapter = VideoListAdapter(
            { PlayerActivity.start(requireContext(), it) },
            { item, anchor -> VideoMenus.showForVideo(anchor, item) { PlayerActivity.start(requireContext(), it) } },
        )
        binding.subsList.layoutManager = LinearLayoutManager(requireContext())
        binding.subsList.adapter = adapter

        binding.subsRefresh.setColorSchemeResources(R.color.accent)
        binding.subsRefresh.setProgressBackgroundColorSchemeResource(R.color.panel)
        // Rendered here as well: with no channels the refresh leaves the state as it was, which
        // the state stream does not emit again, and the swipe indicator would keep spinning.
        binding.subsRefresh.setOnRefreshListener { viewModel.refresh(); render(viewModel.state.value) }

        binding.subsManage.setOnClickListener { showManageSheet() }

        // repeatOnLifecycle stops collecting on stop and restarts on start, so render runs only
        // while the view and binding exist.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { render(it) }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume; the view model decides whether a reload is needed.
        viewModel.loadIfStale()
    }

    private fun render(state: SubscriptionsState) {
        val noSubs = state.channelCount == 0
        // The spinner shows only when nothing is listed yet, so a reload with videos on screen
        // keeps the list visible.
        binding.subsProgress.isVisible = state.loading && state.videos.isEmpty()
        // Only clears the swipe indicator; the swipe gesture itself sets it.
        if (!state.loading && binding.subsRefresh.isRefreshing) binding.subsRefresh.isRefreshing = false
        adapter.submitList(state.videos)

        // The empty view doubles as the "no subscriptions" and the "feed failed to load" message.
        val showEmpty = noSubs || (!state.loading && state.videos.isEmpty())
        // Example: one channel, loading done, zero videos shows the failure texts; zero channels
        // shows the no-subscriptions texts even while loading.
        binding.subsEmpty.isVisible = showEmpty
        binding.subsEmptyTitle.setText(if (noSubs) R.string.subs_empty_title else R.string.subs_failed_title)
        binding.subsEmptySub.setText(if (noSubs) R.string.subs_empty_sub else R.string.subs_failed_sub)
    }

    private fun showManageSheet() {
        Sheets.show(requireContext(), getString(R.string.subs_manage_title)) { rows, dialog ->
            val subs = store.all()
            if (subs.isEmpty()) {
                Sheets.addRow(rows, null, getString(R.string.subs_none)) { }
            } else {
                subs.forEach { sub ->
                    Sheets.addRow(rows, R.drawable.ic_close, sub.name.ifBlank { sub.url }, getString(R.string.subs_unsubscribe)) {
                        // Subscriptions are removed by URL, not by name.
                        store.remove(sub.url)
                        Toast.makeText(requireContext(), getString(R.string.subs_removed, sub.name), Toast.LENGTH_SHORT).show()
                        dialog.dismiss()
                        viewModel.refresh()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Releases the views because the fragment can outlive its view.
        _binding = null
        super.onDestroyView()
    }
}
