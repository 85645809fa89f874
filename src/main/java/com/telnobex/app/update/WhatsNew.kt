package com.telnobex.app.update

/**
 * The "What's new" release notes shown after an update.
 */
data class WhatsNew(
    /** Human-readable version name. */
    val versionName: String,
    /** Free-form release date label. */
    val releasedOn: String,
    /** One short line per change. */
    val notes: List<String>,
)
