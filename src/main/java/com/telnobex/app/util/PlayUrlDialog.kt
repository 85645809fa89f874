package com.telnobex.app.util

import android.content.ClipboardManager
import android.content.Context
import android.text.InputType
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.telnobex.app.R
import com.telnobex.app.data.sample.TestStream
import com.telnobex.app.ui.player.PlayerActivity

/**
 * "Play a URL…" dialog. The neutral button pastes the clipboard into the URL field; Play
 * validates with [LinkParser] and launches [PlayerActivity], either by YouTube video id or
 * straight from a direct media URL.
 */
object PlayUrlDialog {

    fun show(context: Context) {
        val field = EditText(context).apply {
            hint = context.getString(R.string.play_url_hint)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_VARIATION_URI
            maxLines = 4
        }
        val pad = context.resources.getDimensionPixelSize(R.dimen.space_large)
        val container = FrameLayout(context).apply {
            setPadding(pad, pad / 2, pad, 0)
            addView(field)
        }

        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle(R.string.play_url_title)
            .setView(container)
            .setPositiveButton(R.string.play_url_play, null)
            .setNeutralButton(R.string.play_url_paste, null)
            .setNegativeButton(R.string.info_close, null)
            .create()

        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
                pastedText(context)?.let { url ->
                    field.setText(url)
                    field.setSelection(url.length)
                }
            }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                if (play(context, field.text.toString())) {
                    dialog.dismiss()
                } else {
                    field.error = context.getString(R.string.play_url_invalid)
                }
            }
        }
        dialog.show()
    }

    // Trimmed clipboard text for the neutral "Paste" button; shows a toast and returns null
    // when the clipboard holds no text.
    private fun pastedText(context: Context): String? {
        val clip = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val text = clip.primaryClip
            ?.takeIf { it.itemCount > 0 }
            ?.getItemAt(0)
            ?.coerceToText(context)
            ?.toString()
            ?.trim()
        if (text.isNullOrEmpty()) {
            Toast.makeText(context, R.string.play_url_clipboard_empty, Toast.LENGTH_SHORT).show()
            return null
        }
        return text
    }

    // Returns false for an unplayable link so the dialog keeps its field and shows the error.
    private fun play(context: Context, input: String): Boolean = when (val link = LinkParser.parse(input)) {
        null -> false
        is PastedLink.YouTube -> {
            PlayerActivity.startYouTube(context, link.videoId)
            true
        }
        is PastedLink.Direct -> {
            val title = link.url.substringBefore('?').substringAfterLast('/').ifBlank { link.host }
            PlayerActivity.startDirect(
                context,
                TestStream(title = title, source = link.host, url = link.url, format = link.format),
            )
            true
        }
    }
}
