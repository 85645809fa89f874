/*
 * Binds a fixed list of short-video items into card views for a RecyclerView, loading each
 * thumbnail with Glide and passing taps to a callback supplied by the caller. The list is given at
 * construction and is never changed inside the adapter, so the item count and positions stay
 * stable for as long as the adapter lives.
 */
package com.telnobex.app.ui.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.telnobex.app.R
import com.telnobex.app.data.model.ShortItem
import com.telnobex.app.databinding.ItemShortCardBinding

class ShortsAdapter(
    private val items: List<ShortItem>,
    private val onClick: (ShortItem) -> Unit,
) : RecyclerView.Adapter<ShortsAdapter.ShortViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortViewHolder =
        ShortViewHolder(ItemShortCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ShortViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ShortViewHolder(private val binding: ItemShortCardBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ShortItem) {
            binding.shortTitle.text = item.title
            binding.shortViews.text = item.views
            // The same placeholder covers both loading and failure; Glide.with on the view ties
            // the request to that view, and into() on a recycled view replaces its earlier load.
            Glide.with(binding.shortThumbnail)
                .load(item.thumbnailUrl)
                .placeholder(R.drawable.bg_thumbnail_placeholder)
                .error(R.drawable.bg_thumbnail_placeholder)
                .centerCrop()
                .into(binding.shortThumbnail)
            // The listener is set again on every bind, so a recycled holder reports the item it
            // shows now.
            binding.root.setOnClickListener { onClick(item) }
        }
    }
}
