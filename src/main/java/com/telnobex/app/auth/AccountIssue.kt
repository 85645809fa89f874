/*
 * Closed set of account problems (signed out, unavailable, verification required), each carrying a
 * display message.
 */
package com.telnobex.app.auth

sealed interface AccountIssue {
    val message: String

    data class SignedOut(override val message: String) : AccountIssue

    data class Unavailable(override val message: String) : AccountIssue

    data class VerificationRequired(override val message: String) : AccountIssue
}
