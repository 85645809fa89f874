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
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)
inline fun <reified T : ViewModel> Fragment.vm(): T = ViewModelProvider(this)[T::class.java]

/** Shared steps of the browsing tests: start the signed-in main screen, wait, reach views. */
object Browse {
    val app get() = RuntimeEnvironment.getApplication()

    fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }

    fun waitUntil(what: String = "condition", check: () -> Boolean) {
        repeat(1500) { idle(); if (check()) return }
        fail("timed out waiting for $what")
    }

    fun start(): MainActivity {
        TestApp.signIn()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }

    private fun host(a: MainActivity) = a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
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
    fun <T> offline(block: () -> T): T {
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("telnobex.site", "http://127.0.0.1:$port")
        try { return block() } finally { System.setProperty("telnobex.site", StubServer.baseUrl) }
    }
}
