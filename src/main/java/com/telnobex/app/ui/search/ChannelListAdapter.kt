/*
 * Shows channel search results as rows with a name, optional subscriber text, an avatar and a
 * subscribe button. The adapter keeps no subscription state of its own. Each row asks isSubscribed
 * whenever it draws the button. A tap calls onToggle and then asks again, so the button shows
 * whatever the caller's state reports right after the toggle.
 */
package com.telnobex.app.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.telnobex.app.R
import com.telnobex.app.data.model.ChannelResult
import com.telnobex.app.databinding.ItemChannelBinding

/** Channel rows for the Search screen with a subscribe/unsubscribe toggle. */
class ChannelListAdapter(
    private val isSubscribed: (ChannelResult) -> Boolean,
    private val onToggle: (ChannelResult) -> Unit,
) : ListAdapter<ChannelResult, ChannelListAdapter.Holder>(DIFF) {

    inner class Holder(private val binding: ItemChannelBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ChannelResult) {
            // A verified channel gets a check mark after two spaces.
            binding.channelName.text = if (item.verified) "${item.name}  ✓" else item.name
            binding.channelMeta.text = item.subscribersText
            // Blank subscriber text uses GONE, so the empty line takes no space in the row.
            binding.channelMeta.visibility =
                if (item.subscribersText.isBlank()) View.GONE else View.VISIBLE

            if (!item.avatarUrl.isNullOrBlank()) {
                Glide.with(binding.channelAvatar)
                    .load(item.avatarUrl)
                    .placeholder(R.drawable.bg_thumbnail_placeholder)
                    .centerCrop()
                    .into(binding.channelAvatar)
            } else {
                // Clearing cancels any load still pending for the item this recycled view showed
                // before, so an old avatar cannot land on it later.
                Glide.with(binding.channelAvatar).clear(binding.channelAvatar)
                binding.channelAvatar.setImageDrawable(null)
            }

            renderButton(item)
            binding.subscribeButton.setOnClickListener {
                onToggle(item)
                // The label only flips if onToggle has already changed what isSubscribed reads by
                // the time it returns.
                renderButton(item)
            }
        }

        private fun renderButton(item: ChannelResult) {
            val subscribed = isSubscribed(item)
            binding.subscribeButton.setText(
                if (subscribed) R.string.subscribed else R.string.subscribe
            )
            // A subscribed button is dimmed to 0.65 alpha.
            binding.subscribeButton.alpha = if (subscribed) 0.65f else 1f
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val binding = ItemChannelBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return Holder(binding)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(getItem(position))
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<ChannelResult>() {
            // Two results with the same url count as one row.
            override fun areItemsTheSame(a: ChannelResult, b: ChannelResult) = a.url == b.url
            // Subscription state is not part of the item, so a toggle alone never makes this
            // report a change.
            override fun areContentsTheSame(a: ChannelResult, b: ChannelResult) = a == b
        }
    }
}
