/*
 * Adds zero or one footer row to show paging progress, or a retry button for a failed page. Only
 * setState changes the row count. It sends the matching insert, remove or change notice, so
 * RecyclerView's view of the list matches getItemCount.
 */
package com.telnobex.app.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telnobex.app.databinding.ItemLoadingBinding
import com.telnobex.app.util.PaginationState

/**
 * Single-row pagination indicator:
 *  - [PaginationState.LOADING] -> spinner + message.
 *  - [PaginationState.ERROR]   -> retry affordance for the failed next page.
 *  - [PaginationState.IDLE]    -> hidden.
 */
class PaginationFooterAdapter(
    private val onRetry: () -> Unit,
) : RecyclerView.Adapter<PaginationFooterAdapter.FooterViewHolder>() {

    private var state: PaginationState = PaginationState.IDLE

    /**
     * For example, IDLE to LOADING inserts row 0, LOADING to ERROR changes it, ERROR to IDLE
     * removes it, and IDLE to IDLE sends nothing.
     */
    fun setState(newState: PaginationState) {
        val wasVisible = state.isVisible()
        val isVisible = newState.isVisible()
        // The state is assigned before notifying, so getItemCount already returns the new count
        // when RecyclerView reacts.
        state = newState
        if (wasVisible && !isVisible) {
            notifyItemRemoved(0)
        } else if (!wasVisible && isVisible) {
            notifyItemInserted(0)
        } else if (isVisible) {
            notifyItemChanged(0)
        }
    }

    private fun PaginationState.isVisible() =
        this == PaginationState.LOADING || this == PaginationState.ERROR

    /**
     * The footer is the adapter's only row, so its position is always 0.
     */
    override fun getItemCount(): Int = if (state.isVisible()) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FooterViewHolder {
        val binding = ItemLoadingBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FooterViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FooterViewHolder, position: Int) {
        holder.bind(state)
    }

    inner class FooterViewHolder(
        private val binding: ItemLoadingBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(state: PaginationState) {
            val loading = state == PaginationState.LOADING
            binding.footerProgress.visibility = if (loading) View.VISIBLE else View.GONE
            binding.footerMessage.visibility = if (loading) View.VISIBLE else View.GONE
            // Outside LOADING, only ERROR is visible, and it shows the retry button alone.
            binding.footerRetry.visibility = if (loading) View.GONE else View.VISIBLE
            // The listener is set again on every bind and always calls the same onRetry.
            binding.footerRetry.setOnClickListener { onRetry() }
        }
    }
}
