/*
 * Ties an activity's lifecycle to three flows on the shared auth manager: session, exit requests
 * and account issue. While the activity is at least STARTED, a null session stops playback and
 * either removes the task or relaunches login. Any exit request also removes the task, and each
 * issue value replaces the dialog on screen. The dialogs' buttons call closeApp or logout on that
 * same manager.
 */
package com.telnobex.app.ui.login

import android.app.Dialog
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.telnobex.app.R
import com.telnobex.app.auth.AccountIssue
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.playback.PlaybackService
import kotlinx.coroutines.launch

/**
 * Wires an Activity to the [AuthManager] session state so any screen stays consistent:
 * logging out anywhere returns the screen to the login screen (and stops playback),
 * an account issue shows a blocking dialog with its message, and an exit request
 * closes the task.
 */
fun AppCompatActivity.guardAccount() {
    val auth = ServiceLocator.authManager
    // Captured by the issue collector, so each new issue dismisses the previous dialog first, and
    // a null issue just clears it.
    var issueDialog: Dialog? = null
    lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            launch {
                // repeatOnLifecycle cancels collectors once we drop below STARTED,
                // so no lifecycle-ownership flag is needed.
                auth.session.collect { session ->
                    if (session == null) {
                        // Stopped before either branch, so playback does not outlive the signed-in
                        // screen.
                        stopService(Intent(this@guardAccount, PlaybackService::class.java))
                        // Read when the null session arrives, so it alone picks between closing
                        // the task and showing login.
                        if (auth.exiting) {
                            // Exiting: close the task instead of showing the login screen.
                            finishAndRemoveTask()
                        } else {
                            // CLEAR_TASK with NEW_TASK drops every activity in the task, so back
                            // cannot return to a signed-in screen.
                            startActivity(
                                Intent(this@guardAccount, LoginActivity::class.java)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                            finish()
                        }
                    }
                }
            }
            launch {
                // The emitted value is ignored, and every emission ends the task.
                auth.exitRequests.collect { finishAndRemoveTask() }
            }
            launch {
                auth.issue.collect { issue ->
                    issueDialog?.dismiss()
                    issueDialog = issue?.let { showIssue(it) }
                }
            }
        }
    }
}

private fun AppCompatActivity.showIssue(issue: AccountIssue): Dialog {
    val auth = ServiceLocator.authManager
    // Not cancelable, so only the dialog's single button can dismiss it.
    val builder = MaterialAlertDialogBuilder(this).setCancelable(false)
    // The when has no else branch. VerificationRequired and Unavailable differ only in title and
    // notice text, and both exit through closeApp. SignedOut logs out instead.
    return when (issue) {
        is AccountIssue.VerificationRequired -> builder
            .setTitle(R.string.verification_required_title)
            .setMessage("${issue.message}\n\n${getString(R.string.account_closing_notice_keep)}")
            .setPositiveButton(R.string.exit) { _, _ -> auth.closeApp() }
            .show()
        is AccountIssue.Unavailable -> builder
            .setTitle(R.string.account_unavailable_title)
            .setMessage("${issue.message}\n\n${getString(R.string.account_closing_notice)}")
            .setPositiveButton(R.string.exit) { _, _ -> auth.closeApp() }
            .show()
        is AccountIssue.SignedOut -> builder
            .setTitle(R.string.signed_out_title)
            .setMessage(issue.message)
            .setPositiveButton(R.string.ok) { _, _ -> auth.logout() }
            .show()
    }
}
