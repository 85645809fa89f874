/*
 * Runs the video screen: it plays either a YouTube video, resolved by id through the repository,
 * or a direct stream URL, through a MediaController bound to PlaybackService. onCreate copies the
 * intent extras into fields, builds the controls, chips and Up Next list, starts the
 * lifecycle-bound loops and calls begin(). begin() resets the per-video state and then either
 * builds the media directly or resolves it asynchronously. Playback starts in maybeStart() only
 * once both the media (`playable`) and the controller exist; the `started` flag makes whichever
 * arrives second do the work exactly once. Player callbacks keep the chips, screen-on flag, PiP
 * parameters and end-of-video autoplay in step. The companion keeps a weak reference to the
 * visible instance so that each launch helper finishes it before opening a new one.
 */
package com.telnobex.app.ui.player

import android.Manifest
import android.app.PictureInPictureParams
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.CaptionStyleCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.common.util.concurrent.ListenableFuture
import com.telnobex.app.R
import com.telnobex.app.data.local.AppSettings
import com.telnobex.app.data.local.Channel
import com.telnobex.app.data.local.PlaylistStore
import com.telnobex.app.data.local.ResumeStore
import com.telnobex.app.data.local.WatchHistoryStore
import com.telnobex.app.data.model.VideoItem
import com.telnobex.app.data.repository.AudioTrackOption
import com.telnobex.app.data.repository.PlayableMedia
import com.telnobex.app.data.repository.PlaybackType
import com.telnobex.app.data.repository.QualityOption
import com.telnobex.app.data.repository.SearchError
import com.telnobex.app.data.repository.StreamOutcome
import com.telnobex.app.data.sample.TestStream
import com.telnobex.app.data.youtube.StreamSelector
import com.telnobex.app.databinding.ActivityPlayerBinding
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.kids.KidsMode
import com.telnobex.app.playback.PlaybackHealth
import com.telnobex.app.playback.PlaybackService
import com.telnobex.app.playback.SleepTimer
import com.telnobex.app.ui.common.SheetOption
import com.telnobex.app.ui.common.Sheets
import com.telnobex.app.ui.login.guardAccount
import com.telnobex.app.ui.search.VideoListAdapter
import com.telnobex.app.util.applyBottomSystemBarInset
import com.telnobex.app.util.applyTopSystemBarInset
import com.telnobex.app.util.isTv
import java.lang.ref.WeakReference
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class PlayerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPlayerBinding
    /**
     * Only resolveStreams uses this, for the YouTube path; direct streams never reach the
     * repository.
     */
    private val repository = ServiceLocator.videoRepository

    /**
     * Null until the future from connectController completes, and null again after
     * releaseController in onStop, so every use goes through a null check or a safe call.
     */
    private var controller: MediaController? = null
    /**
     * Kept separately so releaseController can release a connection that is still pending, not
     * just one that has completed.
     */
    private var controllerFuture: ListenableFuture<MediaController>? = null
    private lateinit var resumeStore: ResumeStore
    private lateinit var settings: AppSettings
    private lateinit var upNextAdapter: VideoListAdapter
    /**
     * Created in setupControls; begin() calls resetZoom on it, so setupControls must run before
     * the first begin().
     */
    private lateinit var gestures: PlayerGestures

    // Intent payload describing the video we were asked to open.
    private var videoId: String = ""
    private var mediaTitle: String = ""
    private var mediaChannel: String = ""
    private var thumbnailUrl: String = ""
    /**
     * A non-null value selects the direct-stream path: begin() skips id validation and the
     * repository, and subscribe, queue and share behave differently.
     */
    private var directUrl: String? = null
    private var directFormat: String? = null
    private var directLive: Boolean = false

    // Resolved state for the current video.
    private var playable: PlayableMedia? = null
    /**
     * The quality being played; updateChips labels it only when its height is positive, otherwise
     * it shows "Auto".
     */
    private var currentOption: QualityOption? = null
    /**
     * Null means the first or default audio track; buildMediaItem and selectQuality read it when
     * they build the next item.
     */
    private var selectedAudio: AudioTrackOption? = null
    /**
     * Set once per begin() in maybeStart and cleared again by begin() and reattach;
     * connectController uses it to choose between reattaching and starting fresh.
     */
    private var started = false

    // Player chrome.
    private var isFullscreen = false
    /**
     * Mirrors the platform PiP state from onPictureInPictureModeChanged; onStop and exitFullscreen
     * read it.
     */
    private var inPip = false

    /** A player resize mode with the title and subtitle shown in the video-fit sheet. */
    private class ResizeMode(val mode: Int, @StringRes val title: Int, @StringRes val subtitle: Int)

    // Video controls.
    private var resizeIndex = 0

    // "More" chips below the player.
    private lateinit var chipAutoplay: TextView
    /**
     * updateChips checks only this chip for initialization, because setupChips creates all the
     * chips in one pass.
     */
    private lateinit var chipSpeed: TextView
    private lateinit var chipCaptions: TextView
    private lateinit var chipQuality: TextView
    private lateinit var chipAudio: TextView
    private lateinit var chipSleep: TextView
    private lateinit var chipSubscribe: TextView

    /**
     * Lazy, so the TV check runs on first use; it affects fullscreen, back handling, focus and
     * which buttons are visible.
     */
    private val tv: Boolean by lazy { isTv() }

    /** Videos already played this session, to avoid autoplaying a loop. */
    private val playedIds = mutableSetOf<String>()

    /**
     * Attached to the controller in connectController and detached in releaseController, so it
     * fires only while this activity is connected.
     */
    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // While the health monitor is recovering the spinner is shown regardless of
            // the underlying buffering state; otherwise hide it once playback is going.
            val recovering = PlaybackHealth.state.value == PlaybackHealth.State.RECOVERING
            // Both READY and BUFFERING hide the spinner because the player view's own buffering
            // indicator takes over at that point.
            if (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING) {
                if (!recovering) binding.playerProgress.visibility = View.GONE
            }
            // The error overlay is cleared only on READY, so an error stays visible while the
            // player is still buffering.
            if (playbackState == Player.STATE_READY) binding.playerError.visibility = View.GONE
            // ENDED is the only trigger for autoplay, the end-of-video sleep option and clearing
            // the resume entry.
            if (playbackState == Player.STATE_ENDED) onVideoEnded()
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // The keep-screen-on flag follows playback exactly, so a paused video lets the display
            // sleep.
            if (isPlaying) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // Playback resuming, for example a replay after the end, dismisses any running Up Next
            // countdown.
            if (isPlaying) hideUpNext()
            // On Android 12+ the auto-enter flag in the PiP parameters depends on isPlaying, so
            // the parameters are rebuilt on every change.
            updatePipParams()
        }

        // Track or speed changes made elsewhere, such as from the notification or the service,
        // refresh the captions and speed chips.
        override fun onTracksChanged(tracks: Tracks) = updateChips()
        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) = updateChips()

        // Errors get no direct handling here; the error overlay appears through observeHealth when
        // PlaybackHealth reports FAILED.
        override fun onPlayerError(error: PlaybackException) = Unit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this instance so the companion's closeExisting can finish it when another
        // video is launched.
        current = WeakReference(this)
        binding = ActivityPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Edge-to-edge: keep the player below the status bar and the "More"
        // chips above the nav bar.
        binding.playerRoot.applyTopSystemBarInset()
        binding.contentScroll.applyBottomSystemBarInset()

        guardAccount()

        settings = AppSettings(this)
        // Clamps the stored index into 0..2 so an out-of-range saved value cannot break the
        // RESIZE_MODES lookup.
        resizeIndex = settings.videoFit.coerceIn(RESIZE_MODES.indices)
        resumeStore = ResumeStore(this)

        // Missing extras become empty strings; an empty id then fails isValidVideoId and shows the
        // error overlay.
        videoId = intent.getStringExtra(EXTRA_VIDEO_ID).orEmpty()
        mediaTitle = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        mediaChannel = intent.getStringExtra(EXTRA_CHANNEL).orEmpty()
        thumbnailUrl = intent.getStringExtra(EXTRA_THUMB).orEmpty()
        // Stays null when the extra is absent, which keeps the activity on the YouTube path.
        directUrl = intent.getStringExtra(EXTRA_DIRECT_URL)
        directFormat = intent.getStringExtra(EXTRA_DIRECT_FORMAT)
        directLive = intent.getBooleanExtra(EXTRA_DIRECT_LIVE, false)

        // These setup calls must come before begin(): it needs the gestures, the chips that
        // showVideoInfo updates, and the Up Next adapter.
        setupControls()
        setupChips()
        setupUpNext()
        // These three loops collect only while the activity is at least STARTED and suspend while
        // it is stopped.
        startProgressSaver()
        observeHealth()
        startSleepLabel()
        requestNotificationPermissionIfNeeded()

        // Back is handled in order: close the Up Next overlay, then leave fullscreen (not on TV,
        // where fullscreen is permanent), and only then perform the default back.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when {
                    binding.upNextOverlay.visibility == View.VISIBLE -> hideUpNext()
                    isFullscreen && !tv -> exitFullscreen()
                    else -> {
                        // Disabling the callback before re-dispatching makes the dispatcher skip
                        // it, so the default back (finishing the activity) runs instead of
                        // looping.
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                    }
                }
            }
        })

        // The controller does not exist yet (it connects in onStart), so maybeStart returns early
        // here and connectController finishes the start.
        begin()
        // TV always opens in fullscreen, and neither back nor the back button can exit it there.
        if (tv) enterFullscreen()
    }

    /** Starts (or restarts) playback for the video currently captured in the fields. */
    private fun begin() {
        // Called at the start of every (re)load, including a retry from the error overlay.
        PlaybackHealth.userAction()
        // Clearing these makes maybeStart treat the next media as a fresh start instead of a
        // resume of the previous video.
        started = false
        playable = null
        currentOption = null
        selectedAudio = null
        gestures.resetZoom()
        hideUpNext()
        binding.playerError.visibility = View.GONE
        binding.playerProgress.visibility = View.VISIBLE
        binding.liveBadge.visibility = View.GONE
        // At this point only the intent fields are known; showVideoInfo runs again after
        // resolution to add the uploader, views and date.
        showVideoInfo()
        // Clears the previous video's related list, so a failed resolution does not leave stale
        // suggestions.
        upNextAdapter.submitList(emptyList())
        binding.upNextHeader.visibility = View.GONE

        val direct = directUrl
        // Direct streams need no network lookup; maybeStart may still return early if the
        // controller has not connected yet.
        if (direct != null) {
            playable = buildDirectMedia(direct, directFormat, directLive)
            maybeStart()
            return
        }
        // Ids must be exactly 11 characters from A-Z, a-z, 0-9, '_' or '-'. The synthetic "test-"
        // ids from startDirect never get here because the direct branch returns first.
        if (!isValidVideoId(videoId)) {
            showError()
            return
        }
        resolveStreams()
    }

    /** Opens [item] in place of the current video (used by autoplay and Up Next). */
    private fun loadVideo(item: VideoItem) {
        // Records the new video in history before the fields change, as the companion's start()
        // does for launches from outside.
        WatchHistoryStore(this).add(item)
        videoId = item.videoId
        mediaTitle = item.title
        mediaChannel = item.channelTitle
        thumbnailUrl = item.thumbnailUrl.orEmpty()
        // Clearing the direct fields forces the next video onto the YouTube path, even if the
        // current one was a direct stream.
        directUrl = null
        directFormat = null
        directLive = false
        begin()
    }

    /**
     * The "HLS" and "DASH" strings match what startDirect stores from stream.format.name. Adaptive
     * streams become a manifest with no quality list, so maybeStart routes them to playManifest.
     * Any other format, including null, becomes one "Original" option wrapping the URL with no
     * separate audio. The live flag only affects adaptive streams; a non-adaptive stream is always
     * VOD.
     */
    private fun buildDirectMedia(url: String, format: String?, live: Boolean): PlayableMedia {
        val adaptive = format == "HLS" || format == "DASH"
        return if (adaptive) {
            PlayableMedia(
                type = if (live) PlaybackType.LIVE else PlaybackType.VOD,
                liveManifestUrl = url,
                isHls = format == "HLS",
                qualities = emptyList(),
            )
        } else {
            PlayableMedia(
                type = PlaybackType.VOD,
                liveManifestUrl = null,
                isHls = false,
                qualities = listOf(QualityOption("Original", 0, url, null)),
            )
        }
    }

    private fun resolveStreams() {
        // Remember which video we asked about: the user may move on (e.g. autoplay to a
        // new video) while this one is still resolving, and we must not let a
        // slow/failed resolution stomp the video that is now playing.
        val requested = videoId
        // Launched in lifecycleScope, so a resolution still in flight when the activity is
        // destroyed is cancelled with it.
        lifecycleScope.launch {
            when (val outcome = repository.resolveStreams(requested)) {
                is StreamOutcome.Success -> {
                    if (requested != videoId) return@launch // superseded by another video
                    playable = outcome.media
                    // Refreshes the title line now that the uploader, view count and upload date
                    // are known.
                    showVideoInfo()
                    showUpNextList(outcome.media)
                    maybeStart()
                }
                is StreamOutcome.Failure -> {
                    if (requested != videoId) return@launch
                    // A RESTRICTED error shows the kids-blocked message instead of the generic
                    // player error.
                    showError(restricted = outcome.error == SearchError.RESTRICTED)
                }
            }
        }
    }

    private fun showVideoInfo() {
        // The subscribe chip depends on playable.uploaderUrl, so it is refreshed together with the
        // title.
        updateSubscribeChip()
        binding.videoTitle.text = mediaTitle
        // Also put the title on the on-player bar so it reads over the video itself.
        binding.playerView.findViewById<TextView?>(R.id.controller_title)
            ?.text = mediaTitle
        // Builds "uploader · views · date" and drops blank parts, using the intent channel when
        // the uploader is blank. For example, a blank uploader, channel "News", views "1K views"
        // and a blank date give "News · 1K views".
        val meta = listOf(
            playable?.uploader?.takeIf { it.isNotBlank() } ?: mediaChannel,
            playable?.viewCountText.orEmpty(),
            playable?.uploadDate.orEmpty(),
        ).filter { it.isNotBlank() }
        // When every part is blank the line falls back to the generic YouTube source label instead
        // of staying empty.
        binding.channelTitle.text =
            meta.joinToString(" \u00b7 ").ifEmpty { getString(R.string.source_youtube) }
    }

    private fun showUpNextList(media: PlayableMedia) {
        // The repository's related list can contain the current video, so it is filtered out here.
        val related = media.related.filter { it.videoId != videoId }
        // Gives the adapter a videoId-to-fraction map from every resume entry so it can draw
        // watched-progress bars.
        upNextAdapter.setProgress(resumeStore.all().associate { it.videoId to it.fraction })
        upNextAdapter.submitList(related)
        // The "Up next" header is hidden whenever nothing is left to suggest.
        binding.upNextHeader.isGone = related.isEmpty()
    }

    /** Kicks off playback once both the resolved media and the controller are ready. */
    private fun maybeStart() {
        // Called from begin/resolveStreams (media side) and from connectController/reattach
        // (controller side); whichever arrives last passes both checks.
        val media = playable ?: return
        val mc = controller ?: return
        if (started) return
        // The flag is set before any work so a second call for the same video returns immediately.
        started = true
        // Recording the id here lets nextCandidate skip anything already played, which stops
        // autoplay from cycling between two videos.
        playedIds += videoId
        binding.liveBadge.isVisible = media.type == PlaybackType.LIVE
        binding.playerView.findViewById<View?>(R.id.btn_quality)?.visibility = View.VISIBLE

        // If this same video is already loaded into the shared service, keep it playing
        // instead of reloading.
        val already = mc.currentMediaItem
        if (already != null && already.mediaId == videoId &&
            mc.playbackState != Player.STATE_IDLE
        ) {
            binding.playerProgress.visibility = View.GONE
            // Recovers the displayed quality by matching the URI the service is playing against
            // each option's video URL, falling back to the first option.
            val url = already.requestMetadata.mediaUri?.toString()
            currentOption = media.qualities.firstOrNull { it.videoUrl == url }
                ?: media.qualities.firstOrNull()
            // The audio track is matched through the "telnobex.audioUrl" extra that buildMediaItem
            // stored when the item was first built.
            selectedAudio = media.audioTracks.firstOrNull {
                it.url == already.requestMetadata.extras?.getString("telnobex.audioUrl")
            }
            updateChips()
            return
        }

        // The saved speed is applied before loading, so a freshly loaded video starts at the
        // user's preferred rate.
        mc.setPlaybackSpeed(settings.playbackSpeed)
        val live = media.type == PlaybackType.LIVE
        // A VOD stream with a quality list starts at StreamSelector's default index for the
        // available heights; coerceAtLeast(0) turns a -1 result into the first option. It resumes
        // from the saved position or from 0. Live streams and quality-less adaptive streams play
        // their manifest instead.
        if (!live && media.qualities.isNotEmpty()) {
            val index = StreamSelector.defaultIndexForCap(media.qualities.map { it.height })
            val option = media.qualities[index.coerceAtLeast(0)]
            selectQuality(option, resumeStore.resumePositionMs(videoId) ?: 0L)
        } else {
            playManifest(media)
        }
    }

    private fun selectQuality(option: QualityOption, startPositionMs: Long) {
        // currentOption must be assigned before buildMediaItem runs, because that method reads its
        // height into the item's extras.
        currentOption = option
        updateChips()
        val video = option.videoUrl
        // Separate audio is used only when the option has its own audio URL, and the user's chosen
        // track then replaces the option's default. Options without separate audio ignore
        // selectedAudio.
        val audio = option.audioUrl?.let { (selectedAudio?.url ?: it) }
        playItem(buildMediaItem(video, audio, mimeType = null), startPositionMs)
    }

    private fun playManifest(media: PlayableMedia) {
        val manifest = media.liveManifestUrl
        // A live or adaptive media without a manifest URL cannot be played, so the error overlay
        // is shown instead.
        if (manifest == null) {
            showError()
            return
        }
        // The manifest is HLS when isHls is set and DASH otherwise; the MIME type travels to the
        // service in the item's extras.
        val mime = if (media.isHls) MimeTypes.APPLICATION_M3U8 else MimeTypes.APPLICATION_MPD
        playItem(buildMediaItem(manifest, audioUrl = null, mimeType = mime), 0L)
    }

    private fun playItem(item: MediaItem, startPositionMs: Long) {
        // Does nothing without a controller; quality or audio picks made while disconnected
        // therefore load nothing.
        val mc = controller ?: return
        PlaybackHealth.userAction()
        binding.playerProgress.visibility = View.VISIBLE
        binding.playerError.visibility = View.GONE
        // setMediaItem replaces whatever the service held and seeks to startPositionMs; prepare
        // and playWhenReady then start playback.
        mc.setMediaItem(item, startPositionMs)
        mc.prepare()
        mc.playWhenReady = true
    }

    private fun buildMediaItem(uri: String, audioUrl: String?, mimeType: String?): MediaItem {
        // Everything the service needs beyond the URI travels in these "telnobex."-prefixed extras,
        // which maybeStart and open() also read back.
        val extras = Bundle().apply {
            audioUrl?.let { putString("telnobex.audioUrl", it) }
            mimeType?.let { putString("telnobex.mimeType", it) }
            // Height is written only when positive, so options without a known height omit the
            // key.
            currentOption?.height?.takeIf { it > 0 }?.let {
                putInt("telnobex.height", it)
            }
            selectedAudio?.let { putString("telnobex.audioLabel", it.label) }
            val subtitles = playable?.subtitles.orEmpty()
            if (subtitles.isNotEmpty()) {
                // Subtitles are serialized as a JSON array of {url, lang, label, mime} objects
                // under a single string extra.
                val array = JSONArray()
                subtitles.forEach { track ->
                    array.put(
                        JSONObject()
                            .put("url", track.url)
                            .put("lang", track.languageTag)
                            .put("label", track.label)
                            .put("mime", track.mimeType),
                    )
                }
                putString("telnobex.subtitles", array.toString())
            }
            // Direct-stream flags let open() rebuild a direct intent from the service's item, so
            // reopening does not fall into YouTube id validation.
            directUrl?.let {
                putBoolean("telnobex.direct", true)
                putString("telnobex.directFormat", directFormat)
                putBoolean("telnobex.live", directLive)
            }
        }
        // The request URI is the video URL or the manifest URL; for separate audio the audio URL
        // is carried only in the extras.
        val request = MediaItem.RequestMetadata.Builder()
            .setMediaUri(Uri.parse(uri))
            .setExtras(extras)
            .build()
        // Title, artist and artwork set here are what open() later copies back into the intent.
        val metadata = MediaMetadata.Builder()
            .setTitle(mediaTitle)
            .setDisplayTitle(mediaTitle)
            .setArtist(mediaChannel)
            .setSubtitle(mediaChannel)
            .apply { if (thumbnailUrl.isNotBlank()) setArtworkUri(Uri.parse(thumbnailUrl)) }
            .build()
        // The media id is the video id, which maybeStart, reattach and saveProgress compare to
        // tell whether the service is still on this video.
        return MediaItem.Builder()
            .setMediaId(videoId)
            .setRequestMetadata(request)
            .setMediaMetadata(metadata)
            .build()
    }

    // region player service connection

    override fun onStart() {
        super.onStart()
        // Connects on every start because onStop releases the controller each time.
        connectController()
    }

    override fun onStop() {
        super.onStop()
        // Progress is saved first, while the controller is still connected and can report a
        // position.
        saveProgress()
        // Stopped while in PiP (the PiP window was dismissed): pause and close the player.
        if (inPip && !isFinishing) {
            controller?.pause()
            finish()
        }
        // Releasing on every stop leaves the service running on its own; onStart reconnects and
        // reattach picks the session back up.
        releaseController()
    }

    private fun connectController() {
        val token = SessionToken(this, ComponentName(this, PlaybackService::class.java))
        val future = MediaController.Builder(this, token).buildAsync()
        controllerFuture = future
        // The listener runs on the main executor, so it can touch views and fields directly.
        future.addListener({
            // releaseFuture in onStop can cancel a pending connection; get() on a cancelled future
            // would throw, so that case returns.
            if (future.isCancelled) return@addListener
            val mc = future.get()
            controller = mc
            mc.addListener(playerListener)
            binding.playerView.player = mc
            updateChips()
            // If playback was already started before the stop, this rebinds to the service;
            // otherwise it tries the normal start.
            if (started) reattach(mc) else maybeStart()
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Re-binds to the session after the controller reconnects. Keeps the stream playing
     * rather than reloading, but still recovers if that stream had already died.
     */
    private fun reattach(mc: MediaController) {
        // No media means resolution is still pending; resolveStreams will call maybeStart when it
        // completes.
        if (playable == null) return
        // The video counts as still loaded only if the service holds at least one item and its
        // current id is this video.
        val loaded = mc.mediaItemCount != 0 &&
            mc.currentMediaItem?.mediaId == videoId
        if (!loaded) {
            // Clearing started makes maybeStart reload the video instead of returning early.
            started = false
            maybeStart()
            return
        }
        // Surfaces a failure the health monitor reached while the activity was stopped, or keeps
        // the spinner up while recovery continues.
        when (PlaybackHealth.state.value) {
            PlaybackHealth.State.FAILED -> showError()
            PlaybackHealth.State.RECOVERING -> binding.playerProgress.visibility = View.VISIBLE
            // A healthy but idle player (for example one stopped in the background) is re-prepared
            // without replacing its item.
            PlaybackHealth.State.OK -> if (mc.playbackState == Player.STATE_IDLE) mc.prepare()
        }
    }

    /** Surfaces playback-health state next to the player so users see when we recover. */
    private fun observeHealth() {
        lifecycleScope.launch {
            // The collection suspends while stopped; when collection restarts, the current state
            // is delivered again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                PlaybackHealth.state.collect { state ->
                    when (state) {
                        PlaybackHealth.State.RECOVERING -> {
                            binding.playerError.visibility = View.GONE
                            binding.playerProgress.visibility = View.VISIBLE
                        }
                        PlaybackHealth.State.FAILED -> showError()
                        PlaybackHealth.State.OK -> Unit
                    }
                }
            }
        }
    }

    private fun releaseController() {
        // The view is detached before the controller is released, so it never holds a released
        // player.
        binding.playerView.player = null
        controller?.removeListener(playerListener)
        // releaseFuture also releases a controller that has already connected, so no separate
        // release call is made.
        controllerFuture?.let { MediaController.releaseFuture(it) }
        controllerFuture = null
        controller = null
    }

    // endregion

    private fun startProgressSaver() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Saves every PROGRESS_SAVE_MS (5 s) while started; the loop is cancelled on stop
                // and relaunched on the next start.
                while (true) {
                    delay(PROGRESS_SAVE_MS)
                    saveProgress()
                }
            }
        }
    }

    private fun saveProgress() {
        val mc = controller ?: return
        val media = playable ?: return
        // Live streams have no resume position.
        if (media.type == PlaybackType.LIVE) return
        // The service may be playing another item, such as a queued one, and its position must not
        // be stored under this id.
        if (mc.currentMediaItem?.mediaId != videoId) return
        val duration = mc.duration
        // An unknown duration reports zero or a negative sentinel, and no fraction can be computed
        // from it.
        if (duration <= 0L) return
        // After the end onVideoEnded removes the resume entry; saving here would put back an entry
        // at the very end of the video.
        if (mc.playbackState == Player.STATE_ENDED) return
        resumeStore.save(videoId, mc.currentPosition, duration)
    }

    // region controls

    private fun setupControls() {
        val player = binding.playerView

        player.findViewById<View?>(R.id.btn_back)?.setOnClickListener {
            // In fullscreen (outside TV) the on-player back button leaves fullscreen; otherwise it
            // closes the screen.
            if (isFullscreen && !tv) exitFullscreen() else finish()
        }
        player.findViewById<View?>(R.id.btn_captions)?.setOnClickListener { showCaptionsSheet() }
        player.findViewById<View?>(R.id.btn_speed)?.setOnClickListener { showSpeedSheet() }
        player.findViewById<View?>(R.id.btn_pip)?.setOnClickListener { enterPip() }
        player.findViewById<View?>(R.id.btn_quality)?.setOnClickListener { showSettingsSheet() }
        // PiP needs the system feature and is never offered on TV.
        player.findViewById<View?>(R.id.btn_pip)
            ?.isVisible = pipSupported() && !tv
        // TV is permanently fullscreen, so the toggle is hidden there.
        if (tv) player.findViewById<View>(R.id.btn_fullscreen).visibility = View.GONE

        // On TV take focus so remote key presses reach the player controls.
        if (tv) {
            // Gives the player view focus so that D-pad keys reach its controls.
            player.isFocusable = true
            player.requestFocus()
        }

        player.findViewById<View>(R.id.btn_fullscreen).setOnClickListener {
            if (isFullscreen) exitFullscreen() else enterFullscreen()
        }
        player.findViewById<View>(R.id.btn_rotate).setOnClickListener {
            // Toggle between portrait and landscape.
            val landscape = resources.configuration.orientation ==
                Configuration.ORIENTATION_LANDSCAPE
            requestedOrientation = if (landscape) {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
        }
        player.findViewById<View>(R.id.btn_resize).setOnClickListener { showResizeSheet() }

        // Captions: white text on a translucent black background.
        player.subtitleView?.apply {
            // Arguments in order: foreground, background (black at about 60% opacity), window,
            // edge type, edge color and a null typeface.
            setStyle(
                CaptionStyleCompat(
                    Color.WHITE, 0x99000000.toInt(), Color.TRANSPARENT,
                    CaptionStyleCompat.EDGE_TYPE_NONE, Color.WHITE, null,
                ),
            )
            // The size is a fraction of the subtitle view's height, so captions scale with the
            // player in fullscreen and PiP.
            setFractionalTextSize(0.05863f)
        }
        // Tapping the error overlay retries the whole load through begin().
        binding.playerError.setOnClickListener { begin() }
        binding.upNextCancel.setOnClickListener { hideUpNext() }
        // controllerProvider is a lambda so the gestures always see the current controller across
        // reconnects; seeking gestures are disabled for live streams.
        gestures = PlayerGestures(
            activity = this,
            playerView = player,
            controllerProvider = { controller },
            seekBackFeedback = binding.seekBackFeedback,
            seekForwardFeedback = binding.seekForwardFeedback,
            hud = binding.gestureHud,
            hudIcon = binding.gestureIcon,
            hudText = binding.gestureText,
            seekEnabled = { playable?.type != PlaybackType.LIVE },
        )
        gestures.attach()

        // Applies the restored fit mode before any video is shown.
        player.resizeMode = RESIZE_MODES[resizeIndex].mode
    }

    // endregion

    // region chips & sheets

    private fun setupChips() {
        // Chips appear in the row in the order they are added here.
        val row = binding.actionRow
        // The subscribe chip starts hidden; updateSubscribeChip shows it once an uploader URL is
        // known.
        chipSubscribe = addChip(row, R.drawable.ic_subscriptions, getString(R.string.subscribe)) {
            toggleSubscribe()
        }
        chipSubscribe.visibility = View.GONE
        chipAutoplay = addChip(row, R.drawable.ic_autoplay) {
            // The autoplay setting is persisted and toggled in place; onVideoEnded reads it when
            // the video finishes.
            settings.autoplayNext = !settings.autoplayNext
            updateChips()
        }
        chipSpeed = addChip(row, R.drawable.ic_speed) { showSpeedSheet() }
        chipCaptions = addChip(row, R.drawable.ic_captions) { showCaptionsSheet() }
        chipQuality = addChip(row, R.drawable.ic_settings) { showQualitySheet() }
        chipAudio = addChip(row, R.drawable.ic_audio) { showAudioSheet() }
        // The audio chip stays hidden until updateChips finds more than one audio track.
        chipAudio.visibility = View.GONE
        chipSleep = addChip(row, R.drawable.ic_timer) { showSleepSheet() }
        addChip(row, R.drawable.ic_queue_add, getString(R.string.add_to_queue)) { addToQueue() }
        addChip(row, R.drawable.ic_share, getString(R.string.share)) { shareVideo() }
        // Fills in the labels straight away so the chips are not blank before any media arrives.
        updateChips()
    }

    /** Adds a pill-shaped chip to the action row and wires its click. */
    private fun addChip(
        parent: LinearLayout,
        iconRes: Int,
        text: String = "",
        onClick: () -> Unit,
    ): TextView {
        // Color and tint both use the same state list, so the text and icon change color with the
        // chip's selected state.
        val chip = TextView(this).apply {
            setBackgroundResource(R.drawable.bg_chip)
            setTextColor(resources.getColorStateList(R.color.chip_text, null))
            textSize = 13f
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            compoundDrawablePadding = dp(8)
            setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0)
            compoundDrawableTintList = resources.getColorStateList(R.color.chip_text, null)
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(14), dp(9), dp(16), dp(9))
            this.text = text
            setOnClickListener { onClick() }
        }
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply { marginEnd = dp(8) }
        // Each chip wraps its content and has an 8 dp end margin that spaces it from the next one.
        parent.addView(chip, lp)
        return chip
    }

    /**
     * Truncates instead of rounding; for example 9 dp at density 2.625 gives 23.625, which becomes
     * 23 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    private fun updateChips() {
        // Player callbacks and begin() can call this at any time; it returns until setupChips has
        // created the chips.
        if (!::chipSpeed.isInitialized) return
        chipAutoplay.text = getString(R.string.autoplay_chip)
        chipAutoplay.isSelected = settings.autoplayNext

        // Reads the live player speed when connected, otherwise the saved setting, so the label is
        // right before the controller exists.
        val speed = controller?.playbackParameters?.speed ?: settings.playbackSpeed
        chipSpeed.text = speedLabel(speed)
        chipSpeed.isSelected = speed != 1f

        val captions = activeTextLabel()
        chipCaptions.text = captions ?: getString(R.string.captions)
        chipCaptions.isSelected = captions != null

        // Options with an unknown height, such as a direct stream's single "Original" option, show
        // the "Auto" label.
        val quality = currentOption?.takeIf { it.height > 0 }?.label
            ?: getString(R.string.quality_auto)
        chipQuality.text = quality

        val audioTracks = playable?.audioTracks.orEmpty()
        // The audio chip appears only when there is something to choose from.
        chipAudio.isVisible = audioTracks.size > 1
        val activeAudio = selectedAudio ?: audioTracks.firstOrNull()
        // Text from " (" onward is dropped to keep the chip short; for example a label "English
        // (original)" shows as "English".
        chipAudio.text = activeAudio?.label?.substringBefore(" (") ?: getString(R.string.audio_language)
    }

    /** Updates the sleep-timer chip to show the remaining minutes or the armed mode. */
    private fun updateSleepChip() {
        val endsAt = SleepTimer.endsAt.value
        when {
            endsAt != null -> {
                // Rounds the remaining time up to whole minutes: 90,000 ms gives (90,000 + 59,999)
                // / 60,000 = 2. The minimum of 1 keeps the chip from reading 0 while a deadline is
                // still set.
                val minutes = ((endsAt - System.currentTimeMillis() + 59_999) / 60_000)
                    .coerceAtLeast(1)
                chipSleep.text = getString(R.string.sleep_in_minutes, minutes)
                chipSleep.isSelected = true
            }
            // The end-of-video option is held only in this activity's sleepAtEnd flag, not in
            // SleepTimer.
            sleepAtEnd -> {
                chipSleep.text = getString(R.string.sleep_end_of_video)
                chipSleep.isSelected = true
            }
            else -> {
                chipSleep.text = getString(R.string.sleep_timer)
                chipSleep.isSelected = false
            }
        }
    }

    private fun startSleepLabel() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The label is recomputed on each endsAt emission while the activity is started.
                SleepTimer.endsAt.collect { updateSleepChip() }
            }
        }
    }

    private fun speedLabel(speed: Float): String = if (speed == 1f) {
        getString(R.string.speed_normal)
    } else {
        // Formats to two decimals and trims trailing zeros and the decimal point or comma: 1.25
        // gives "1.25x", 1.5 gives "1.50" then "1.5x", and 2.0 gives "2.00" then "2.", then "2x".
        String.format("%.2f", speed).trimEnd('0').trimEnd('.', ',') + "x"
    }

    private fun showSettingsSheet() {
        val media = playable
        // Each row closes this sheet before opening its dedicated picker, so only one sheet is
        // shown at a time.
        Sheets.show(this, getString(R.string.player_settings)) { rows, dialog ->
            val quality = currentOption?.takeIf { it.height > 0 }?.label
                ?: getString(R.string.quality_auto)
            Sheets.addRow(rows, R.drawable.ic_settings, getString(R.string.quality), quality) {
                dialog.dismiss()
                showQualitySheet()
            }
            // Unlike updateChips, this falls back to 1x rather than the saved speed when no
            // controller is connected.
            val speed = controller?.playbackParameters?.speed ?: 1f
            Sheets.addRow(rows, R.drawable.ic_speed, getString(R.string.playback_speed),
                speedLabel(speed)) {
                dialog.dismiss()
                showSpeedSheet()
            }
            // The audio row appears only when there is more than one track, matching the audio
            // chip.
            if (media != null && media.audioTracks.size > 1) {
                val audio = selectedAudio ?: media.audioTracks.first()
                Sheets.addRow(rows, R.drawable.ic_audio, getString(R.string.audio_language),
                    audio.label) {
                    dialog.dismiss()
                    showAudioSheet()
                }
            }
            val captions = activeTextLabel() ?: getString(R.string.captions_off)
            Sheets.addRow(rows, R.drawable.ic_captions, getString(R.string.captions), captions) {
                dialog.dismiss()
                showCaptionsSheet()
            }
            Sheets.addRow(rows, R.drawable.ic_timer, getString(R.string.sleep_timer)) {
                dialog.dismiss()
                showSleepSheet()
            }
            Sheets.addRow(rows, R.drawable.ic_fit_screen, getString(R.string.video_fit),
                getString(RESIZE_MODES[resizeIndex].title)) {
                dialog.dismiss()
                showResizeSheet()
            }
            // Before media resolves, the first row (quality) is dimmed; it stays clickable, and
            // showQualitySheet then shows a toast.
            if (media == null) rows.getChildAt(0)?.alpha = 0.5f
        }
    }

    private fun showQualitySheet() {
        val media = playable
        // With no media or a single quality there is nothing to choose, so a toast is shown
        // instead of a picker.
        if (media == null || media.qualities.size <= 1) {
            Toast.makeText(this, R.string.quality_single, Toast.LENGTH_SHORT).show()
            return
        }
        // The current option is marked by equality with currentOption.
        val options = media.qualities.map { SheetOption(it.label, it == currentOption) }
        Sheets.pick(this, getString(R.string.quality), options) { index ->
            val resumeAt = controller?.currentPosition ?: 0L
            selectQuality(media.qualities[index], resumeAt)
        }
    }

    private fun showAudioSheet() {
        val media = playable
        val tracks = media?.audioTracks.orEmpty()
        // As with quality, a missing media or a single audio track produces a toast instead of a
        // picker.
        if (media == null || tracks.size <= 1) {
            Toast.makeText(this, R.string.audio_single, Toast.LENGTH_SHORT).show()
            return
        }
        val current = selectedAudio ?: tracks.first()
        val options = tracks.map { SheetOption(it.label, it.url == current.url) }
        Sheets.pick(this, getString(R.string.audio_language), options) { index ->
            val chosen = tracks[index]
            // Choosing the track that is already active does nothing, which avoids a needless
            // reload.
            if (chosen.url == current.url) return@pick
            selectedAudio = chosen
            val resumeAt = controller?.currentPosition ?: 0L
            // Rebuild the active adaptive stream around the new audio track.
            val option = currentOption?.takeIf { it.audioUrl != null }
                ?: media.qualities.filter { it.audioUrl != null }
                    .minByOrNull { kotlin.math.abs(it.height - (currentOption?.height ?: 0)) }
            if (option != null) selectQuality(option, resumeAt)
        }
    }

    private fun showSpeedSheet() {
        // The current entry is found by exact float equality, so a speed that is not in SPEEDS
        // marks no row.
        val current = controller?.playbackParameters?.speed ?: settings.playbackSpeed
        val options = PlayerActivity.SPEEDS.map { SheetOption(speedLabel(it), it == current) }
        Sheets.pick(this, getString(R.string.playback_speed), options) { index ->
            val speed = PlayerActivity.SPEEDS[index]
            // The chosen speed is persisted, so maybeStart applies it to later videos, and it is
            // also applied to the current one right away.
            settings.playbackSpeed = speed
            controller?.setPlaybackSpeed(speed)
            updateChips()
        }
    }

    /** All selectable text-track groups currently offered by ExoPlayer. */
    private fun textGroups(): List<Tracks.Group> {
        val tracks = controller?.currentTracks ?: return emptyList()
        // Only supported text groups are listed, so the sheet never offers a track the player
        // cannot render.
        return tracks.groups.filter { it.type == C.TRACK_TYPE_TEXT && it.isSupported }
    }

    /** Label of the subtitle track currently shown, or null when captions are off. */
    private fun activeTextLabel(): String? {
        val mc = controller ?: return null
        // Captions count as off when the text type is disabled, even if a group is still marked
        // selected.
        if (mc.trackSelectionParameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT)) return null
        val group = textGroups().firstOrNull { it.isSelected } ?: return null
        return trackLabel(group)
    }

    private fun trackLabel(group: Tracks.Group): String {
        // Only the first track of the group is used, matching the override in showCaptionsSheet,
        // which also selects track 0.
        val format = group.getTrackFormat(0)
        // Falls back from the format label to the language's display name in the device locale,
        // and then to the generic "Captions" string.
        return format.label?.takeIf { it.isNotBlank() }
            ?: format.language?.let { Locale.forLanguageTag(it).displayLanguage }
                ?.takeIf { it.isNotBlank() }
            ?: getString(R.string.captions)
    }

    private fun showCaptionsSheet() {
        val mc = controller ?: return
        // An empty list means the current media has no text tracks, so a toast is shown instead of
        // a picker.
        val groups = textGroups()
        if (groups.isEmpty()) {
            Toast.makeText(this, R.string.captions_none, Toast.LENGTH_SHORT).show()
            return
        }
        // "Off" is marked when text is disabled or no group is selected.
        val offSelected = mc.trackSelectionParameters.disabledTrackTypes
            .contains(C.TRACK_TYPE_TEXT) || groups.none { it.isSelected }
        // Row 0 is always "Off", so the text groups are shifted by one.
        val options = listOf(SheetOption(getString(R.string.captions_off), offSelected)) +
            groups.map { SheetOption(trackLabel(it), !offSelected && it.isSelected) }
        Sheets.pick(this, getString(R.string.captions), options) { index ->
            val parameters = mc.trackSelectionParameters.buildUpon()
            // "Off" disables the text track type and leaves any earlier override in place.
            if (index == 0) {
                parameters.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
            } else {
                // Re-enables text and overrides selection to the chosen group's first track;
                // setOverrideForType replaces any earlier text override.
                parameters.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                    .setOverrideForType(
                        TrackSelectionOverride(groups[index - 1].mediaTrackGroup, 0),
                    )
            }
            // Assigning the rebuilt parameters is what applies the change to the player.
            mc.trackSelectionParameters = parameters.build()
            updateChips()
        }
    }

    /** True while the "end of video" sleep option is armed. */
    private var sleepAtEnd = false

    private fun showSleepSheet() {
        // The sheet treats the timer as armed when either a minute timer is running or the
        // end-of-video option is set.
        val armed = SleepTimer.endsAt.value != null || sleepAtEnd
        // The "Off" row exists only when a timer is armed, which shifts every index after it by
        // one.
        val labels = buildList {
            if (armed) add(getString(R.string.sleep_off))
            PlayerActivity.SLEEP_MINUTES.forEach { add(getString(R.string.sleep_minutes, it)) }
            add(getString(R.string.sleep_end_of_video))
        }
        Sheets.pick(
            this,
            getString(R.string.sleep_timer),
            labels.map { SheetOption(it, selected = false) },
        ) { index ->
            SleepTimer.cancel()
            sleepAtEnd = false
            // With "Off" shown, index 2 gives choice 1, which is 15 minutes. Without it, index 5
            // gives choice 5, which equals the list size, so the pick is end-of-video.
            val choice = index - if (armed) 1 else 0
            when {
                armed && index == 0 -> Unit // "Off"
                choice < PlayerActivity.SLEEP_MINUTES.size -> SleepTimer.start(PlayerActivity.SLEEP_MINUTES[choice])
                else -> sleepAtEnd = true
            }
            updateSleepChip()
        }
    }

    private fun showResizeSheet() {
        // Each row shows the mode's title with its subtitle, and the current index is marked.
        val options = PlayerActivity.RESIZE_MODES.mapIndexed { index, mode ->
            SheetOption(getString(mode.title), selected = index == resizeIndex,
                subtitle = getString(mode.subtitle))
        }
        Sheets.pick(this, getString(R.string.video_fit), options) { index ->
            applyResizeMode(index)
        }
    }

    /**
     * The new mode is persisted, so the next video opens with it too.
     */
    private fun applyResizeMode(index: Int) {
        resizeIndex = index
        settings.videoFit = index
        binding.playerView.resizeMode = PlayerActivity.RESIZE_MODES[index].mode
        // Any pinch zoom is reset, and the HUD briefly shows the new mode's name.
        gestures.resetZoom()
        gestures.flash(R.drawable.ic_fit_screen, getString(PlayerActivity.RESIZE_MODES[index].title))
    }

    // endregion

    // region subscribe · queue · share · autoplay

    /** The video we were asked to play, for the playlist/queue store. */
    private fun currentVideoItem(): VideoItem = VideoItem(
        videoId = videoId,
        title = mediaTitle,
        channelTitle = mediaChannel,
        publishedAt = "",
        durationSeconds = 0,
        thumbnailUrl = thumbnailUrl.ifBlank { null },
    )

    /**
     * setupChips creates this chip after begin() has not yet run, so the check covers early calls
     * from showVideoInfo.
     */
    private fun updateSubscribeChip() {
        if (!::chipSubscribe.isInitialized) return
        val uploaderUrl = playable?.uploaderUrl.orEmpty()
        // The chip shows only for YouTube channels with a known URL, and never in Kids Mode.
        if (uploaderUrl.isBlank() || directUrl != null || KidsMode.isOn) {
            chipSubscribe.visibility = View.GONE
            return
        }
        // The chip reflects the store on each refresh; toggleSubscribe calls this again after
        // changing it.
        val subscribed = ServiceLocator.subscriptionStore.isSubscribed(uploaderUrl)
        chipSubscribe.visibility = View.VISIBLE
        chipSubscribe.isSelected = subscribed
        chipSubscribe.text = getString(if (subscribed) R.string.subscribed else R.string.subscribe)
    }

    /**
     * Only reachable through the chip, which is visible only when the uploader URL is non-blank.
     */
    private fun toggleSubscribe() {
        val media = playable ?: return
        val store = ServiceLocator.subscriptionStore
        if (store.isSubscribed(media.uploaderUrl)) {
            store.remove(media.uploaderUrl)
        } else {
            // The uploader's name falls back to the intent channel when it is blank.
            store.add(
                listOf(
                    Channel(
                        url = media.uploaderUrl,
                        name = media.uploader.ifBlank { mediaChannel },
                        avatarUrl = media.uploaderAvatarUrl,
                    ),
                ),
            )
            // A toast is shown on subscribing only; unsubscribing just changes the chip.
            Toast.makeText(
                this,
                getString(R.string.subs_subscribed_toast, media.uploader.ifBlank { mediaChannel }),
                Toast.LENGTH_SHORT,
            ).show()
        }
        updateSubscribeChip()
    }

    private fun addToQueue() {
        // Direct streams have no YouTube id to queue.
        if (directUrl != null) {
            Toast.makeText(this, R.string.queue_youtube_only, Toast.LENGTH_SHORT).show()
            return
        }
        // The queued entry has a blank duration and zero views, because the player knows only the
        // intent fields.
        PlaylistStore(this).push(currentVideoItem())
        Toast.makeText(this, R.string.queued_toast, Toast.LENGTH_SHORT).show()
    }

    private fun shareVideo() {
        // Direct streams share their own URL; YouTube videos share a short youtu.be link built
        // from the id.
        val link = directUrl ?: "https://youtu.be/$videoId"
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, mediaTitle)
            .putExtra(Intent.EXTRA_TEXT, "$mediaTitle\n$link")
        startActivity(Intent.createChooser(intent, getString(R.string.share)))
    }

    // endregion

    // region up next

    private fun setupUpNext() {
        // Tapping a related video replaces the current one in this same activity; channel clicks
        // are disabled.
        upNextAdapter = VideoListAdapter(
            onClick = { item -> loadVideo(item) },
            onChannelClick = null,
        )
        binding.upNextList.layoutManager = LinearLayoutManager(this)
        binding.upNextList.adapter = upNextAdapter
    }

    /** Decides whether to autoplay when the current video finishes. */
    private fun onVideoEnded() {
        // Live streams never autoplay or touch resume entries.
        if (playable?.type == PlaybackType.LIVE) return
        // A finished video drops its resume entry so the next open starts from the beginning.
        resumeStore.remove(videoId)
        // The end-of-video sleep option takes precedence over autoplay and applies only once.
        if (sleepAtEnd) {
            // "Stop at end of video" - don't advance; clear the flag for next time.
            sleepAtEnd = false
            updateSleepChip()
            return
        }
        // With autoplay off, the video simply stops at its end.
        if (!settings.autoplayNext) return
        val next = nextCandidate() ?: return
        showUpNext(next)
    }

    /** The queued video first (treated as "what's next"), else the top related video. */
    private fun nextCandidate(): VideoItem? {
        // Queued items come first but are not removed here; both the current video and videos
        // already played this session are skipped.
        val queued = PlaylistStore(this).items().firstOrNull {
            it.videoId != videoId && it.videoId !in playedIds
        }
        if (queued != null) return queued
        // The top related video is used only when nothing in the queue is eligible.
        return playable?.related?.firstOrNull {
            it.videoId != videoId && it.videoId !in playedIds
        }
    }

    /**
     * The running countdown; hideUpNext cancels it, and playback resuming or entering PiP also
     * dismiss it.
     */
    private var upNextJob: Job? = null

    private fun showUpNext(next: VideoItem) {
        // Cancels any previous countdown so that two countdowns never race to load.
        hideUpNext()
        binding.upNextTitle.text = next.title
        binding.upNextOverlay.visibility = View.VISIBLE
        // On TV, focus moves to "Play now" so the remote can confirm it straight away.
        if (tv) binding.upNextNow.requestFocus()
        binding.upNextNow.setOnClickListener {
            hideUpNext()
            loadVideo(next)
        }
        upNextJob = lifecycleScope.launch {
            // With AUTOPLAY_SECONDS = 5 the label reads 5, 4, 3, 2, 1 at one-second steps, and the
            // next video loads after about five seconds unless the countdown is cancelled.
            for (remaining in AUTOPLAY_SECONDS downTo 1) {
                binding.upNextLabel.text = getString(R.string.up_next_in, remaining)
                delay(1000)
            }
            hideUpNext()
            loadVideo(next)
        }
    }

    private fun hideUpNext() {
        upNextJob?.cancel()
        upNextJob = null
        // The binding check lets this run even before setContentView, since it is also called from
        // onDestroy and from the player listener.
        if (::binding.isInitialized) binding.upNextOverlay.visibility = View.GONE
    }

    // endregion

    // region picture-in-picture

    private fun pipSupported(): Boolean =
        packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)

    private fun pipParams(): PictureInPictureParams {
        // The aspect ratio is fixed at 16:9, regardless of the video's real shape.
        val builder = PictureInPictureParams.Builder()
            .setAspectRatio(Rational(16, 9))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Shrink straight to PiP on the system gesture without an extra tap.
            builder.setAutoEnterEnabled(controller?.isPlaying == true)
        }
        return builder.build()
    }

    private fun updatePipParams() {
        // The parameters only need pushing on Android 12+, where they hold the auto-enter flag.
        if (!pipSupported() || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        // runCatching swallows any platform exception from setPictureInPictureParams.
        if (::binding.isInitialized) runCatching { setPictureInPictureParams(pipParams()) }
    }

    private fun enterPip() {
        if (!pipSupported()) return
        // The controls are hidden before entering PiP so that they do not appear in the small
        // window.
        binding.playerView.hideController()
        runCatching { enterPictureInPictureMode(pipParams()) }
    }

    /**
     * On Android 11 and below, leaving the app while playing enters PiP by hand.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Only Android 11 and below need the manual hand-off; 12+ auto-enters above.
        if (controller?.isPlaying == true && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            enterPip()
        }
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration,
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        inPip = isInPictureInPictureMode
        // Player controls are disabled inside PiP and come back on exit.
        binding.playerView.useController = !isInPictureInPictureMode
        // The player stays expanded after PiP ends if fullscreen is still on.
        setExpandedLayout(isInPictureInPictureMode || isFullscreen)
        // Entering PiP cancels any Up Next countdown.
        if (isInPictureInPictureMode) hideUpNext()
    }

    // endregion

    // region fullscreen

    private fun enterFullscreen() {
        // The guard makes a repeated call a no-op, so TV's startup call and the button cannot
        // stack state.
        if (isFullscreen) return
        isFullscreen = true
        setExpandedLayout(true)
        updateFullscreenControls()
        // Fullscreen forces landscape, allowing either landscape direction.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        setSystemBarsVisible(false)
    }

    private fun exitFullscreen() {
        if (!isFullscreen) return
        isFullscreen = false
        // The layout stays expanded if the activity is still in PiP.
        setExpandedLayout(inPip)
        updateFullscreenControls()
        // Unspecified hands orientation back to the system, undoing both the fullscreen lock and
        // any rotate-button choice.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setSystemBarsVisible(true)
    }

    /** Swaps the fullscreen glyph and shows the rotate button to match the current state. */
    private fun updateFullscreenControls() {
        // The icon and its content description always change together, keeping accessibility text
        // in step with the glyph.
        val fs = binding.playerView.findViewById<ImageButton>(R.id.btn_fullscreen)
        fs.setImageResource(
            if (isFullscreen) R.drawable.ic_fullscreen_exit else R.drawable.ic_fullscreen,
        )
        fs.contentDescription = getString(
            if (isFullscreen) R.string.cd_exit_fullscreen else R.string.cd_fullscreen,
        )
        // The rotate button only makes sense while fullscreen, and never on TV.
        binding.playerView.findViewById<View>(R.id.btn_rotate)
            .isVisible = isFullscreen && !tv
    }

    /** Grows the player to the full screen (or restores the 16:9 card) for PiP/fullscreen. */
    private fun setExpandedLayout(expand: Boolean) {
        // Collapsed, the container's height is derived from its width at 16:9 ("H,16:9").
        // Expanded, the ratio is removed and the bottom is pinned to the parent, so the player
        // fills the screen.
        val lp = binding.playerContainer.layoutParams as ConstraintLayout.LayoutParams
        if (expand) {
            lp.dimensionRatio = null
            lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        } else {
            lp.dimensionRatio = "H,16:9"
            lp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
        }
        binding.playerContainer.layoutParams = lp
        // The details and chips below the player are hidden while it is expanded.
        binding.contentScroll.isGone = expand
    }

    private fun setSystemBarsVisible(visible: Boolean) {
        // When the bars are hidden the decor stops fitting system windows, so content draws behind
        // where they were.
        WindowCompat.setDecorFitsSystemWindows(window, visible)
        val controller = WindowInsetsControllerCompat(window, binding.root)
        if (visible) {
            controller.show(WindowInsetsCompat.Type.systemBars())
        } else {
            controller.hide(WindowInsetsCompat.Type.systemBars())
            // In fullscreen a swipe shows the bars temporarily, and they hide again on their own.
            controller.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    // endregion

    /** Asks for notification permission on Android 13+ so playback can show its tray card. */
    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    /**
     * The launcher is registered in a field initializer, which the Activity Result API requires to
     * happen before STARTED. The permission is asked for only on Android 13+, and the result is
     * ignored.
     */
    private fun requestNotificationPermissionIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun isValidVideoId(id: String): Boolean =
        id.matches(Regex("^[A-Za-z0-9_-]{11}$"))

    private fun showError(restricted: Boolean = false) {
        // The restricted message is used only for resolutions that failed with RESTRICTED.
        binding.playerError.setText(
            if (restricted) R.string.kids_blocked else R.string.player_error,
        )
        binding.playerProgress.visibility = View.GONE
        binding.playerError.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        // Stops any countdown so it cannot call loadVideo on a destroyed activity.
        hideUpNext()
        // The reference is cleared only if it still points here; a newer player may already have
        // registered itself.
        if (current?.get() === this) current = null
        super.onDestroy()
    }

    companion object {
        /**
         * Number of seconds the Up Next overlay counts down before loading the next video.
         */
        private const val AUTOPLAY_SECONDS = 5
        /**
         * Interval of the periodic resume-position save while the activity is started.
         */
        private const val PROGRESS_SAVE_MS = 5_000L
        /**
         * Order of the speed picker; a speed is matched against these values exactly.
         */
        private val SPEEDS = listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f)
        /**
         * Minute options in the sleep sheet, shown after "Off" when a timer is armed.
         */
        private val SLEEP_MINUTES = listOf(10, 15, 30, 45, 60)
        /**
         * The index into this list is what gets persisted as settings.videoFit, so reordering it
         * changes what saved values mean.
         */
        private val RESIZE_MODES = listOf(
            ResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT, R.string.resize_fit, R.string.resize_fit_sub),
            ResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, R.string.resize_zoom, R.string.resize_zoom_sub),
            ResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL, R.string.resize_fill, R.string.resize_fill_sub),
        )

        /** The player currently on screen, kept weakly so launching another video can finish it. */
        private var current: WeakReference<PlayerActivity>? = null

        /**
         * These keys are both written by the launch helpers below and read in onCreate.
         */
        private const val EXTRA_VIDEO_ID = "extra_video_id"
        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_CHANNEL = "extra_channel"
        private const val EXTRA_THUMB = "extra_thumb"
        private const val EXTRA_DIRECT_URL = "extra_direct_url"
        private const val EXTRA_DIRECT_FORMAT = "extra_direct_format"
        private const val EXTRA_DIRECT_LIVE = "extra_direct_live"

        private fun closeExisting() {
            // The old player is finished before the new one starts; its onDestroy leaves `current`
            // alone if the new one has already registered.
            current?.get()?.takeUnless { it.isFinishing }?.finish()
        }

        fun start(context: Context, item: VideoItem) {
            // Launches from outside are recorded in history here; loadVideo does the same for
            // in-player changes.
            WatchHistoryStore(context).add(item)
            launchYouTube(context, item.videoId, item.title, item.channelTitle, item.thumbnailUrl)
        }

        /** Opens a YouTube video known only by id (e.g. a link shared from another app). */
        fun startYouTube(context: Context, videoId: String) {
            // With only an id, the title uses the generic YouTube source label and the channel
            // stays empty until resolution fills in the uploader.
            launchYouTube(context, videoId, context.getString(R.string.source_youtube), "", null)
        }

        /** Opens a YouTube video in the player. */
        private fun launchYouTube(
            context: Context,
            videoId: String,
            title: String,
            channel: String,
            thumb: String?,
        ) {
            // A null thumbnail is stored as an empty string, which buildMediaItem treats as "no
            // artwork".
            val intent = Intent(context, PlayerActivity::class.java)
                .putExtra(EXTRA_VIDEO_ID, videoId)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_CHANNEL, channel)
                .putExtra(EXTRA_THUMB, thumb.orEmpty())
            closeExisting()
            context.startActivity(intent)
        }

        /** Plays a direct/test stream, telling the service its format and whether it is live. */
        fun startDirect(context: Context, stream: TestStream) {
            // The synthetic id is "test-" plus the URL's hash, so the same URL always maps to the
            // same id for resume entries and the already-loaded check.
            val intent = Intent(context, PlayerActivity::class.java)
                .putExtra(EXTRA_VIDEO_ID, "test-${stream.url.hashCode()}")
                .putExtra(EXTRA_TITLE, stream.title)
                .putExtra(EXTRA_CHANNEL, stream.source)
                .putExtra(EXTRA_DIRECT_URL, stream.url)
                .putExtra(EXTRA_DIRECT_FORMAT, stream.format.name)
                .putExtra(EXTRA_DIRECT_LIVE, stream.isLive)
            closeExisting()
            context.startActivity(intent)
        }

        /** Opens the player for a stream already held in the shared service. */
        fun open(context: Context, item: MediaItem) {
            // Rebuilds the launch intent from the service's current item, using the metadata and
            // extras that buildMediaItem stored.
            val extras = item.requestMetadata.extras
            val intent = Intent(context, PlayerActivity::class.java)
                .putExtra(EXTRA_VIDEO_ID, item.mediaId)
                .putExtra(EXTRA_TITLE, item.mediaMetadata.title?.toString().orEmpty())
                .putExtra(EXTRA_CHANNEL, item.mediaMetadata.artist?.toString().orEmpty())
                .putExtra(EXTRA_THUMB, item.mediaMetadata.artworkUri?.toString().orEmpty())
            // The direct fields are restored only when the item was marked direct; otherwise the
            // media id is treated as a YouTube id.
            if (extras?.getBoolean("telnobex.direct", false) == true) {
                intent.putExtra(EXTRA_DIRECT_URL, item.requestMetadata.mediaUri?.toString())
                intent.putExtra(EXTRA_DIRECT_FORMAT, extras.getString("telnobex.directFormat"))
                intent.putExtra(EXTRA_DIRECT_LIVE, extras.getBoolean("telnobex.live"))
            }
            closeExisting()
            context.startActivity(intent)
        }
    }
}
