/*
 * Checks how the player recovers from load failures. A catalogue stream whose URL has expired is
 * resolved again at the height recorded in its extras. A direct stream is retried in place until
 * it is reported failed. The tests play MediaItems built here straight on TestApp.player and
 * advance the looper clock. Each item carries its extras in the request metadata.
 */
package com.telnobex.app.playback

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.telnobex.app.StubServer
import com.telnobex.app.TestApp
import com.telnobex.app.data.repository.SearchOutcome
import com.telnobex.app.data.repository.StreamOutcome
import com.telnobex.app.di.ServiceLocator
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class PlaybackRecoveryTest {
    @Before
    fun setUp() {
        TestApp.reset()
        // Robolectric's default network lacks INTERNET, which the recovery waits for.
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * Each step advances 500 ms of looper time and sleeps 30 ms, so wait(5) is ten steps and five
     * simulated seconds.
     */
    private fun wait(seconds: Int) = repeat(seconds * 2) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); Thread.sleep(30)
    }

    private fun item(id: String, url: String, extras: Bundle.() -> Unit) = MediaItem.Builder().setMediaId(id).setUri(url)
        .setRequestMetadata(MediaItem.RequestMetadata.Builder().setMediaUri(Uri.parse(url)).setExtras(Bundle().apply(extras)).build())
        .build()

    private fun play(item: MediaItem) = TestApp.player.run { setMediaItem(item); prepare(); play() }

    @Test
    fun expiredStreamIsResolvedAgainAtTheSameHeight() {
        val id = runBlocking { (ServiceLocator.videoRepository.search("garden", null) as SearchOutcome.Success).page.items.first().videoId }
        val media = runBlocking { (ServiceLocator.videoRepository.resolveStreams(id) as StreamOutcome.Success).media }
        // Keeps the stream's directory but swaps the file name, giving a URL that fails to load.
        val stale = media.qualities.first().videoUrl.substringBeforeLast('/') + "/expired.mp4"
        play(item(id, stale) { putInt(PlaybackKeys.HEIGHT, 480) })
        wait(5)
        val now = TestApp.player.currentMediaItem!!
        assertEquals(id, now.mediaId)
        // The replacement is the 480 rung of a fresh resolve, and the height and audio URL are
        // written back into the extras.
        assertEquals(media.qualities.single { it.height == 480 }.videoUrl, now.localConfiguration!!.uri.toString())
        assertEquals(480, now.requestMetadata.extras!!.getInt(PlaybackKeys.HEIGHT))
        assertEquals(media.audioTracks.first().url, now.requestMetadata.extras!!.getString(PlaybackKeys.AUDIO_URL))
    }

    @Test
    fun directStreamIsRetriedInPlaceThenReportedFailed() {
        val url = StubServer.baseUrl + "/media/none/720p.mp4" // 404
        var errors = 0
        TestApp.player.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) { errors++ }
        })
        // IS_DIRECT leaves nothing to resolve again, so recovery can only retry the same URL.
        play(item("test-1", url) { putBoolean(PlaybackKeys.IS_DIRECT, true) })
        wait(2)
        // Two seconds in, retrying is under way and health reads RECOVERING.
        assertEquals(PlaybackHealth.State.RECOVERING, PlaybackHealth.state.value)
        // Forty more simulated seconds let every retry run out, and the URL has not changed.
        wait(40)
        assertEquals(url, TestApp.player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertEquals(PlaybackHealth.State.FAILED, PlaybackHealth.state.value)
        assertEquals(6, errors) // the first failure and five in-place retries
    }
}
