package com.telnobex.app.update

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Checks the backend for a newer app build.
 *
 * Failures all collapse to [UpdateCheck.Failed] rather than throwing, and a
 * relative download link is resolved against the configured base URL.
 */
class UpdateClient(
    private val http: OkHttpClient,
    private val baseUrl: String,
) {

    suspend fun check(currentVersionCode: Int): UpdateCheck = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("$baseUrl/api/telnobex/update?versionCode=$currentVersionCode")
                .get()
                .build()

            http.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext UpdateCheck.Failed("Server returned ${response.code}.")
                parse(response.body?.string().orEmpty(), baseUrl)
            }
        } catch (e: Exception) {
            UpdateCheck.Failed("Couldn't reach the server. Check your connection.")
        }
    }

    companion object {
        /**
         * Streams [file] through SHA-256 in chunks and compares the hex digest
         * to [expected] case-insensitively.
         *
         * A null or blank [expected] is treated as a pass, not a failure.
         */
        fun matchesSha256(file: File, expected: String?): Boolean {
            if (expected.isNullOrBlank()) return true
            val digest = MessageDigest.getInstance("SHA-256")
            FileInputStream(file).use { input ->
                val buffer = ByteArray(65536)
                while (true) {
                    val bytesRead = input.read(buffer)
                    if (bytesRead == -1) break
                    digest.update(buffer, 0, bytesRead)
                }
            }
            val actual = digest.digest().joinToString("") { "%02x".format(it) }
            return actual.equals(expected, ignoreCase = true)
        }

        /** Parses the update endpoint's JSON reply. */
        fun parse(json: String, baseUrl: String): UpdateCheck {
            val root = try {
                JSONObject(json)
            } catch (e: Exception) {
                return UpdateCheck.Failed("Unexpected server response.")
            }

            if (!root.optBoolean("updateAvailable")) return UpdateCheck.UpToDate

            val downloadUrl = root.optString("downloadUrl")
            if (downloadUrl.isBlank()) return UpdateCheck.Failed("The update has no download link.")
            // Absolute links pass through; relative ones resolve against baseUrl.
            val resolvedUrl = if (downloadUrl.startsWith("http", ignoreCase = true)) {
                downloadUrl
            } else {
                "${baseUrl.trimEnd('/')}/${downloadUrl.trimStart('/')}"
            }

            val whatsNew = root.optJSONArray("whatsNew")?.let { array ->
                (0 until array.length()).map { i ->
                    val obj = array.getJSONObject(i)
                    val notes = obj.optJSONArray("notes")?.let { notesArray ->
                        (0 until notesArray.length()).map { j -> notesArray.getString(j) }
                    } ?: emptyList()
                    WhatsNew(
                        versionName = obj.optString("versionName"),
                        releasedOn = obj.optString("releasedOn"),
                        notes = notes,
                    )
                }
            } ?: emptyList()

            return UpdateCheck.Available(
                UpdateInfo(
                    versionName = root.optString("versionName"),
                    versionCode = root.optInt("versionCode"),
                    releasedOn = root.optString("releasedOn"),
                    mandatory = root.optBoolean("mandatory"),
                    downloadUrl = resolvedUrl,
                    // JSONObject.NULL.toString() is the literal string "null", so treat
                    // that (and blanks) as absent rather than a bogus hash.
                    sha256 = root.optString("sha256").takeIf { it.isNotBlank() && it != "null" },
                    sizeBytes = root.optLong("sizeBytes"),
                    whatsNew = whatsNew,
                ),
            )
        }
    }
}
