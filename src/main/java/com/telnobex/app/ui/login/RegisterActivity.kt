/*
 * Sends the name, location, phone and password typed into this form to the shared auth manager's
 * register call, and mirrors that manager's busy, error and session flows back onto the screen.
 * onCreate wires the inputs, clears any old error, and then collects the three flows only while
 * the screen is started. A submit only starts the request; its outcome comes back through those
 * flows. A non-null session sends the user on to the main screen.
 */
package com.telnobex.app.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.telnobex.app.MainActivity
import com.telnobex.app.R
import com.telnobex.app.auth.AuthManager
import com.telnobex.app.databinding.ActivityRegisterBinding
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.util.applyBottomSystemBarInset
import com.telnobex.app.util.applyTopSystemBarInset
import kotlinx.coroutines.launch

/**
 * The dedicated registration screen, with its own XML layout.
 */
class RegisterActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRegisterBinding
    private val auth = ServiceLocator.authManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.registerRoot.applyTopSystemBarInset()
        binding.registerRoot.applyBottomSystemBarInset()

        // Wide screens: cap the form width and centre it so it doesn't stretch across
        // the whole display (see MAX_FORM_WIDTH_DP).
        centerOnWideScreens()

        // Start clean: drop any error a previous attempt left in the shared
        // state flow, so this fresh form doesn't show it via the
        // repeatOnLifecycle collector below.
        auth.clearError()

        binding.registerButton.setOnClickListener { submit() }
        // Pressing Done on the keyboard submits just like the button; returning true consumes that
        // action, while false leaves other IME actions to default handling.
        binding.registerPasswordInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submit()
                true
            } else {
                false
            }
        }
        // Finishing returns to the previous activity on the back stack instead of opening a new
        // login screen.
        binding.backToLogin.setOnClickListener { finish() }

        lifecycleScope.launch {
            // Each collect suspends until its flow ends, so every flow gets its own child
            // coroutine; all three stop below STARTED and start again when the screen returns.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { auth.busy.collect { render(it) } }
                launch { auth.error.collect { showError(it) } }
                // Null sessions are ignored.
                launch { auth.session.collect { if (it != null) openApp() } }
            }
        }
    }

    /**
     * On a wide display, cap the form width and centre it rather than letting the
     * field stretch to the full width. On narrower screens the params are left
     * exactly as inflated from the layout.
     */
    private fun centerOnWideScreens() {
        if (resources.configuration.screenWidthDp <= MAX_FORM_WIDTH_DP) return
        val frame = binding.registerContent
        // The cast requires registerContent's parent to be a FrameLayout, or it throws.
        val lp = frame.layoutParams as FrameLayout.LayoutParams
        // Converts dp to pixels: at density 2.0, 520 dp becomes 1040 px.
        lp.width = (MAX_FORM_WIDTH_DP * resources.displayMetrics.density).toInt()
        lp.gravity = Gravity.CENTER_HORIZONTAL
        frame.layoutParams = lp
    }

    private fun submit() {
        // Blank or null fields are passed as empty strings; no checks happen here.
        auth.register(
            binding.nameInput.text?.toString().orEmpty(),
            binding.locationInput.text?.toString().orEmpty(),
            binding.registerPhoneInput.text?.toString().orEmpty(),
            binding.registerPasswordInput.text?.toString().orEmpty(),
        )
    }

    private fun render(busy: Boolean) {
        // Disabling the button while busy blocks repeat taps; INVISIBLE rather than GONE keeps the
        // spinner's space so the layout doesn't shift.
        binding.registerButton.isEnabled = !busy
        binding.registerButton.setText(
            if (busy) R.string.register_registering else R.string.register_button,
        )
        binding.registerProgress.visibility = if (busy) View.VISIBLE else View.INVISIBLE
    }

    private fun showError(message: String?) {
        binding.registerError.text = message
        // Null, empty or whitespace-only messages hide the error view.
        binding.registerError.isVisible = !message.isNullOrBlank()
    }

    /** Opens the main screen in a fresh task and closes this one. */
    private fun openApp() {
        startActivity(
            Intent(this, MainActivity::class.java).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            ),
        )
        finish()
    }

    private companion object {
        /**
         * Screen width in dp above which the form is capped to this width and centred.
         */
        const val MAX_FORM_WIDTH_DP = 520
    }
}
