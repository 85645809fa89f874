/*
 * Renders the home feed from a list of FeedRows. Each row kind maps to its own view type and
 * holder. submit replaces the whole list and redraws every row. Shelf holders build a horizontal
 * nested list with a new ContinueAdapter or ShortsAdapter on each bind. Video cards bind their
 * views directly. Clicks leave through the three constructor callbacks, and the continue shelf
 * reuses onVideoClick.
 */
package com.telnobex.app.ui.home

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.telnobex.app.R
import com.telnobex.app.data.model.ShortItem
import com.telnobex.app.data.model.VideoItem
import com.telnobex.app.databinding.ItemContinueSectionBinding
import com.telnobex.app.databinding.ItemFeedVideoBinding
import com.telnobex.app.databinding.ItemShortsSectionBinding
import com.telnobex.app.util.Avatars
import com.telnobex.app.util.formatDuration

/**
 * The home feed, built out of [FeedRow]s: a continue-watching shelf, video cards
 * and shorts shelves.
 */
class FeedAdapter(
    private val onVideoClick: (VideoItem) -> Unit,
    private val onVideoMore: (VideoItem, View) -> Unit,
    private val onShortClick: (ShortItem) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced only as a whole by submit; index i is adapter position i.
     */
    private var rows: List<FeedRow> = emptyList()

    /** Swap in a new set of rows with a full refresh. */
    fun submit(newRows: List<FeedRow>) {
        rows = newRows
        // No diff is computed, so every visible holder rebinds, and shelves get brand new nested
        // adapters.
        notifyDataSetChanged()
    }

    /**
     * The returned type must pick the holder class that onBindViewHolder later casts to.
     */
    override fun getItemViewType(position: Int) = when (rows[position]) {
        is FeedRow.Continue -> TYPE_CONTINUE
        is FeedRow.Video -> TYPE_VIDEO
        is FeedRow.Shorts -> TYPE_SHORTS
    }

    override fun getItemCount() = rows.size

    /** Whether the row at [position] is a video card. */
    fun isVideoRow(position: Int): Boolean = rows.getOrNull(position) is FeedRow.Video

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_CONTINUE -> ContinueHolder(ItemContinueSectionBinding.inflate(inflater, parent, false))
            TYPE_VIDEO -> VideoHolder(ItemFeedVideoBinding.inflate(inflater, parent, false))
            else -> ShortsHolder(ItemShortsSectionBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // These casts hold only because getItemViewType gave this position the matching view type.
        when (val row = rows[position]) {
            is FeedRow.Continue -> (holder as ContinueHolder).bind(row.items)
            is FeedRow.Shorts -> (holder as ShortsHolder).bind(row.items)
            is FeedRow.Video -> (holder as VideoHolder).bind(row.video)
        }
    }

    inner class ContinueHolder(private val binding: ItemContinueSectionBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(items: List<ContinueItem>) {
            binding.sectionTitle.setText(R.string.continue_watching)
            // A new layout manager and adapter on each bind make a recycled shelf show the current
            // row's items.
            binding.continueList.layoutManager =
                LinearLayoutManager(binding.root.context, LinearLayoutManager.HORIZONTAL, false)
            binding.continueList.adapter = ContinueAdapter(items, onVideoClick)
        }
    }

    inner class ShortsHolder(private val binding: ItemShortsSectionBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(items: List<ShortItem>) {
            binding.shortsList.layoutManager =
                LinearLayoutManager(binding.root.context, LinearLayoutManager.HORIZONTAL, false)
            binding.shortsList.adapter = ShortsAdapter(items, onShortClick)
        }
    }

    inner class VideoHolder(private val binding: ItemFeedVideoBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(video: VideoItem) {
            val context = binding.root.context
            binding.videoTitle.text = video.title

            val source = context.getString(R.string.source_youtube)
            // A blank channel falls back to the source label, and blank parts are dropped. For
            // example, channel "" and published "2 days ago" give "<source> · 2 days ago". Channel
            // "X" with a blank published value gives just "X".
            binding.metaLine.text = listOf(
                video.channelTitle.ifBlank { source },
                video.publishedAt,
            ).filter { it.isNotBlank() }.joinToString(" · ")

            val duration = formatDuration(video.durationSeconds)
            // A null duration hides the badge, and the null text below clears any old value.
            binding.durationBadge.visibility = if (duration == null) View.GONE else View.VISIBLE
            binding.durationBadge.text = duration

            binding.avatar.text = Avatars.initialFor(video.channelTitle)
            // Both the initial and the tint come from channelTitle alone.
            binding.avatar.backgroundTintList =
                ColorStateList.valueOf(Avatars.colorFor(video.channelTitle))

            Glide.with(binding.thumbnail)
                .load(video.thumbnailUrl)
                .placeholder(R.drawable.bg_thumbnail_flat)
                .error(R.drawable.bg_thumbnail_flat)
                .centerCrop()
                .into(binding.thumbnail)

            binding.root.setOnClickListener { onVideoClick(video) }
            // The tapped button view itself is passed along with the video.
            binding.moreButton.setOnClickListener { onVideoMore(video, it) }
        }
    }

    /**
     * View type ids; they only need to differ from one another.
     */
    private companion object {
        const val TYPE_CONTINUE = 0
        const val TYPE_VIDEO = 1
        const val TYPE_SHORTS = 2
    }
}
