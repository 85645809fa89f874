/*
 * Builds popup menus anchored to a video row for three kinds of list: general lists, watch history
 * and the playlist. Each menu adds entries with fixed ids and maps them back in a click listener.
 * Play goes to the caller's onPlay, while queue and remove actions act on new store objects made
 * from the anchor's context. The remove actions then call onRemoved so the caller can refresh its
 * list.
 */
package com.telnobex.app.util

import android.content.Context
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast

import com.telnobex.app.R
import com.telnobex.app.data.local.PlaylistStore
import com.telnobex.app.data.local.ResumeStore
import com.telnobex.app.data.local.WatchHistoryStore
import com.telnobex.app.data.model.VideoItem

/**
 * Shared overflow menus for video lists.
 */
object VideoMenus {

    fun showForVideo(
        anchor: View,
        item: VideoItem,
        onPlay: (VideoItem) -> Unit,
    ) {
        val context = anchor.context
        val menu = PopupMenu(context, anchor)
        // The when below matches item ids 0 and 1; the fourth argument only sets the order of the
        // entries.
        menu.menu.add(0, 0, 0, R.string.menu_play)
        menu.menu.add(0, 1, 1, R.string.menu_add_queue)
        menu.setOnMenuItemClickListener { mi ->
            when (mi.itemId) {
                0 -> onPlay(item)
                1 -> {
                    PlaylistStore(context).push(item)
                    Toast.makeText(context, R.string.queued_toast, Toast.LENGTH_SHORT).show()
                }
            }
            // Returning true marks the click as handled for every id, including ids the when
            // ignores.
            true
        }
        menu.show()
    }

    fun showForHistory(
        anchor: View,
        item: VideoItem,
        onPlay: (VideoItem) -> Unit,
        onRemoved: () -> Unit,
    ) {
        val context = anchor.context
        val menu = PopupMenu(context, anchor)
        menu.menu.add(0, 0, 0, R.string.menu_play)
        menu.menu.add(0, 1, 1, R.string.menu_add_queue)
        menu.menu.add(0, 2, 2, R.string.menu_remove_history)
        menu.setOnMenuItemClickListener { mi ->
            when (mi.itemId) {
                0 -> onPlay(item)
                1 -> {
                    PlaylistStore(context).push(item)
                    Toast.makeText(context, R.string.queued_toast, Toast.LENGTH_SHORT).show()
                }
                2 -> {
                    // The history entry and the resume entry for the same videoId are both removed
                    // before onRemoved runs.
                    WatchHistoryStore(context).remove(item.videoId)
                    ResumeStore(context).remove(item.videoId)
                    onRemoved()
                }
            }
            true
        }
        menu.show()
    }

    fun showForPlaylist(
        anchor: View,
        item: VideoItem,
        onPlay: (VideoItem) -> Unit,
        onRemoved: () -> Unit,
    ) {
        val context = anchor.context
        val menu = PopupMenu(context, anchor)
        menu.menu.add(0, 0, 0, R.string.menu_play)
        menu.menu.add(0, 1, 1, R.string.menu_remove)
        menu.setOnMenuItemClickListener { mi ->
            when (mi.itemId) {
                0 -> onPlay(item)
                1 -> {
                    // In this menu id 1 means remove, while in the other two menus it queues the
                    // video.
                    PlaylistStore(context).remove(item.videoId)
                    Toast.makeText(context, R.string.removed_toast, Toast.LENGTH_SHORT).show()
                    onRemoved()
                }
            }
            true
        }
        menu.show()
    }
}
