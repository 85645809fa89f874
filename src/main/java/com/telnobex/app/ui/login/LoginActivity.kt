/*
 * Shows the phone-and-password sign-in form and moves on to MainActivity once the auth manager
 * reports a session. onCreate leaves at once if a session already exists. Otherwise it wires the
 * buttons and collects the manager's busy, error, notice and session flows while the screen is
 * started. onStart clears any old error and runs the manager's start-up pass when signed out.
 * submit only hands the field text to auth.login, and every outcome comes back through those
 * flows.
 */
package com.telnobex.app.ui.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.telnobex.app.MainActivity
import com.telnobex.app.R
import com.telnobex.app.databinding.ActivityLoginBinding
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.util.applyBottomSystemBarInset
import com.telnobex.app.util.applyTopSystemBarInset
import com.telnobex.app.util.isTv
import kotlinx.coroutines.launch

/** Phone sign-in. A valid session skips the form and goes straight to [MainActivity]. */
class LoginActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLoginBinding
    private val auth = ServiceLocator.authManager

    private companion object {
        const val MAX_FORM_WIDTH_DP = 520
        /**
         * Paired in order with the two help-dialog buttons by zip in showHelp, so any entries
         * beyond the second are ignored.
         */
        val OWNER_WHATSAPP = listOf("5550100001", "5550100002")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.loginRoot.applyTopSystemBarInset()
        binding.loginRoot.applyBottomSystemBarInset()
        centerOnWideScreens()

        // D-pad: land directly on the phone field so the remote has a focus owner.
        if (isTv()) binding.phoneInput.requestFocus()

        // Already signed in → skip the form entirely.
        if (auth.session.value != null) {
            // Returning here means no listeners or collectors are set up on an activity that is
            // already finishing.
            openApp()
            return
        }

        binding.loginButton.setOnClickListener { submit() }
        binding.passwordInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submit(); true
            } else false
        }
        binding.helpButton.setOnClickListener { showHelp() }
        binding.trialButton.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }

        lifecycleScope.launch {
            // The four collectors are cancelled at STOPPED and relaunched at STARTED, so each
            // restart collects every flow again. That is why showNotice consumes the notice before
            // showing it.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { auth.busy.collect { render(it) } }
                launch { auth.error.collect { showError(it) } }
                launch { auth.notice.collect { message -> message?.let { showNotice(it) } } }
                // A successful login reaches this collector, not submit, and is what leaves the
                // screen.
                launch { auth.session.collect { if (it != null) openApp() } }
            }
        }
    }

    /**
     * Popup for screen-level notices. Consumes the notice before showing it so the
     * StateFlow does not re-show it.
     */
    private fun showNotice(message: String) {
        auth.clearNotice()
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.access_expired_title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /** Caps the form width and centres it on screens wider than [MAX_FORM_WIDTH_DP]. */
    private fun centerOnWideScreens() {
        // A 411dp phone returns here and keeps the layout's own width. A 600dp screen caps the
        // form at 520dp, which is 1040 px at density 2.0.
        if (resources.configuration.screenWidthDp <= MAX_FORM_WIDTH_DP) return

        val content = binding.loginContent
        // Assumes loginContent's parent is a FrameLayout. Any other parent makes this cast throw.
        val lp = content.layoutParams as FrameLayout.LayoutParams
        lp.width = (MAX_FORM_WIDTH_DP * resources.displayMetrics.density).toInt()
        lp.gravity = Gravity.CENTER_HORIZONTAL
        content.layoutParams = lp
    }

    override fun onStart() {
        super.onStart()
        // Clear any stale error when the screen returns.
        auth.clearError()
        // Run the start-up pass only when not signed in.
        if (auth.session.value == null) auth.onAppStart()
    }

    /** Submit the form through the auth manager. */
    private fun submit() {
        // orEmpty turns null text into "", so login always receives non-null strings and does its
        // own validation.
        val phone = binding.phoneInput.text?.toString().orEmpty()
        val pass = binding.passwordInput.text?.toString().orEmpty()
        auth.login(phone, pass)
    }

    private fun render(isBusy: Boolean) {
        binding.loginButton.isEnabled = !isBusy
        binding.trialButton.isEnabled = !isBusy
        binding.loginButton.setText(
            if (isBusy) R.string.login_signing_in else R.string.login_button,
        )
        // INVISIBLE rather than GONE keeps the spinner's space reserved, so the form does not
        // shift while busy.
        binding.loginProgress.visibility = if (isBusy) View.VISIBLE else View.INVISIBLE
    }

    /** Show/clear the auth failure inline. */
    private fun showError(message: String?) {
        binding.loginError.text = message
        // Null, empty or whitespace-only messages collapse the label with GONE.
        binding.loginError.visibility =
            if (message.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    private fun openApp() {
        startActivity(
            Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
        )
        finish()
    }

    /** "Need help?" — show both owner WhatsApp numbers; each opens its chat. */
    private fun showHelp() {
        val view = layoutInflater.inflate(R.layout.dialog_login_help, null)
        val dialog = MaterialAlertDialogBuilder(this)
            .setTitle(R.string.login_help_title)
            .setView(view)
            .setNegativeButton(R.string.info_close, null)
            .create()

        // zip matches the first button id to the first number and the second to the second.
        listOf(R.id.whatsappFirst, R.id.whatsappSecond).zip(OWNER_WHATSAPP)
            .forEach { (buttonId, number) ->
                view.findViewById<MaterialButton>(buttonId).apply {
                    text = getString(R.string.whatsapp_number, number)
                    setOnClickListener {
                        openWhatsApp(number)
                        // The dialog closes only after the chat launch has been attempted.
                        dialog.dismiss()
                    }
                }
            }
        dialog.show()
    }

    /** Open WhatsApp chat with a number, prefilled with the login question. */
    private fun openWhatsApp(number: String) {
        val uri = Uri.parse(
            "https://wa.me/91$number?text=${Uri.encode(getString(R.string.whatsapp_prefill))}",
        )
        // runCatching absorbs any failure from startActivity, such as no app handling the link, so
        // the tap does nothing instead of crashing.
        runCatching { startActivity(Intent(Intent.ACTION_VIEW, uri)) }
    }
}
