/*
 * Turns the update manager's flows into a bottom-sheet dialog on an activity. observeUpdates
 * collects promptVisible only while the activity is started, building the sheet through
 * showUpdateSheet when the prompt turns on and dismissing it when it turns off. showUpdateSheet
 * fills the views from the current available release, then starts child coroutines that copy
 * progress, message and downloaded state into them until the dialog is dismissed. Mandatory
 * releases hide the later button and block cancelling.
 */
package com.telnobex.app.ui.account

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.telnobex.app.R
import com.telnobex.app.databinding.SheetUpdateBinding
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.update.toSizeText
import com.telnobex.app.util.isTv
import kotlinx.coroutines.launch

/** Shows the update sheet while the manager wants the prompt visible; never twice. */
fun AppCompatActivity.observeUpdates() {
    val manager = ServiceLocator.updateManager
    // Kept outside repeatOnLifecycle, so a sheet left open across stop and start is still known
    // when collection resumes and is not built again.
    var sheet: BottomSheetDialog? = null
    lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            manager.promptVisible.collect { visible ->
                if (visible) {
                    // A sheet closed by the user stays in the variable but is no longer showing,
                    // so a new one is built; a null result from showUpdateSheet also leaves room
                    // to retry on the next true value.
                    if (sheet == null || sheet?.isShowing != true) {
                        sheet = showUpdateSheet(this@observeUpdates)
                    }
                } else {
                    sheet?.dismiss()
                    sheet = null
                }
            }
        }
    }
}

private fun showUpdateSheet(activity: AppCompatActivity): BottomSheetDialog? {
    val manager = ServiceLocator.updateManager
    // With no available release nothing is built and null is returned.
    val release = manager.available.value ?: return null
    val binding = SheetUpdateBinding.inflate(LayoutInflater.from(activity))
    val dialog = BottomSheetDialog(activity)

    binding.updateTitle.setText(
        if (release.mandatory) R.string.update_required else R.string.update_available,
    )
    // Only positive sizes add a suffix; zero or negative sizes add nothing.
    val sizeText = if (release.sizeBytes > 0) " · ${release.sizeBytes.toSizeText()}" else ""
    binding.updateVersion.text = activity.getString(R.string.update_version, release.versionName) + sizeText
    binding.updateRequired.visibility =
        if (release.mandatory) android.view.View.VISIBLE else android.view.View.GONE
    binding.updateNotes.text = release.whatsNew.joinToString("\n\n") { entry ->
        activity.getString(R.string.whats_new_in, entry.versionName) + "\n" +
            entry.notes.joinToString("\n") { "• $it" }
    }

    binding.updateLater.visibility =
        if (release.mandatory) android.view.View.GONE else android.view.View.VISIBLE
    binding.updateLater.setOnClickListener { manager.dismissPrompt() }
    dialog.setCancelable(!release.mandatory)
    dialog.setCanceledOnTouchOutside(!release.mandatory)
    // Back or outside-tap cancels, which only non-mandatory sheets allow, are reported like a tap
    // on later.
    dialog.setOnCancelListener { manager.dismissPrompt() }

    // These run in the activity's lifecycleScope, not just while started; only the dismiss
    // listener or the scope ending stops them.
    val updateJobs = activity.lifecycleScope.launch {
        launch {
            manager.progress.collect { value ->
                val running = value != null
                binding.updateProgress.visibility =
                    if (running) android.view.View.VISIBLE else android.view.View.GONE
                // The fraction is scaled by 1000, so 0.4237 becomes 423; null becomes 0.
                binding.updateProgress.progress = ((value ?: 0f) * 1000).toInt()
                binding.updatePrimary.isEnabled = !running
                binding.updateLater.isEnabled = !running
                // This collector and the message collector both write updateMessage, so whichever
                // emits last wins; 0.4237 shows 42 percent.
                if (running) {
                    binding.updateMessage.visibility = android.view.View.VISIBLE
                    binding.updateMessage.text = activity.getString(
                        R.string.downloading_pct,
                        (value!! * 100).toInt(),
                    )
                }
            }
        }
        launch {
            manager.message.collect { value ->
                binding.updateMessage.visibility = if (value.isNullOrBlank()) {
                    android.view.View.GONE
                } else {
                    android.view.View.VISIBLE
                }
                binding.updateMessage.text = value
            }
        }
        launch {
            manager.downloaded.collect { ready ->
                binding.updatePrimary.setText(
                    when {
                        !ready -> R.string.update_now
                        activity.isTv() -> R.string.install_update
                        else -> R.string.open_downloads
                    },
                )
                // The listener is replaced on each emission so a click acts on the latest ready
                // value.
                binding.updatePrimary.setOnClickListener {
                    if (ready) manager.openDownloads() else manager.startUpdate()
                }
            }
        }
    }

    dialog.setOnDismissListener { updateJobs.cancel() }
    dialog.setContentView(binding.root)
    dialog.show()
    return dialog
}
