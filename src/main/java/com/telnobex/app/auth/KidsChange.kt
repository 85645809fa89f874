/*
 * Outcome of changing the audience profile: either the new kids flag or a rejection message.
 */
package com.telnobex.app.auth

/** Resultado de cambiar el perfil de audiencia en la cuenta. */
sealed interface KidsChange {
    data class Changed(val kids: Boolean) : KidsChange
    data class Rejected(val message: String) : KidsChange
}
