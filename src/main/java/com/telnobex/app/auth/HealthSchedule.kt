package com.telnobex.app.auth

/** Cadencia de los controles de estado. Los números viven aquí, no desperdigados por la app. */
object HealthSchedule {
    /** Con qué frecuencia se reconsulta el estado una vez logueado. */
    const val INTERVAL_MS: Long = 24L * 60 * 60 * 1000

    /**
     * Margen máximo sin una verificación exitosa.
     */
    const val MAX_UNVERIFIED_MS: Long = 3L * INTERVAL_MS

    /**
     * ¿Toca un control? True en el primer arranque (sin registro), si el reloj retrocedió
     * y al vencer el intervalo.
     */
    fun isDue(lastCheckMs: Long, nowMs: Long): Boolean =
        lastCheckMs <= 0 || nowMs < lastCheckMs || nowMs - lastCheckMs >= INTERVAL_MS

    /** ¿Pasó demasiado tiempo sin una verificación exitosa? Se cumple a los tres días. */
    fun isVerificationOverdue(lastVerifiedMs: Long, nowMs: Long): Boolean =
        lastVerifiedMs > 0 && nowMs - lastVerifiedMs >= MAX_UNVERIFIED_MS
}
