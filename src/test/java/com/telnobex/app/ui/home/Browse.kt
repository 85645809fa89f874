/*
 * Helpers shared by the browsing tests. Browse signs in, starts MainActivity and steps the main
 * looper until a condition holds. It also moves through the navigation host, lays out list rows
 * and points the video site at another server for a block. offline hands siteAt a port taken from
 * ServerSocket(0) and closed again, so nothing listens there. HeldSite stalls requests until
 * released and then relays them to StubServer.
 */
package com.telnobex.app.ui.home

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.*
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.telnobex.app.*
import com.telnobex.app.data.model.VideoItem
import com.telnobex.app.data.repository.SearchOutcome
import com.telnobex.app.di.ServiceLocator
import com.sun.net.httpserver.HttpServer
import java.net.*
import java.time.Duration
import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/**
 * Looks up a view in the fragment's view, and requireView throws if that view isn't created yet.
 */
fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)
/**
 * The ViewModel is scoped to this fragment, so repeated calls return the same instance.
 */
inline fun <reified T : ViewModel> Fragment.vm(): T = ViewModelProvider(this)[T::class.java]

/** Shared steps of the browsing tests: start the signed-in main screen, wait, reach views. */
object Browse {
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * Moves the looper clock 10 ms and sleeps 10 ms of real time, so work on other threads can
     * post back.
     */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }

    fun waitUntil(what: String = "condition", check: () -> Boolean) {
        // Allows up to 1500 steps, about 15 seconds of looper time and at least as long in real
        // time, before failing with the given name.
        repeat(1500) { idle(); if (check()) return }
        fail("timed out waiting for $what")
    }

    fun start(): MainActivity {
        TestApp.signIn()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }

    private fun host(a: MainActivity) = a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    /**
     * The primary navigation fragment is the destination on screen, and !! throws if none is set.
     */
    fun current(a: MainActivity): Fragment = host(a).childFragmentManager.primaryNavigationFragment!!

    fun navigate(a: MainActivity, dest: Int, args: android.os.Bundle? = null): Fragment {
        host(a).navController.navigate(dest, args)
        idle()
        return current(a)
    }

    fun back(a: MainActivity): Fragment {
        a.onBackPressedDispatcher.onBackPressed()
        idle()
        return current(a)
    }

    /**
     * Scrolls, then measures and lays out at 1080 by 1920 so the holder for position exists; !!
     * throws if it still has none.
     */
    fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun videos(query: String): List<VideoItem> = runBlocking {
        (ServiceLocator.videoRepository.search(query, null) as SearchOutcome.Success).page.items
    }

    /** Runs [block] with the video site at a closed port. */
    fun <T> offline(block: () -> T): T = siteAt(ServerSocket(0).use { it.localPort }, block)

    /** Runs [block] with the server in [property] (the video site unless told) at [port], then the stand-in again. */
    fun <T> siteAt(port: Int, block: () -> T, property: String = "telnobex.site"): T {
        System.setProperty(property, "http://127.0.0.1:$port")
        // The property is set back to StubServer.baseUrl, not to its previous value, even if block
        // throws.
        try { return block() } finally { System.setProperty(property, StubServer.baseUrl) }
    }
}

/** A server (the video site unless told) that holds each request until [open], then has the stand-in answer it. */
class HeldSite(private val property: String = "telnobex.site") : AutoCloseable {
    /**
     * Every handler waits on this single count until open releases it.
     */
    private val gate = CountDownLatch(1)
    private val arrived = AtomicInteger()
    val answered = AtomicInteger()
    private val pool = Executors.newCachedThreadPool()
    /**
     * Port 0 takes a free port, and handlers run on the cached pool so several requests can wait
     * at once.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        executor = pool
        createContext("/") { ex ->
            arrived.incrementAndGet()
            gate.await()
            val forward = URL(StubServer.baseUrl + ex.requestURI).openConnection() as HttpURLConnection
            forward.requestMethod = ex.requestMethod
            if (ex.requestMethod == "POST") {
                forward.doOutput = true
                forward.outputStream.use { ex.requestBody.copyTo(it) }
            }
            val code = forward.responseCode
            // errorStream is set for error statuses, so both status and body are relayed as
            // received; response headers are not copied.
            val body = (forward.errorStream ?: forward.inputStream).readBytes()
            ex.sendResponseHeaders(code, body.size.toLong())
            ex.responseBody.use { it.write(body) }
            answered.incrementAndGet()
        }
        start()
    }

    /** Runs [start] with the server here until its first request has arrived. */
    fun hold(start: () -> Unit) = Browse.siteAt(server.address.port, {
        // Returns once the first request has arrived, with that request still blocked, and siteAt
        // then restores the property.
        start(); Browse.waitUntil("held request") { arrived.get() > 0 }
    }, property)

    fun open() = gate.countDown()
    /**
     * Opening the gate first lets blocked handlers finish before the server stops.
     */
    override fun close() { open(); server.stop(0); pool.shutdown() }
}
