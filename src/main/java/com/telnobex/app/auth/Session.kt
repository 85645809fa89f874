/*
 * The signed-in account as AuthStore restores it and AuthApiClient receives it: phone, display
 * name and the server token sent as X-Phone / X-Token.
 */
package com.telnobex.app.auth

/** Sesion iniciada: telefono, nombre y token del servidor. */
data class Session(
    val phone: String,
    val name: String,
    val token: String,
)
