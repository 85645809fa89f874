/*
 * Shows videos as full-width rows (thumbnail, duration badge, title, channel and date) for search
 * results, subscriptions, the library and the player's Up Next list. A row tap calls onClick; the
 * more button shows only when onMenu is given, and the channel line is tappable only when
 * onChannelClick is given. setProgress lays resume fractions (videoId to 0..1) over the rows.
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
import com.telnobex.app.data.model.VideoItem
import com.telnobex.app.databinding.ItemVideoBinding
import com.telnobex.app.util.formatDuration

/** Video rows shared by every list screen. */
class VideoListAdapter(
    private val onClick: (VideoItem) -> Unit,
    private val onMenu: ((VideoItem, View) -> Unit)? = null,
    private val onChannelClick: ((VideoItem) -> Unit)? = null,
) : ListAdapter<VideoItem, VideoListAdapter.Holder>(DIFF) {

    /** Resume fraction per videoId; rows without an entry hide their bar. */
    private var progress: Map<String, Float> = emptyMap()

    fun setProgress(progress: Map<String, Float>) {
        // Redraws every row only when the map actually changed.
        if (this.progress == progress) return
        this.progress = progress
        notifyItemRangeChanged(0, itemCount)
    }

    inner class Holder(private val binding: ItemVideoBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(video: VideoItem) {
            val context = binding.root.context
            binding.videoTitle.text = video.title
            binding.channelTitle.text = video.channelTitle.ifBlank { context.getString(R.string.source_youtube) }
            binding.metaLine.text = video.publishedAt
            binding.metaLine.visibility = if (video.publishedAt.isBlank()) View.GONE else View.VISIBLE

            val duration = formatDuration(video.durationSeconds)
            binding.durationBadge.visibility = if (duration == null) View.GONE else View.VISIBLE
            binding.durationBadge.text = duration

            // The bar is shown in thousandths so short fractions still draw a sliver.
            val fraction = progress[video.videoId]
            if (fraction != null && fraction > 0f) {
                binding.resumeBar.visibility = View.VISIBLE
                binding.resumeBar.max = 1000
                binding.resumeBar.progress = (fraction.coerceIn(0f, 1f) * 1000).toInt()
            } else {
                binding.resumeBar.visibility = View.GONE
            }

            Glide.with(binding.thumbnail)
                .load(video.thumbnailUrl)
                .placeholder(R.drawable.bg_thumbnail_placeholder)
                .error(R.drawable.bg_thumbnail_placeholder)
                .centerCrop()
                .into(binding.thumbnail)

            binding.root.setOnClickListener { onClick(video) }

            val menu = onMenu
            binding.moreButton.visibility = if (menu == null) View.GONE else View.VISIBLE
            binding.moreButton.setOnClickListener(menu?.let { m -> View.OnClickListener { m(video, it) } })

            val channel = onChannelClick
            if (channel != null && video.channelTitle.isNotBlank()) {
                binding.channelTitle.setOnClickListener { channel(video) }
            } else {
                // Without a handler the channel line passes taps on to the row.
                binding.channelTitle.setOnClickListener(null)
                binding.channelTitle.isClickable = false
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemVideoBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(getItem(position))
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<VideoItem>() {
            override fun areItemsTheSame(a: VideoItem, b: VideoItem) = a.videoId == b.videoId
            override fun areContentsTheSame(a: VideoItem, b: VideoItem) = a == b
        }
    }
}
