/*
 * Robolectric tests of two dialogs shown over a plain themed Activity. The test-streams list must
 * start PlayerActivity on the chosen stream. The play-URL field must refuse empty or invalid input
 * with an error and keep the dialog open. It must start PlayerActivity with a video id for a
 * YouTube link, or with a URL and format for a direct one.
 */
package com.telnobex.app.util

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.telnobex.app.R
import com.telnobex.app.TestApp
import com.telnobex.app.data.sample.StreamFormat
import com.telnobex.app.data.sample.TestStreams
import com.telnobex.app.ui.player.PlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DirectStreamDialogsTest {
    @Before
    fun setUp() = TestApp.reset()

    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
    /**
     * lazy builds the host once per test instance, on first use after setUp.
     */
    private val host: Activity by lazy {
        Robolectric.buildActivity(Activity::class.java).setup().get().apply { setTheme(R.style.Theme_TelnoBex) }
    }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun testStreamsDialogPlaysTheChosenStream() {
        TestApp.signIn()
        TestStreamsDialog.show(host)
        idle()
        val list = dialog().listView
        assertEquals(TestStreams.all.size, list.adapter.count)
        val index = TestStreams.all.indexOfFirst { it.format == StreamFormat.PROGRESSIVE }
        // The first progressive stream is picked; performItemClick needs a row view, which the
        // adapter builds for that index.
        list.performItemClick(list.adapter.getView(index, null, list), index, 0)
        val intent: Intent = shadowOf(host).nextStartedActivity
        // The captured intent starts a real PlayerActivity, so the assertions read what the player
        // actually loaded.
        Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        idle()
        val item = TestApp.player.currentMediaItem!!
        assertEquals(TestStreams.all[index].url, item.localConfiguration!!.uri.toString())
        assertEquals(TestStreams.all[index].title, item.mediaMetadata.title.toString())
        assertTrue(item.requestMetadata.extras!!.getBoolean("telnobex.direct"))
    }

    @Test
    fun playUrlDialogRejectsEmptyOrInvalidAndPlaysLinks() {
        fun submit(text: String): Intent? {
            PlayUrlDialog.show(host)
            idle()
            val d = dialog()
            val field = findField(d.window!!.decorView)
            // Masking with TYPE_MASK_CLASS drops variation flags, so only the text class is
            // compared.
            assertEquals(InputType.TYPE_CLASS_TEXT, field.inputType and InputType.TYPE_MASK_CLASS)
            assertFalse(field.isSingleLine)
            field.setText(text)
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            // A dialog still showing means the input was refused, and the field must then carry
            // the invalid-URL error.
            if (d.isShowing) assertEquals(host.getString(R.string.play_url_invalid), field.error.toString())
            return shadowOf(host).nextStartedActivity
        }
        // Each input, including a plain http link and a watch link with a too-short id, must start
        // nothing and leave the dialog open.
        listOf("", "   ", "not a url", "http://example.com/v.mp4", "https://www.youtube.com/watch?v=short").forEach {
            assertNull(it, submit(it))
            assertTrue(dialog().isShowing)
        }
        val youtube = submit("https://youtu.be/a8kqz6Z1UQN")!!
        assertEquals("a8kqz6Z1UQN", youtube.getStringExtra("extra_video_id"))
        assertNull(youtube.getStringExtra("extra_direct_url"))
        val direct = submit("https://cdn.example.com/live/master.mpd?x=1")!!
        assertEquals("https://cdn.example.com/live/master.mpd?x=1", direct.getStringExtra("extra_direct_url"))
        assertEquals("DASH", direct.getStringExtra("extra_direct_format"))
        assertNotNull(direct.component?.className?.takeIf { it == PlayerActivity::class.java.name })
    }

    /**
     * Depth-first search for the first EditText. Leaves throw "no field", which runCatching turns
     * into null. first() throws when no child yields a field, and the parent ignores that in turn;
     * only at the top does the failure escape.
     */
    private fun findField(view: android.view.View): EditText = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).asSequence()
            .mapNotNull { runCatching { findField(view.getChildAt(it)) }.getOrNull() }.first()
        else -> error("no field")
    }
}
