/*
 * Exercises the library screen end to end: watch history rows with resume bars, playback resuming
 * at the saved point, row menus that queue or remove videos, the queue tab, and clearing history
 * through a confirm dialog. Stores are seeded directly before the activity starts, and each step
 * checks both the list and the stores behind it.
 */
package com.telnobex.app.ui.library

import android.content.DialogInterface
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.media3.common.*
import androidx.recyclerview.widget.RecyclerView
import com.telnobex.app.*
import com.telnobex.app.data.local.*
import com.telnobex.app.ui.home.*
import com.telnobex.app.ui.home.Browse.app
import com.telnobex.app.ui.player.PlayerActivity
import com.telnobex.app.util.isShort
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun historyResumesMenusQueueAndRemoveAndClearEmptiesIt() {
        // Destructuring needs at least two long-form results; b is added first and a last, and the
        // test expects a in row 0.
        val (a, b) = Browse.videos("chess").filter { !it.isShort() }
        WatchHistoryStore(app).add(b)
        WatchHistoryStore(app).add(a)
        ResumeStore(app).save(a.videoId, 60_000, 600_000)
        val activity = Browse.start()
        val library = Browse.navigate(activity, R.id.library)
        val list = library.v<RecyclerView>(R.id.libraryList)
        fun view(id: Int) = library.v<View>(id)
        // Opens a row's more menu, fires the chosen item through the shadow popup's listener, then
        // idles so the list reflects the change.
        fun menu(position: Int, item: Int) {
            Browse.row(list, position).findViewById<View>(R.id.moreButton).performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
            Browse.idle()
        }
        assertEquals(2, list.adapter!!.itemCount)
        // Only a has a saved point, so only its row shows a resume bar.
        assertEquals(100, Browse.row(list, 0).findViewById<ProgressBar>(R.id.resumeBar).progress)
        assertFalse(Browse.row(list, 1).findViewById<View>(R.id.resumeBar).isVisible)

        Browse.row(list, 0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(a.videoId, intent.getStringExtra("extra_video_id"))
        val service = TestApp.playback!!.sessions.first().player
        var startedAt = -1L
        // Records the service player's position when a's item begins, so the check sees where
        // playback started rather than where it is later.
        service.addListener(object : Player.Listener {
            override fun onMediaItemTransition(item: MediaItem?, reason: Int) {
                if (item?.mediaId == a.videoId) startedAt = service.currentPosition
            }
        })
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        Browse.waitUntil("resumed") { startedAt >= 0 }
        assertEquals(60_000L, startedAt)
        player.pause().stop().destroy()

        // Item 1 on b's row puts b in the queue; item 2 on a's row removes a from history and
        // drops its resume point.
        menu(1, 1)
        menu(0, 2)
        assertEquals(listOf(b), WatchHistoryStore(app).items())
        assertNull(ResumeStore(app).get(a.videoId))
        assertEquals(1, list.adapter!!.itemCount)

        view(R.id.tabQueue).performClick()
        assertEquals(listOf(b), PlaylistStore(app).items())
        assertEquals(1, list.adapter!!.itemCount)
        menu(0, 1)
        assertTrue(PlaylistStore(app).items().isEmpty())
        assertTrue(view(R.id.emptyState).isVisible)

        view(R.id.tabHistory).performClick()
        // Clearing goes through the dialog's positive button; the list then shows its empty state
        // and hides the clear button.
        view(R.id.clearButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Browse.idle()
        assertTrue(WatchHistoryStore(app).items().isEmpty())
        assertTrue(view(R.id.emptyState).isVisible)
        assertFalse(view(R.id.clearButton).isVisible)
    }
}
