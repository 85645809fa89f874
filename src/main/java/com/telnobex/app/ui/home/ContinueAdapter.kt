/*
 * Shows a fixed list of ContinueItems as cards, each with the video's title, channel, thumbnail
 * and a resume bar. A tap on a card passes that item's VideoItem to onClick. The list is read but
 * never changed here, so different data needs a new adapter.
 */
package com.telnobex.app.ui.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.telnobex.app.R
import com.telnobex.app.data.model.VideoItem
import com.telnobex.app.databinding.ItemContinueBinding

/** Horizontal "Continue watching" row: thumbnail + a slim resume progress bar. */
internal class ContinueAdapter(
    private val items: List<ContinueItem>,
    private val onClick: (VideoItem) -> Unit,
) : RecyclerView.Adapter<ContinueAdapter.Holder>() {

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemContinueBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(items[position])

    inner class Holder(private val binding: ItemContinueBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ContinueItem) {
            // The cast requires the parent to give MarginLayoutParams, or it throws. Assigning the
            // params back makes the view apply the new end margin.
            val params = binding.root.layoutParams as ViewGroup.MarginLayoutParams
            params.marginEnd = binding.root.resources.getDimensionPixelSize(R.dimen.space_medium)
            binding.root.layoutParams = params

            binding.videoTitle.text = item.video.title
            binding.channelTitle.text = item.video.channelTitle
            // Scales the fraction to thousandths, and toInt truncates: 0.4237 becomes 423.
            binding.resumeBar.progress = (item.fraction * 1000).toInt()

            // Glide ties the request to the thumbnail view, so a recycled card's earlier load for
            // that view is replaced.
            Glide.with(binding.thumbnail)
                .load(item.video.thumbnailUrl)
                .placeholder(R.drawable.bg_thumbnail_flat)
                .centerCrop()
                .into(binding.thumbnail)

            // Set again on every bind so the listener captures this position's video, not the one
            // the holder showed before.
            binding.root.setOnClickListener { onClick(item.video) }
        }
    }
}
