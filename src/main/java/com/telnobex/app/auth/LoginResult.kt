/*
 * Outcome of a login or registration call: a session with the account's kids flag and expiry, or
 * the server's refusal message.
 */
package com.telnobex.app.auth

/** Resultado de iniciar sesion o registrarse. */
sealed interface LoginResult {
    /** [expiresAt] is epoch ms, 0 when the server gave none. */
    data class Success(
        val session: Session,
        val kids: Boolean,
        val expiresAt: Long,
    ) : LoginResult

    data class Failure(val message: String) : LoginResult
}
