package com.telnobex.app.auth

/** Resultado de una consulta de estado. */
data class HealthResult(
    val available: Boolean,
    val status: String,
    val expiryKnown: Boolean = false,
    val expiresAt: Long = 0L,
)
