/*
 * Robolectric tests of the in-app update flow: the check at startup, the update sheet, the
 * download through DownloadManager, checksum verification and the install hand-off. Tests use
 * either the default backend or an updateManager built against a local HttpServer that answers one
 * fixed JSON. completeDownload plays the system's part by writing the file that the newest request
 * names and marking it successful. Each server is set up before start(), because the check has
 * already run once the activity is started.
 */
package com.telnobex.app.update

import android.app.Dialog
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sun.net.httpserver.HttpServer
import com.telnobex.app.MainActivity
import com.telnobex.app.R
import com.telnobex.app.StubServer
import com.telnobex.app.TestApp
import com.telnobex.app.data.local.AppSettings
import com.telnobex.app.di.ServiceLocator
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.security.MessageDigest
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class UpdateTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val dm get() = shadowOf(app.getSystemService(DownloadManager::class.java))

    @Before
    fun setUp() = TestApp.reset()

    /**
     * Ten rounds of running the main looper with a 50 ms sleep between them give background work
     * time to post its results back to the main thread.
     */
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

    private fun start(): MainActivity {
        TestApp.signIn()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }

    private fun Dialog.view(id: Int): View = findViewById(id)!!
    private fun text(dialog: Dialog, id: Int) = (dialog.view(id) as TextView).text.toString()

    /** Builds the update manager against a test-only update endpoint answering [json]. */
    private fun updateServer(json: String): HttpServer {
        // Port 0 lets the system choose a free port, read back below from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api/telnobex/update") { ex ->
            val body = json.toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        TestApp.signIn()
        // authManager is read before the property is swapped, so if reading it creates it, it sees
        // the unchanged backend; only updateManager is read while the property points at this
        // server.
        ServiceLocator.authManager
        val standIn = System.getProperty("telnobex.backend")
        System.setProperty("telnobex.backend", "http://127.0.0.1:${server.address.port}")
        // finally restores the property even when building updateManager throws.
        try { ServiceLocator.updateManager } finally { System.setProperty("telnobex.backend", standIn) }
        return server
    }

    /** The host's part of the download: writes [bytes] where the request names and completes it. */
    private fun completeDownload(bytes: ByteArray? = null): Pair<Long, File> {
        // Takes the newest request as the one with id requestCount - 1, e.g. 0 after a single
        // enqueue.
        val id = dm.requestCount - 1L
        val request = shadowOf(dm.getRequest(id))
        val file = File(request.destination.path!!)
        file.parentFile!!.mkdirs()
        // Without given bytes the file is fetched from the request URI itself, so it holds what
        // the server serves.
        file.writeBytes(bytes ?: URL(request.uri.toString()).readBytes())
        request.status = DownloadManager.STATUS_SUCCESSFUL
        // Advancing the main looper's clock by a second runs work posted with a delay up to that
        // long, and idle() then drains what it posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        idle()
        return id to file
    }

    @Test
    fun startCheckOffersNewerReleaseThenDownloadIsVerifiedAndHandedToTheInstaller() {
        // The leanback feature is on, so this flow runs as the app would on a TV device.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        start()
        assertTrue(AppSettings(app).lastUpdateCheck > 0)
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        val apk = File("stubs/releases/TelnoBex-1.5.0.apk")
        assertEquals(app.getString(R.string.update_available), text(sheet, R.id.updateTitle))
        assertEquals("Version 1.5.0 · ${apk.length().toSizeText()}", text(sheet, R.id.updateVersion))
        assertTrue(text(sheet, R.id.updateNotes).startsWith("What's new in 1.5.0\n• Faster search results"))
        // Later is visible here; the mandatory release in the next test hides it.
        assertEquals(View.VISIBLE, sheet.view(R.id.updateLater).visibility)

        sheet.view(R.id.updatePrimary).performClick()
        val request = shadowOf(dm.getRequest(dm.requestCount - 1L))
        assertEquals("${StubServer.baseUrl}/api/telnobex/update/download/TelnoBex-1.5.0.apk", request.uri.toString())
        val (_, file) = completeDownload()
        val manager = ServiceLocator.updateManager
        assertTrue(manager.downloaded.value)
        // Hex-encodes the digest two digits per byte; %02x on a Byte gives its unsigned value, so
        // -1 becomes ff and 10 becomes 0a. Matching the manifest's sha256 means the file passed
        // verification.
        val sha = MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { "%02x".format(it) }
        assertEquals(manager.available.value!!.sha256, sha)
        assertEquals(app.getString(R.string.install_update), text(sheet, R.id.updatePrimary))

        // Without the install permission the settings page opens first; with it, the installer.
        sheet.view(R.id.updatePrimary).performClick()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        sheet.view(R.id.updatePrimary).performClick()
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.telnobex.app.fileprovider/downloads/TelnoBex-1.5.0.apk", install.data.toString())
        // The read grant lets the installer open the content URI served by the app's file
        // provider.
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun mandatoryUpdateCannotBeDismissedAndACorruptDownloadIsRefused() {
        // The sha256 is 64 hex digits that the download below will not match, and 2048 bytes must
        // show as 2.0 KB.
        val server = updateServer(
            """{"updateAvailable":true,"versionCode":30,"versionName":"2.0.0","mandatory":true,
               "downloadUrl":"/api/telnobex/update/download/TelnoBex-2.0.0.apk","sha256":"${"ab".repeat(32)}",
               "sizeBytes":2048,"whatsNew":[{"versionName":"2.0.0","notes":["Required fix."]}]}""",
        )
        try {
            start()
            val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
            assertEquals(app.getString(R.string.update_required), text(sheet, R.id.updateTitle))
            assertEquals("Version 2.0.0 · 2.0 KB", text(sheet, R.id.updateVersion))
            assertEquals(View.GONE, sheet.view(R.id.updateLater).visibility)
            assertEquals(View.VISIBLE, sheet.view(R.id.updateRequired).visibility)
            // Neither back nor a tap outside the sheet may close a mandatory prompt, and
            // promptVisible must stay true.
            sheet.onBackPressedDispatcher.onBackPressed()
            sheet.view(com.google.android.material.R.id.touch_outside).performClick()
            idle()
            assertTrue(sheet.isShowing)
            assertTrue(ServiceLocator.updateManager.promptVisible.value)

            sheet.view(R.id.updatePrimary).performClick()
            // Bytes that do not match the sha256 must be refused: nothing is marked downloaded,
            // the request is removed from DownloadManager, and the button offers the download
            // again.
            val (id, _) = completeDownload("not the release".toByteArray())
            assertFalse(ServiceLocator.updateManager.downloaded.value)
            assertNull(dm.getRequest(id))
            assertEquals("The downloaded file is corrupted. Please try again.", text(sheet, R.id.updateMessage))
            assertEquals(app.getString(R.string.update_now), text(sheet, R.id.updatePrimary))
            assertTrue(sheet.isShowing)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun manualCheckSaysUpToDateAndReportsANetworkFailure() {
        val server = updateServer("""{"updateAvailable":false,"versionCode":20}""")
        val activity = start()
        // The server says no update, so no prompt opens at start and the check is reached through
        // the account sheet instead.
        assertFalse(ServiceLocator.updateManager.promptVisible.value)
        activity.findViewById<View>(R.id.accountButton).performClick()
        idle()
        val sheet = ShadowDialog.getLatestDialog()
        val rows = sheet.view(R.id.sheetRows) as LinearLayout
        val update = (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { (it.findViewById<TextView>(R.id.rowTitle).text) == app.getString(R.string.check_updates) }
        update.performClick()
        idle()
        assertEquals("You're on the latest version.", update.findViewById<TextView>(R.id.rowSub).text.toString())
        // With the server stopped, the second check cannot connect and must show the network
        // message in the same row while the sheet stays open.
        server.stop(0)
        update.performClick()
        idle()
        assertEquals("Couldn't reach the server. Check your connection.", update.findViewById<TextView>(R.id.rowSub).text.toString())
        assertTrue(sheet.isShowing)
    }
}
