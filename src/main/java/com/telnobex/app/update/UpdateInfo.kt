/*
 * One offered release as UpdateClient parses it from the update endpoint, plus the size label the
 * update sheet prints next to the version.
 */
package com.telnobex.app.update

import java.util.Locale

/** A newer build offered by the server. */
data class UpdateInfo(
    val versionName: String,
    val versionCode: Int,
    /** Free-form release date label. */
    val releasedOn: String,
    /** A mandatory update can't be postponed. */
    val mandatory: Boolean,
    /** Absolute APK link (relative links are already resolved). */
    val downloadUrl: String,
    /** Expected hex SHA-256 of the APK, or null when the server gave none. */
    val sha256: String?,
    /** APK size in bytes; 0 when unknown. */
    val sizeBytes: Long,
    val whatsNew: List<WhatsNew>,
)

/** A byte count as a short label: 512 B, 3.4 KB, 12.5 MB, 1.2 GB (1024-based). */
fun Long.toSizeText(): String {
    if (this < 1024) return "$this B"
    val units = listOf("KB", "MB", "GB", "TB")
    var value = this / 1024.0
    var unit = 0
    while (value >= 1024 && unit < units.lastIndex) {
        value /= 1024
        unit++
    }
    return String.format(Locale.US, "%.1f %s", value, units[unit])
}
