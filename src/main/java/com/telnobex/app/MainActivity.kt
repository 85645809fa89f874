/*
 * The signed-in shell: a NavHostFragment (nav_host_fragment) whose graph holds home, shorts,
 * subscriptions and library plus search and search results, a bottom navigation bar wired to it
 * (menu item ids equal destination ids), and a mini player row bound to PlaybackService through a
 * MediaController. The controller connects on start and is released on stop, like the player
 * screen's. onCreate attaches the account guard and the update sheet observer, runs the auth
 * start-up pass (heartbeat and kids sync) and the automatic update check once per launch.
 */
package com.telnobex.app

import android.content.ComponentName
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.bumptech.glide.Glide
import com.google.common.util.concurrent.ListenableFuture
import com.telnobex.app.databinding.ActivityMainBinding
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.playback.PlaybackService
import com.telnobex.app.ui.account.observeUpdates
import com.telnobex.app.ui.login.guardAccount
import com.telnobex.app.ui.player.PlayerActivity

/** Main screen after sign-in: bottom tabs over the nav host, with the mini player above them. */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    private var controller: MediaController? = null
    private var controllerFuture: ListenableFuture<MediaController>? = null

    /** Moves the mini progress bar twice a second while the controller is connected. */
    private val progressHandler = Handler(Looper.getMainLooper())
    private val progressTick = object : Runnable {
        override fun run() {
            updateProgress()
            progressHandler.postDelayed(this, PROGRESS_TICK_MS)
        }
    }

    private val playerListener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            // One redraw per batch of events covers item, metadata, state and play/pause changes.
            renderMiniPlayer()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Logging out, expiry and account issues all leave this screen through the guard.
        guardAccount()
        // Shows the update sheet whenever the manager raises the prompt.
        observeUpdates()

        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        binding.bottomNav.setupWithNavController(navHost.navController)

        setupMiniPlayer()

        // Only on a fresh launch, not on rotation: LoginActivity runs the start-up pass only when
        // signed out, so the signed-in heartbeat and kids sync start here; autoCheck limits itself
        // to one check per interval.
        if (savedInstanceState == null) {
            ServiceLocator.authManager.onAppStart()
            ServiceLocator.updateManager.autoCheck()
        }
    }

    override fun onStart() {
        super.onStart()
        connectController()
    }

    override fun onStop() {
        super.onStop()
        releaseController()
    }

    // region mini player

    private fun setupMiniPlayer() {
        binding.miniPlayer.isVisible = false
        binding.miniProgress.max = PROGRESS_MAX
        binding.miniPlayer.setOnClickListener {
            // Opens the player for the item the service holds, as the player itself rebuilds it.
            controller?.currentMediaItem?.let { PlayerActivity.open(this, it) }
        }
        binding.miniPlayPause.setOnClickListener {
            val mc = controller ?: return@setOnClickListener
            if (mc.isPlaying) {
                mc.pause()
            } else {
                // An idle (stopped or failed) player is prepared again before playing.
                if (mc.playbackState == Player.STATE_IDLE) mc.prepare()
                mc.play()
            }
        }
        binding.miniClose.setOnClickListener {
            controller?.run {
                stop()
                clearMediaItems()
            }
            binding.miniPlayer.isVisible = false
        }
    }

    private fun connectController() {
        val token = SessionToken(this, ComponentName(this, PlaybackService::class.java))
        val future = MediaController.Builder(this, token).buildAsync()
        controllerFuture = future
        future.addListener({
            // A connection cancelled by onStop is dropped.
            if (future.isCancelled) return@addListener
            val mc = runCatching { future.get() }.getOrNull() ?: return@addListener
            controller = mc
            mc.addListener(playerListener)
            renderMiniPlayer()
            progressHandler.post(progressTick)
        }, ContextCompat.getMainExecutor(this))
    }

    private fun releaseController() {
        progressHandler.removeCallbacks(progressTick)
        controller?.removeListener(playerListener)
        controller = null
        controllerFuture?.let { MediaController.releaseFuture(it) }
        controllerFuture = null
    }

    /** Shows the row only while the service holds an item that is loaded or playing. */
    private fun renderMiniPlayer() {
        val mc = controller
        val item: MediaItem? = mc?.currentMediaItem
        val active = mc != null && item != null && mc.mediaItemCount > 0 &&
            (mc.playbackState != Player.STATE_IDLE || mc.playWhenReady)
        binding.miniPlayer.isVisible = active
        if (!active || mc == null || item == null) return

        val meta: MediaMetadata = mc.mediaMetadata
        binding.miniTitle.text = (meta.title ?: item.mediaMetadata.title)?.toString().orEmpty()
        val subtitle = (meta.artist ?: item.mediaMetadata.artist)?.toString().orEmpty()
        binding.miniSubtitle.text = subtitle
        binding.miniSubtitle.isVisible = subtitle.isNotBlank()

        val artwork = meta.artworkUri ?: item.mediaMetadata.artworkUri
        Glide.with(binding.miniThumb)
            .load(artwork?.takeIf { it.toString().isNotBlank() })
            .placeholder(R.drawable.bg_thumbnail_placeholder)
            .error(R.drawable.bg_thumbnail_placeholder)
            .centerCrop()
            .into(binding.miniThumb)

        // Shows pause while playing (or about to play), play otherwise.
        binding.miniPlayPause.setImageResource(
            if (mc.playWhenReady && mc.playbackState != Player.STATE_ENDED) android.R.drawable.ic_media_pause
            else android.R.drawable.ic_media_play,
        )
        updateProgress()
    }

    private fun updateProgress() {
        val mc = controller ?: return
        if (!binding.miniPlayer.isVisible) return
        val duration = mc.duration
        // Live or not-yet-known durations show an empty bar.
        binding.miniProgress.progress = if (duration > 0) {
            (mc.currentPosition.coerceAtLeast(0L) * PROGRESS_MAX / duration).toInt().coerceIn(0, PROGRESS_MAX)
        } else 0
    }

    // endregion

    override fun onDestroy() {
        progressHandler.removeCallbacks(progressTick)
        super.onDestroy()
    }

    private companion object {
        const val PROGRESS_MAX = 1000
        const val PROGRESS_TICK_MS = 500L
    }
}

