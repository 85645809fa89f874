package com.telnobex.app

import android.content.ComponentName
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.Player
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.telnobex.app.auth.AuthStore
import com.telnobex.app.playback.PlaybackService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import com.telnobex.app.auth.Session
import com.telnobex.app.di.ServiceLocator
import org.robolectric.RuntimeEnvironment

/**
 * Per-test app state. ServiceLocator's lazy services outlive one test's Application in the shared
 * Robolectric sandbox, so [reset] puts each back to unbuilt; the next use builds it on this test's
 * app, as on a fresh start.
 */
object TestApp {
    private val lazies: List<Pair<Any, Any>> by lazy {
        ServiceLocator::class.java.declaredFields.filter { it.name.endsWith("\$delegate") }.map { field ->
            field.isAccessible = true
            val lazy = field.get(null)
            val init = lazy.javaClass.getDeclaredField("initializer").apply { isAccessible = true }.get(lazy)
            lazy to checkNotNull(init) { "${field.name} was built before TestApp.reset()" }
        }
    }

    fun reset() {
        StubServer.start()
        val unset = Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null)
        lazies.forEach { (lazy, init) ->
            lazy.javaClass.getDeclaredField("initializer").apply { isAccessible = true }.set(lazy, init)
            lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, unset)
        }
        // The host's part of bindService: MediaControllers reach the app's real PlaybackService.
        val app = RuntimeEnvironment.getApplication()
        val name = ComponentName(app, PlaybackService::class.java)
        // Sessions are process-wide in media3, so the last test's service goes first.
        playback?.sessions?.forEach { it.release() }
        // A session no controller reached yet is not in sessions, so it is released through the field.
        playback?.let { session(it)?.release() }
        // AndroidViewModelFactory keeps a static instance bound to the first test's app.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        runCatching { service?.destroy() } // its receivers belonged to the last test's app
        service = Robolectric.buildService(PlaybackService::class.java).create()
        playback = service!!.get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            name, playback!!.onBind(Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(name)),
        )
    }

    private var service: ServiceController<PlaybackService>? = null

    private fun session(service: PlaybackService) = PlaybackService::class.java.getDeclaredField("mediaSession")
        .apply { isAccessible = true }.get(service) as MediaSession?

    /** The service's player, also before any controller has connected. */
    val player: Player get() = session(playback!!)!!.player

    /** The PlaybackService that this test's controllers are bound to. */
    var playback: PlaybackService? = null
        private set

    /** Stores a session as the app keeps one after a passed check (AuthStore), before the start. */
    fun signIn(checkedAgoMs: Long = 0L) {
        val store = AuthStore(RuntimeEnvironment.getApplication())
        store.save(Session(phone = "+15550100", name = "Test", token = "t"))
        val now = System.currentTimeMillis()
        store.lastHealthCheck = now - checkedAgoMs
        store.lastVerified = now - checkedAgoMs
        store.expiresAt = now + 30L * 24 * 60 * 60 * 1000
    }
}
