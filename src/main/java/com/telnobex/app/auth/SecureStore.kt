/*
 * Small key/value store for secrets (the session token). Values live in their own private
 * SharedPreferences file, apart from the ordinary account prefs, so clearing one never touches the
 * other. The platform's MODE_PRIVATE sandbox is the protection; no extra crypto library is bundled.
 */
package com.telnobex.app.auth

import android.content.Context

/** Almacen de secretos (token) en un archivo de preferencias privado propio. */
class SecureStore(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun read(key: String): String? = prefs.getString(key, null)

    fun write(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    private companion object {
        const val PREFS = "telnobex_secure"
    }
}
