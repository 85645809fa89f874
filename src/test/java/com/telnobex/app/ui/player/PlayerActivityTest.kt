/*
 * Plays videos from the piano search results in PlayerActivity and checks what the shared test
 * player ends up doing: the default stream, audio and subtitle setup with a resume start, choices
 * made from the action-row sheets, the sleep timer, picture-in-picture, up-next autoplay, and the
 * error for an unplayable item. launch signs in, builds the start intent from a plain host
 * activity and idles, so each test begins after the first item has been set up.
 */
package com.telnobex.app.ui.player

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import com.telnobex.app.R
import com.telnobex.app.TestApp
import com.telnobex.app.data.local.ResumeStore
import com.telnobex.app.data.model.VideoItem
import com.telnobex.app.data.repository.SearchOutcome
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.playback.SleepTimer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    @Before
    fun setUp() = TestApp.reset()

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each round idles the main looper and then sleeps 50 ms, letting work on other threads finish
     * between rounds.
     */
    private fun idle(n: Int = 10) = repeat(n) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
    private fun player() = TestApp.player
    /**
     * Reads a string from the current item's request metadata extras, where the separate audio URL
     * is carried.
     */
    private fun extra(key: String) = player().currentMediaItem?.requestMetadata?.extras?.getString(key)
    private fun videos(): List<VideoItem> =
        runBlocking { (ServiceLocator.videoRepository.search("piano", null) as SearchOutcome.Success).page.items }

    private fun launch(item: VideoItem): PlayerActivity {
        TestApp.signIn()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The intent comes from PlayerActivity.start, so it carries the same extras the activity
        // reads.
        PlayerActivity.start(host, item)
        val intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get().also { idle() }
    }

    /** Taps chip [chip] in the action row, then row [row] of the sheet it opens. */
    private fun pick(activity: PlayerActivity, chip: Int, row: Int) {
        activity.findViewById<LinearLayout>(R.id.actionRow).getChildAt(chip).performClick()
        // Two idle rounds give the sheet time to show before its rows are read from the latest
        // dialog.
        idle(2)
        val rows = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.sheetRows)
        rows.getChildAt(row).performClick()
        idle()
    }

    @Test
    fun resolvesAndPlaysDefaultQualityFromResumePosition() {
        // A video over 180 s is chosen so the 60 s resume point lies inside it.
        val video = videos().first { it.durationSeconds > 180 }
        ResumeStore(app).save(video.videoId, 60_000L, 600_000L)
        val starts = mutableListOf<Long>()
        // Collects the position at every item change; a single entry of 60 000 means the only
        // start was at the resume point.
        player().addListener(object : Player.Listener {
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                starts += player().currentPosition
            }
        })
        val activity = launch(video)
        val item = player().currentMediaItem!!
        assertEquals(video.videoId, item.mediaId)
        // Without a choice the stream is the 720p file, with an English audio track and two
        // subtitle configurations.
        assertTrue(item.localConfiguration!!.uri.toString().endsWith("/${video.videoId}/720p.mp4"))
        assertTrue(extra("telnobex.audioUrl")!!.endsWith("audio-en.wav"))
        assertEquals(2, item.localConfiguration!!.subtitleConfigurations.size)
        assertEquals(listOf(60_000L), starts)
        assertEquals(video.title, activity.findViewById<TextView>(R.id.videoTitle).text.toString())
        // It played to the end: the resume point is gone.
        assertEquals(Player.STATE_ENDED, player().playbackState)
        assertNull(ResumeStore(app).get(video.videoId))
    }

    @Test
    fun qualityAudioSpeedAndCaptionChoicesChangeWhatPlays() {
        val activity = launch(videos().first())
        pick(activity, chip = 4, row = 1) // quality: 480p
        assertTrue(player().currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("480p.mp4"))
        pick(activity, chip = 5, row = 1) // audio: the second track
        assertTrue(extra("telnobex.audioUrl")!!.endsWith("audio-es.wav"))
        // Changing the audio track keeps the 480p stream chosen before it.
        assertTrue(player().currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("480p.mp4"))
        pick(activity, chip = 2, row = 4) // speed: 1.5x
        assertEquals(1.5f, player().playbackParameters.speed)
        // Caption row 0 is off, so row 2 is the second language; the selected text track must
        // report fr.
        pick(activity, chip = 3, row = 2) // captions: the second language
        val text = player().currentTracks.groups.single { it.type == C.TRACK_TYPE_TEXT && it.isSelected }
        assertEquals("fr", text.getTrackFormat(0).language)
        pick(activity, chip = 3, row = 0) // captions off
        assertTrue(C.TRACK_TYPE_TEXT in player().trackSelectionParameters.disabledTrackTypes)
    }

    @Test
    fun sleepTimerPausesPlaybackWhenItRunsOut() {
        val activity = launch(videos().first())
        // Autoplay is turned off and the item rewound before the timer is set, so the later pause
        // is checked against this one video.
        activity.findViewById<LinearLayout>(R.id.actionRow).getChildAt(1).performClick() // autoplay off
        player().seekTo(0)
        idle()
        pick(activity, chip = 6, row = 0) // 10 minutes
        assertTrue(SleepTimer.endsAt.value != null)
        assertTrue(player().playWhenReady)
        // Ten minutes of looper time match the chosen row, after which playWhenReady is false and
        // endsAt is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        idle()
        assertFalse(player().playWhenReady)
        assertNull(SleepTimer.endsAt.value)
    }

    @Test
    fun pictureInPictureEntersWhereSupported() {
        // The device is given the picture-in-picture feature before launch, and the button is then
        // expected to show.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        val activity = launch(videos().first())
        val pip = activity.findViewById<View>(R.id.btn_pip)
        assertEquals(View.VISIBLE, pip.visibility)
        pip.performClick()
        assertTrue(activity.isInPictureInPictureMode)
    }

    @Test
    fun upNextAutoplaysTheNextVideoAtTheEnd() {
        val video = videos().first()
        val activity = launch(video)
        // Launch idles until the item ends, so the up-next overlay is already showing with the
        // next title.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.upNextOverlay).visibility)
        val next = activity.findViewById<TextView>(R.id.upNextTitle).text.toString()
        // Six seconds of looper time are enough for the overlay to hand over to the next video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        idle()
        assertNotEquals(video.videoId, player().currentMediaItem!!.mediaId)
        assertEquals(next, player().currentMediaItem!!.mediaMetadata.title.toString())
        assertEquals(next, activity.findViewById<TextView>(R.id.videoTitle).text.toString())
    }

    @Test
    fun unplayableVideoShowsItsError() {
        // An item built with an empty string, zero and null for its last fields; the screen must
        // show the player error and keep no media item.
        val activity = launch(VideoItem("AAAAAAAAAAA", "Gone", "Nobody", "", 0, null))
        val error = activity.findViewById<TextView>(R.id.playerError)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(app.getString(R.string.player_error), error.text.toString())
        assertNull(player().currentMediaItem)
    }
}
