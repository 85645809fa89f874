/*
 * Builds the account and settings sheet from rows for autoplay, kids mode, update check, stream
 * tools, about and sign-out, with a subtitle naming the signed-in user. Rows that open another
 * dialog dismiss the sheet first. While the sheet is open, update-manager flows drive the update
 * row's subtitle, and dismissing the sheet cancels that collection.
 */
package com.telnobex.app.ui.account

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.telnobex.app.BuildConfig
import com.telnobex.app.R
import com.telnobex.app.data.local.AppSettings
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.kids.KidsMode
import com.telnobex.app.ui.common.Sheets
import com.telnobex.app.util.PlayUrlDialog
import com.telnobex.app.util.TestStreamsDialog
import kotlinx.coroutines.launch

/** The account/settings sheet. */
object AccountSheet {

    fun show(activity: AppCompatActivity) {
        val sm = ServiceLocator.authManager
        val um = ServiceLocator.updateManager
        val settings = AppSettings(activity)
        val s = sm.session.value
        // The subtitle is "name · phone", and a blank name becomes "TelnoBex user". With no session
        // it is empty, so the sheet title falls back to the app name.
        val sub = s?.let { "${it.name.ifBlank { "TelnoBex user" }} · ${it.phone}" }.orEmpty()
        Sheets.show(activity, sub.ifBlank { activity.getString(R.string.app_name) }) { content, dialog ->

            // Autoplay-next
            val autoplayRow = Sheets.addRow(content, R.drawable.ic_autoplay,
                activity.getString(R.string.autoplay_next),
                activity.getString(R.string.autoplay_next_sub),
                switchState = settings.autoplayNext, onClick = {}).let { row ->
                row.root.setOnClickListener {
                    // The switch only displays the state. A click on the whole row flips the
                    // stored setting, then sets the switch from the value read back, so the two
                    // stay in step.
                    settings.autoplayNext = !settings.autoplayNext
                    row.rowSwitch.isChecked = settings.autoplayNext
                }
                row
            }

            // Kids mode
            val kidsOn = KidsMode.isOn
            // kidsOn is read once, when the sheet opens. The row asks KidsDialog for the opposite
            // state; for example, off leads to show(activity, true).
            Sheets.addRow(content, R.drawable.ic_lock,
                activity.getString(R.string.kids_mode),
                activity.getString(if (kidsOn) R.string.kids_mode_sub_on else R.string.kids_mode_sub_off),
                switchState = kidsOn) {
                dialog.dismiss()
                KidsDialog.show(activity, !kidsOn)
            }

            // Check for updates
            val upd = Sheets.addRow(content, R.drawable.ic_update,
                activity.getString(R.string.check_updates),
                activity.getString(R.string.version_line, um.currentVersion)) { um.manualCheck() }

            // The test-streams and play-URL rows are left out entirely while kids mode is on.
            if (!kidsOn) {
                Sheets.addRow(content, R.drawable.ic_play_arrow,
                    activity.getString(R.string.test_streams_title),
                    activity.getString(R.string.test_streams_sub)) {
                    dialog.dismiss(); TestStreamsDialog.show(activity)
                }
                Sheets.addRow(content, R.drawable.ic_share,
                    activity.getString(R.string.play_url_title),
                    activity.getString(R.string.play_url_sub)) {
                    dialog.dismiss(); PlayUrlDialog.show(activity)
                }
            }

            Sheets.addRow(content, R.drawable.ic_info, activity.getString(R.string.about_telnobex), onClick = {
                dialog.dismiss(); showAbout(activity)
            })

            // The session is captured when the sheet opens, so sign-out appears only if a session
            // existed at that moment.
            if (s != null) {
                Sheets.addRow(content, R.drawable.ic_logout, activity.getString(R.string.sign_out)) {
                    dialog.dismiss(); sm.logout()
                }
            }

            // Live update status while sheet open
            val job = activity.lifecycleScope.launch {
                // The subtitle changes only on true or non-null values. A later false or null
                // leaves the last text in place.
                launch { um.checking.collect { active -> if (active) { upd.rowSub.visibility = android.view.View.VISIBLE; upd.rowSub.text = activity.getString(R.string.checking) } } }
                launch { um.message.collect { m -> if (m != null) { upd.rowSub.visibility = android.view.View.VISIBLE; upd.rowSub.text = m } } }
                // Once an update prompt becomes visible, the sheet closes so it does not sit over
                // the prompt.
                launch { um.promptVisible.collect { v -> if (v && dialog.isShowing) dialog.dismiss() } }
            }
            // Cancelling the parent job stops all three child collectors. Without this they would
            // outlive the sheet in the activity's lifecycleScope.
            dialog.setOnDismissListener { job.cancel() }
        }
    }

    /**
     * Joins several string resources into one message, with blank lines between the sections, and
     * offers a button that opens the website URL.
     */
    private fun showAbout(context: Context) {
        MaterialAlertDialogBuilder(context)
            .setIcon(R.drawable.logo_tile)
            .setTitle(R.string.info_title)
            .setMessage(buildString {
                append(context.getString(R.string.info_tagline)).append("\n\n")
                append(context.getString(R.string.info_role)).append("\n")
                append(context.getString(R.string.info_name)).append("\n")
                append(context.getString(R.string.info_email)).append("\n\n")
                append(context.getString(R.string.info_version, BuildConfig.VERSION_NAME))
            })
            .setPositiveButton(R.string.info_visit) { _, _ ->
                runCatching {
                    // runCatching absorbs a failed launch, such as no app able to open the URL, so
                    // the dialog just closes.
                    context.startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse(context.getString(R.string.info_website_url))))
                }
            }
            .setNegativeButton(R.string.info_close, null)
            .show()
    }
}
