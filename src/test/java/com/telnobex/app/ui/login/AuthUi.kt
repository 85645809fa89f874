/*
 * Polling and dialog-reading helpers shared by the login tests; title and message return null when
 * the dialog lacks that view.
 */
package com.telnobex.app.ui.login

import android.app.Dialog
import android.os.Looper
import android.widget.TextView
import com.telnobex.app.R
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Idles the main looper until [done] holds, giving Dispatchers.IO work up to 30 s. */
fun idleUntil(done: () -> Boolean) {
    // 600 rounds with a 50 ms sleep bound the wait at about 30 s, and the sleep gives background
    // threads time between idles.
    repeat(600) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(50)
    }
    fail("condition not reached")
}

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

fun Dialog.title(): String? = findViewById<TextView>(R.id.alertTitle)?.text?.toString()

fun Dialog.message(): String? = findViewById<TextView>(android.R.id.message)?.text?.toString()
