/*
 * Shows a list of the sample streams from TestStreams.all. Tapping a row plays that stream with
 * PlayerActivity.startDirect, the neutral button opens PlayUrlDialog instead, and the negative
 * button only closes the dialog.
 */
package com.telnobex.app.util

import android.content.Context

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.telnobex.app.R
import com.telnobex.app.data.sample.TestStreams
import com.telnobex.app.ui.player.PlayerActivity

object TestStreamsDialog {

    fun show(context: Context) {
        val streams = TestStreams.all
        // Labels keep the same order as streams, so the row index the dialog reports picks the
        // matching stream.
        val labels = streams.map {
            val live = if (it.isLive) " · LIVE" else ""
            "${it.title}\n${it.format.label}$live · ${it.source}"
        }.toTypedArray()

        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.test_streams_title)
            .setItems(labels) { _, which ->
                PlayerActivity.startDirect(context, streams[which])
            }
            .setNeutralButton(R.string.play_url_action) { _, _ ->
                PlayUrlDialog.show(context)
            }
            .setNegativeButton(R.string.info_close, null)
            .show()
    }
}
