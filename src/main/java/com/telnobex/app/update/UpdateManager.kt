/*
 * Runs an in-app update flow and exposes each stage as a read-only StateFlow for the UI to
 * collect. A check asks the UpdateClient for release info and, if a release is offered, stores it
 * and raises the prompt. startUpdate then enqueues that release with the system DownloadManager,
 * polls its progress and verifies the SHA-256 before marking it downloaded. openDownloads finishes
 * the flow: on TV it hands the verified file to the package installer, and elsewhere it opens the
 * Downloads screen. Both launches use one scope on the main dispatcher, so flow writes and the
 * guards on checking and progress happen there.
 */
package com.telnobex.app.update

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import androidx.core.content.FileProvider
import com.telnobex.app.BuildConfig
import com.telnobex.app.data.local.AppSettings
import com.telnobex.app.util.isTv
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Owns the full update lifecycle behind the banner: check → prompt → download (with
 * progress) → integrity check → install handoff.
 */
class UpdateManager(
    appContext: Context,
    private val client: UpdateClient
) {
    /**
     * Every startActivity call below adds FLAG_ACTIVITY_NEW_TASK, which starting from a
     * non-Activity context requires.
     */
    private val appContext = appContext
    /**
     * Holds lastUpdateCheck, which autoCheck reads and which is written only on an Available or
     * UpToDate answer.
     */
    private val settings = AppSettings(appContext)
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later checks and
     * downloads can still launch; Main.immediate runs a launch from the main thread at once, up to
     * its first suspension.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** The version string printed in the banner. */
    val currentVersion: String = "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"

    private val _checking = MutableStateFlow(false)
    val checking: StateFlow<Boolean> = _checking.asStateFlow()

    /**
     * Null after an UpToDate answer; a Failed answer leaves it unchanged; startUpdate and
     * showPrompt do nothing while it is null.
     */
    private val _available = MutableStateFlow<UpdateInfo?>(null)
    val available: StateFlow<UpdateInfo?> = _available.asStateFlow()

    private val _promptVisible = MutableStateFlow(false)
    val promptVisible: StateFlow<Boolean> = _promptVisible.asStateFlow()

    /** Download progress while the APK is being fetched; null otherwise. */
    private val _progress = MutableStateFlow<Float?>(null)
    val progress: StateFlow<Float?> = _progress.asStateFlow()

    /** One-line status for the dialog ("You're on the latest"), or null. */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    /** Set once a verified APK is on disk and ready to hand to the installer. */
    private val _downloaded = MutableStateFlow(false)
    val downloaded: StateFlow<Boolean> = _downloaded.asStateFlow()

    /**
     * Written only after the checksum matched; installDownloaded also requires the file to still
     * exist.
     */
    private var downloadedFile: File? = null

    /**
     * Runs at most once per [AUTO_CHECK_INTERVAL_MS].
     * The timestamp only advances on a real answer, so a failed check is retried on the next call.
     */
    fun autoCheck() {
        // A check answered at time T blocks automatic checks until T plus 172,800,000 ms.
        if (System.currentTimeMillis() - settings.lastUpdateCheck < AUTO_CHECK_INTERVAL_MS) return
        check(userInitiated = false)
    }

    /** The "Check for updates" button: always answers, even with "up to date" or an error. */
    fun manualCheck() = check(userInitiated = true)

    private fun check(userInitiated: Boolean) {
        // Drops overlapping checks; when called on the main thread, the immediate launch below
        // sets checking before check() returns, so a second tap sees it.
        if (_checking.value) return
        scope.launch {
            _checking.value = true
            // Clears an older status so it isn't shown next to the new answer.
            _message.value = null
            when (val result = client.check(BuildConfig.VERSION_CODE)) {
                is UpdateCheck.Available -> {
                    settings.lastUpdateCheck = System.currentTimeMillis()
                    _available.value = result.info
                    // A new release makes any earlier verified file stale, so downloaded is reset
                    // and the prompt opens even after an automatic check.
                    _downloaded.value = false
                    _promptVisible.value = true
                }
                UpdateCheck.UpToDate -> {
                    settings.lastUpdateCheck = System.currentTimeMillis()
                    _available.value = null
                    // Automatic checks stay silent on UpToDate and Failed; only a manual check
                    // writes a message.
                    if (userInitiated) _message.value = "You're on the latest version."
                }
                is UpdateCheck.Failed -> {
                    if (userInitiated) _message.value = result.message
                }
            }
            _checking.value = false
        }
    }

    /** Opens the dialog again for an update the user earlier dismissed. */
    fun showPrompt() {
        // With no known update this sets the flag to false rather than leaving it as it was.
        _promptVisible.value = _available.value != null
    }

    fun dismissPrompt() {
        // The dialog can't be dismissed while a download is running.
        if (_progress.value != null) return
        _promptVisible.value = false
    }

    fun clearMessage() { _message.value = null }

    /** Downloads the APK through DownloadManager and verifies its checksum. */
    fun startUpdate() {
        val info = _available.value ?: return
        // A non-null progress means a download is running, so a second call enqueues no duplicate.
        if (_progress.value != null) return

        val dm = appContext.getSystemService(DownloadManager::class.java)
        // getSystemService can return null; the user then gets a message instead of a download.
        if (dm == null) {
            _message.value = "Downloads aren't available on this device."
            return
        }
        // Remove APKs left over from earlier downloads.
        appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?.listFiles { f -> f.name.endsWith(".apk") }
            ?.forEach { it.delete() }

        // The file goes to this app's external Downloads folder under a per-version name, for
        // example TelnoBex-2.0.apk for versionName 2.0, after the .apk cleanup just above.
        val request = DownloadManager.Request(Uri.parse(info.downloadUrl))
            .setTitle("TelnoBex ${info.versionName}")
            .setDescription("Tap to install the update")
            .setMimeType(APK_MIME)
            .setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
            )
            .setDestinationInExternalFilesDir(
                appContext,
                Environment.DIRECTORY_DOWNLOADS,
                "TelnoBex-${info.versionName}.apk"
            )
        // If enqueue throws, the failure becomes a message and no polling coroutine starts.
        val downloadId = try {
            dm.enqueue(request)
        } catch (e: Exception) {
            _message.value = "The update couldn't be downloaded. Please try again later."
            return
        }

        scope.launch {
            try {
                _message.value = null
                _downloaded.value = false
                // Setting 0 before the first poll locks dismissPrompt and repeated startUpdate
                // calls at once.
                _progress.value = 0f
                val file = awaitDownload(dm, downloadId, info.sizeBytes)
                // Hashing reads the whole file, so it runs on the IO dispatcher.
                val verified = withContext(Dispatchers.IO) {
                    UpdateClient.matchesSha256(file, info.sha256)
                }
                if (!verified) {
                    // Removes the entry for the rejected file; this return still passes through
                    // finally, which clears progress.
                    dm.remove(downloadId)
                    _message.value = "The downloaded file is corrupted. Please try again."
                    return@launch
                }
                _downloaded.value = true
                downloadedFile = file
                _message.value = if (appContext.isTv()) {
                    // On TV, openDownloads hands the file to the installer directly.
                    "Downloaded. Choose Install to update TelnoBex."
                } else {
                    "Downloaded. Tap the “TelnoBex ${info.versionName}” notification, " +
                        "or Open Downloads, to install."
                }
            } catch (e: Exception) {
                // Exceptions from awaitDownload, including its error() texts, end here and their
                // message becomes the status; remove is wrapped so its own failure can't replace
                // that message.
                runCatching { dm.remove(downloadId) }
                _message.value = e.message ?: "The update couldn't be downloaded."
            } finally {
                // Clearing progress in every outcome unlocks dismissPrompt and startUpdate again.
                _progress.value = null
            }
        }
    }

    /** Polls the DownloadManager entry until it succeeded (returning the file) or failed (throwing). */
    private suspend fun awaitDownload(
        dm: DownloadManager,
        id: Long,
        expectedSize: Long
    ): File {
        while (true) {
            // A null or empty cursor means the entry no longer exists and is reported as a
            // cancellation.
            val cursor = dm.query(DownloadManager.Query().setFilterById(id))
                ?: error("The download was cancelled.")
            // use closes the cursor on each poll, even when error() throws; the block yields the
            // local path on success and null to keep polling.
            val file = cursor.use { cursor ->
                if (!cursor.moveToFirst()) error("The download was cancelled.")
                val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                val downloaded = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                val total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    .takeIf { it > 0 } ?: expectedSize
                when (status) {
                    DownloadManager.STATUS_SUCCESSFUL -> return@use cursor.getString(
                        cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)
                    ).let { Uri.parse(it).path ?: error("Download location unknown.") }
                    DownloadManager.STATUS_FAILED -> error(
                        "The download failed. Check your connection and try again."
                    )
                    else -> {
                        // For example 3,000,000 of 12,000,000 bytes gives 0.25; coerceIn caps the
                        // value at 1 if the count passes the total.
                        if (total > 0) _progress.value = (downloaded.toFloat() / total).coerceIn(0f, 1f)
                    }
                }
                null
            }
            if (file != null) return File(file)
            // delay suspends between the 500 ms polls without blocking the main thread.
            delay(500)
        }
    }

    /**
     * Opens the system Downloads screen. On TV it first tries to hand the downloaded APK
     * straight to the package installer.
     */
    fun openDownloads() {
        // A true result means the installer or the permission screen opened, so Downloads is
        // skipped; false falls through to it.
        if (appContext.isTv() && installDownloaded()) return
        val intent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // If no activity handles the Downloads intent, startActivity throws and the failure
        // becomes a message pointing the user to their Downloads app.
        runCatching { appContext.startActivity(intent) }
            .onFailure {
                _message.value =
                    "Open your Downloads app and tap the TelnoBex update to install it."
            }
    }

    /**
     * Hands the downloaded APK to the system package installer via our FileProvider. If
     * this app isn't yet allowed to "install unknown apps", deep-links to that settings
     * page first. Returns false when there's nothing downloaded or the activity can't be started.
     */
    private fun installDownloaded(): Boolean {
        val file = downloadedFile?.takeIf { it.exists() } ?: return false
        // Without permission to request installs, the user is sent to this app's unknown-sources
        // settings page; returning true keeps openDownloads from also opening Downloads, and a
        // later openDownloads call tries the install again.
        if (!appContext.packageManager.canRequestPackageInstalls()) {
            _message.value = "Allow TelnoBex to install apps, then choose Install again."
            val gate = Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:${appContext.packageName}")
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return runCatching { appContext.startActivity(gate) }.isSuccess
        }
        // The content URI uses the authority packageName + ".fileprovider";
        // FLAG_GRANT_READ_URI_PERMISSION below lets the installer read it.
        val uri = FileProvider.getUriForFile(
            appContext,
            "${appContext.packageName}.fileprovider",
            file
        )
        val install = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, APK_MIME)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return runCatching { appContext.startActivity(install) }.isSuccess
    }

    private companion object {
        const val APK_MIME = "application/vnd.android.package-archive"

        /** Auto-checks run at most this often. A manual check always runs. */
        const val AUTO_CHECK_INTERVAL_MS = 48L * 60L * 60L * 1000L
    }
}
