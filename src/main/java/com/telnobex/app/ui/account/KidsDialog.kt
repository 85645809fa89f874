/*
 * Asks for the account password before turning kids mode on or off. show builds the dialog and,
 * once it is on screen, wires both the positive button and the password field's editor action to
 * submit. submit checks the input, disables the button and shows progress, then awaits changeKids
 * on the auth manager in the activity's lifecycle scope. A Changed result closes the dialog, shows
 * a toast with the new state and runs onChanged. A Rejected result keeps the dialog open and shows
 * its message under the field.
 */
package com.telnobex.app.ui.account

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.telnobex.app.R
import com.telnobex.app.auth.KidsChange
import com.telnobex.app.databinding.DialogKidsPasswordBinding
import com.telnobex.app.di.ServiceLocator
import kotlinx.coroutines.launch

/**
 * Dialog for turning kids mode on/off. Both transitions require the account
 * password.
 */
object KidsDialog {

    fun show(activity: AppCompatActivity, enable: Boolean, onChanged: () -> Unit = {}) {
        val binding = DialogKidsPasswordBinding.inflate(LayoutInflater.from(activity))
        binding.kidsMessage.setText(
            if (enable) R.string.kids_enable_message else R.string.kids_disable_message
        )
        // The positive button gets a null listener here and is given its own listener after show,
        // because the builder's button handling would dismiss the dialog on any tap, even with an
        // empty or wrong password.
        val dialog = MaterialAlertDialogBuilder(activity)
            .setTitle(if (enable) R.string.kids_enable_title else R.string.kids_disable_title)
            .setView(binding.root)
            .setPositiveButton(if (enable) R.string.kids_turn_on else R.string.kids_turn_off, null)
            .setNegativeButton(R.string.cancel, null)
            .create()

        // Dialog buttons exist only once the dialog is shown, so getButton must run inside this
        // listener.
        dialog.setOnShowListener {
            val positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positive.setOnClickListener { submit(binding, activity, positive, enable, dialog, onChanged) }
            // Any keyboard action also submits, and returning true consumes it.
            binding.kidsPasswordInput.setOnEditorActionListener { _, _, _ ->
                submit(binding, activity, positive, enable, dialog, onChanged); true
            }
            binding.kidsPasswordInput.requestFocus()
        }
        dialog.show()
    }

    private fun submit(
        binding: DialogKidsPasswordBinding,
        activity: AppCompatActivity,
        positive: Button,
        enable: Boolean,
        dialog: AlertDialog,
        onChanged: () -> Unit
    ) {
        val password = binding.kidsPasswordInput.text?.toString().orEmpty()
        if (password.isEmpty()) {
            binding.kidsPasswordLayout.error = activity.getString(R.string.kids_password_required)
            return
        }
        binding.kidsPasswordLayout.error = null
        positive.isEnabled = false
        binding.kidsProgress.visibility = View.VISIBLE
        activity.lifecycleScope.launch {
            val result = ServiceLocator.authManager.changeKids(enable, password)
            // Progress and the button are restored before the branch, so either outcome leaves the
            // form usable again.
            binding.kidsProgress.visibility = View.GONE
            positive.isEnabled = true
            when (result) {
                is KidsChange.Changed -> {
                    dialog.dismiss()
                    // The toast follows result.kids, the state that came back, rather than the
                    // requested enable.
                    Toast.makeText(
                        activity,
                        if (result.kids) R.string.kids_is_on else R.string.kids_is_off,
                        Toast.LENGTH_SHORT
                    ).show()
                    onChanged()
                }
                is KidsChange.Rejected -> binding.kidsPasswordLayout.error = result.message
            }
        }
    }
}
