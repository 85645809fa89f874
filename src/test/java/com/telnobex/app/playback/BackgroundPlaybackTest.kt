/*
 * Checks that playback outlives PlayerActivity. After the activity is destroyed, a catalogue video
 * keeps playing in the shared TestApp.player with a foreground notification. MainActivity's mini
 * player mirrors that session, toggles it, reopens it and stops it. playAndLeave signs in first
 * and builds PlayerActivity from the intent fired through a host activity. It then lets playback
 * start and drives the activity to destroyed.
 */
package com.telnobex.app.playback

import android.app.Activity
import android.app.Notification
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.media3.common.Player
import com.telnobex.app.MainActivity
import com.telnobex.app.R
import com.telnobex.app.TestApp
import com.telnobex.app.data.model.VideoItem
import com.telnobex.app.data.repository.SearchOutcome
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.ui.player.PlayerActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundPlaybackTest {
    @Before
    fun setUp() = TestApp.reset()

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each round drains the main looper and then sleeps 50 ms of real time, so work finishing on
     * other threads can post back before the next drain. The default is ten rounds.
     */
    private fun idle(n: Int = 10) = repeat(n) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

    /** Plays a catalogue video in PlayerActivity, then leaves the player. */
    private fun playAndLeave(): VideoItem {
        TestApp.signIn()
        val video = runBlocking { (ServiceLocator.videoRepository.search("chess", null) as SearchOutcome.Success).page.items.first() }
        // A bare Activity is enough as host, since only the intent PlayerActivity.start fires from
        // it is used.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PlayerActivity.start(host, video)
        val player = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        idle()
        // Pause, stop and destroy take the player through leaving, and the idle afterwards lets
        // the session react.
        player.pause().stop().destroy()
        idle()
        return video
    }

    @Test
    fun sessionKeepsPlayingWithItsNotificationAfterThePlayerLeaves() {
        val video = playAndLeave()
        assertEquals(video.videoId, TestApp.player.currentMediaItem!!.mediaId)
        assertTrue(TestApp.player.playWhenReady)
        // TestApp.playback must be non-null here, and its shadow's last foreground notification
        // carries the title and channel.
        val notification = shadowOf(TestApp.playback!!).lastForegroundNotification
        assertEquals(video.title, notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(video.channelTitle, notification.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun miniPlayerShowsTogglesOpensAndCloses() {
        val video = playAndLeave()
        TestApp.player.repeatMode = Player.REPEAT_MODE_ONE // keeps it playing
        TestApp.player.seekTo(0)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val mini = main.findViewById<View>(R.id.miniPlayer)
        assertEquals(View.VISIBLE, mini.visibility)
        assertEquals(video.title, main.findViewById<TextView>(R.id.miniTitle).text.toString())
        assertEquals(video.channelTitle, main.findViewById<TextView>(R.id.miniSubtitle).text.toString())
        assertTrue(TestApp.player.isPlaying)
        main.findViewById<View>(R.id.miniPlayPause).performClick()
        idle()
        assertFalse(TestApp.player.playWhenReady)
        // Advances the looper clock a second while paused, giving the mini player time to refresh
        // its progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(TestApp.player.currentPosition > 0)
        // The bar must show some progress but no more than 1000.
        assertTrue(main.findViewById<ProgressBar>(R.id.miniProgress).progress in 1..1000)
        main.findViewById<View>(R.id.miniPlayPause).performClick()
        idle()
        assertTrue(TestApp.player.playWhenReady)
        mini.performClick()
        // Tapping the mini player starts PlayerActivity with the playing video's ID in
        // extra_video_id.
        val open = shadowOf(main).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, open.component!!.className)
        assertEquals(video.videoId, open.getStringExtra("extra_video_id"))
        main.findViewById<View>(R.id.miniClose).performClick()
        idle()
        // Close empties the player's queue and hides the mini player.
        assertEquals(0, TestApp.player.mediaItemCount)
        assertEquals(View.GONE, mini.visibility)
    }
}
