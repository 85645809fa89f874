/*
 * Sends every touch on the player view through one listener: the pinch detector sees each event
 * first, and the tap detector sees it only while no pinch is running, so a two-finger zoom is
 * never read as a tap. The pinch keeps a running scale in zoom and copies it onto the video
 * surface. A double tap reads the player and the seek switch through the two lambdas at the moment
 * of the tap, so attach can run before any player is connected. Seek labels and flash both hide
 * themselves after FEEDBACK_MS.
 */
package com.telnobex.app.ui.player

import android.annotation.SuppressLint
import android.app.Activity
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView

/**
 * Touch gestures on the player: a single tap toggles the controls, a double tap on the left or
 * right half seeks back or forward by [SEEK_MS] (only while [seekEnabled]), and a pinch zooms the
 * video surface. [flash] briefly shows the HUD with an icon and a label.
 */
class PlayerGestures(
    private val activity: Activity,
    private val playerView: PlayerView,
    private val controllerProvider: () -> Player?,
    private val seekBackFeedback: TextView,
    private val seekForwardFeedback: TextView,
    private val hud: View,
    private val hudIcon: ImageView,
    private val hudText: TextView,
    private val seekEnabled: () -> Boolean,
) {
    /**
     * Current surface scale, kept within 1 to MAX_ZOOM; each pinch step multiplies it, so 2.0
     * times a factor of 1.1 gives 2.2, and a result of 3.3 is held at 3.
     */
    private var zoom = 1f
    /**
     * A single Runnable instance, so flash can cancel the pending hide by identity before posting
     * it again.
     */
    private val hideHud = Runnable { hud.visibility = View.GONE }

    /**
     * The touch listener consumes every event and never calls performClick, which this suppression
     * covers.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun attach() {
        val taps = GestureDetector(activity, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                if (playerView.isControllerFullyVisible) playerView.hideController() else playerView.showController()
                return true
            }

            // Returning false when there is no player or seeking is off leaves the double tap
            // unhandled.
            override fun onDoubleTap(e: MotionEvent): Boolean {
                val player = controllerProvider() ?: return false
                if (!seekEnabled()) return false
                // Splits at the view's middle: on a 1080-pixel-wide view, a tap at x 600 seeks
                // forward and one at x 500 seeks back.
                val forward = e.x > playerView.width / 2f
                val target = player.currentPosition + if (forward) SEEK_MS else -SEEK_MS
                // Only the lower end is clamped: at 4000 ms a back seek gives -6000, which becomes
                // 0.
                player.seekTo(target.coerceAtLeast(0L))
                val feedback = if (forward) seekForwardFeedback else seekBackFeedback
                // The label is derived from SEEK_MS, so 10000 ms reads "+10s" or "-10s".
                feedback.text = if (forward) "+${SEEK_MS / 1000}s" else "-${SEEK_MS / 1000}s"
                feedback.visibility = View.VISIBLE
                feedback.removeCallbacks(null)
                feedback.postDelayed({ feedback.visibility = View.GONE }, FEEDBACK_MS)
                return true
            }
        })
        val pinch = ScaleGestureDetector(activity, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                setZoom((zoom * detector.scaleFactor).coerceIn(1f, MAX_ZOOM))
                return true
            }
        })
        playerView.setOnTouchListener { _, event ->
            pinch.onTouchEvent(event)
            if (!pinch.isInProgress) taps.onTouchEvent(event)
            // Consuming every event keeps PlayerView's own touch handling from running;
            // onSingleTapConfirmed shows and hides the controls in its place.
            true
        }
    }

    /**
     * Returns the surface to its normal size and makes the next pinch start from 1.
     */
    fun resetZoom() = setZoom(1f)

    fun flash(@DrawableRes icon: Int, text: String) {
        hudIcon.setImageResource(icon)
        hudText.text = text
        hud.visibility = View.VISIBLE
        // Cancelling first restarts the timer, so the HUD stays up FEEDBACK_MS after the latest
        // flash, not the first.
        hud.removeCallbacks(hideHud)
        hud.postDelayed(hideHud, FEEDBACK_MS)
    }

    private fun setZoom(value: Float) {
        zoom = value
        // With no surface view, only the stored zoom changes.
        playerView.videoSurfaceView?.apply {
            scaleX = value
            scaleY = value
        }
    }

    private companion object {
        const val SEEK_MS = 10_000L
        const val FEEDBACK_MS = 800L
        const val MAX_ZOOM = 3f
    }
}
