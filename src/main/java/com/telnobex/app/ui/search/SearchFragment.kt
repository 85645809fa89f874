/*
 * The search box: with no text it lists recent searches from SearchHistoryStore, while typing it
 * lists the repository's suggestions. Submitting a query saves it to history and opens the results
 * screen; a pasted video link opens that video instead.
 */
package com.telnobex.app.ui.search

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telnobex.app.R
import com.telnobex.app.data.local.SearchHistoryStore
import com.telnobex.app.databinding.FragmentSearchBinding
import com.telnobex.app.databinding.ItemSuggestionBinding
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.ui.player.PlayerActivity
import com.telnobex.app.util.LinkParser
import com.telnobex.app.util.PastedLink
import com.telnobex.app.util.applyTopSystemBarInset
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * One list serves two modes: blank text shows saved history with remove buttons, other text shows
 * suggestions fetched after a short pause. onQueryChanged picks the mode on every edit, and submit
 * is the one exit for the keyboard and for tapped rows alike.
 */
class SearchFragment : Fragment() {

    private var _binding: FragmentSearchBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; code that runs later must not reach it.
     */
    private val binding get() = _binding!!

    /**
     * Built in onViewCreated because it needs a context.
     */
    private lateinit var history: SearchHistoryStore
    private val adapter = SuggestionAdapter()
    /**
     * The pending suggestion request; cancelled on every edit and in onDestroyView, so only the
     * latest text's suggestions reach the list and nothing touches a released binding.
     */
    private var suggestJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        history = SearchHistoryStore(requireContext())
        binding.searchBar.applyTopSystemBarInset()
        binding.suggestionList.layoutManager = LinearLayoutManager(requireContext())
        binding.suggestionList.adapter = adapter

        binding.backButton.setOnClickListener { findNavController().popBackStack() }
        // Clearing the text fires doAfterTextChanged, which switches the list back to history.
        binding.clearButton.setOnClickListener { binding.searchInput.text?.clear() }
        binding.clearHistory.setOnClickListener {
            history.clear()
            showHistory()
        }
        // Handles the keyboard's search action and a hardware Enter key press; the event is null
        // for keyboard actions, hence the safe call, and any other action returns false so default
        // handling goes on.
        binding.searchInput.setOnEditorActionListener { _, actionId, event ->
            val enter = event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                submit(binding.searchInput.text?.toString().orEmpty())
                true
            } else {
                false
            }
        }
        binding.searchInput.doAfterTextChanged { onQueryChanged(it?.toString().orEmpty()) }
        binding.searchInput.requestFocus()
        // doAfterTextChanged fires only on edits, so the first render is drawn here, including for
        // text restored into the box.
        onQueryChanged(binding.searchInput.text?.toString().orEmpty())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        suggestJob?.cancel()
        _binding = null
    }

    private fun onQueryChanged(text: String) {
        // Any text, even spaces, shows the clear button, while spaces alone still count as blank
        // and show history.
        binding.clearButton.isVisible = text.isNotEmpty()
        suggestJob?.cancel()
        if (text.isBlank()) {
            showHistory()
            return
        }
        // A short pause lets fast typing settle before the repository is asked.
        suggestJob = viewLifecycleOwner.lifecycleScope.launch {
            // The delay is a cancellation point: typing "cat" with each key under 250 ms apart
            // cancels the first two jobs before they ask the repository, leaving one request.
            delay(SUGGEST_DELAY_MS)
            val suggestions = ServiceLocator.videoRepository.suggestions(text)
            // The header and empty hint belong to history mode and are hidden once suggestions
            // arrive.
            binding.historyHeader.isVisible = false
            binding.emptyHint.isVisible = false
            adapter.submit(suggestions, fromHistory = false)
        }
    }

    private fun showHistory() {
        val items = history.items()
        binding.historyHeader.isVisible = items.isNotEmpty()
        binding.emptyHint.isVisible = items.isEmpty()
        adapter.submit(items, fromHistory = true)
    }

    /**
     * Surrounding spaces are trimmed and empty text does nothing.
     */
    private fun submit(raw: String) {
        val query = raw.trim()
        if (query.isEmpty()) return
        // A pasted video link plays that video rather than searching for its text.
        val link = LinkParser.parse(query)
        if (link is PastedLink.YouTube) {
            PlayerActivity.startYouTube(requireContext(), link.videoId)
            return
        }
        // Saved only after the link check, so pasted video links never go into history.
        history.add(query)
        // The "query" argument is what SearchResultsFragment reads on arrival.
        findNavController().navigate(R.id.action_search_to_results, bundleOf("query" to query))
    }

    private inner class SuggestionAdapter : RecyclerView.Adapter<SuggestionAdapter.Holder>() {
        private var items: List<String> = emptyList()
        private var fromHistory = true

        /**
         * The whole list is rebound because the rows and their style change together when the mode
         * switches.
         */
        fun submit(newItems: List<String>, fromHistory: Boolean) {
            items = newItems
            this.fromHistory = fromHistory
            notifyDataSetChanged()
        }

        inner class Holder(val row: ItemSuggestionBinding) : RecyclerView.ViewHolder(row.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemSuggestionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val text = items[position]
            holder.row.suggestionText.text = text
            // INVISIBLE rather than GONE keeps the icon's space, so text lines up the same in both
            // modes.
            holder.row.suggestionIcon.visibility = if (fromHistory) View.VISIBLE else View.INVISIBLE
            // History rows can be removed; suggestion rows have no action.
            holder.row.suggestionAction.isVisible = fromHistory
            holder.row.suggestionAction.setOnClickListener {
                history.remove(text)
                showHistory()
            }
            // A tapped row goes through submit like typed text, so suggestions and history entries
            // get the same link check, history save and navigation.
            holder.row.root.setOnClickListener { submit(text) }
        }
    }

    private companion object {
        const val SUGGEST_DELAY_MS = 250L
    }
}
