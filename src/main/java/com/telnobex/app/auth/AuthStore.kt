/*
 * Keeps a login session in two stores: the token goes through SecureStore, while the phone, name,
 * timestamps and device identifier live in the private telnobex_auth SharedPreferences. A session
 * exists only when both the token and the phone are present. Clearing it wipes everything except
 * the device identifier, so the device keeps the same UUID across sign-outs. The timestamp
 * properties read as 0 until written, and HealthSchedule.isDue treats 0 as due.
 */
package com.telnobex.app.auth

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

/** Sesion local: token en `SecureStore` y datos no sensibles en prefs normales. */
class AuthStore(context: Context) {

    private val secure = SecureStore(context)
    private val prefs = context.getSharedPreferences("telnobex_auth", Context.MODE_PRIVATE)

    fun session(): Session? {
        // A missing token or phone yields null; a missing name becomes an empty string instead of
        // invalidating the session.
        val token = secure.read(KEY_TOKEN) ?: return null
        val phone = prefs.getString(KEY_PHONE, null) ?: return null
        return Session(phone, prefs.getString(KEY_NAME, "").orEmpty(), token)
    }

    fun save(session: Session) {
        secure.write(KEY_TOKEN, session.token)
        prefs.edit().putString(KEY_PHONE, session.phone).putString(KEY_NAME, session.name).apply()
    }

    fun clear() {
        // Borra sesion y datos de cuenta, conservando el identificador del dispositivo.
        secure.remove(KEY_TOKEN)
        // The device id is read before clear() so it can be written back afterwards; without this
        // step deviceId() would create a new UUID after every sign-out.
        val device = prefs.getString(KEY_DEVICE, null)
        prefs.edit().clear().apply()
        if (device != null) {
            prefs.edit().putString(KEY_DEVICE, device).apply()
        }
    }

    /** Cuándo se consultó el estado por última vez (para el chequeo en segundo plano). */
    var lastHealthCheck: Long
        get() = prefs.getLong(KEY_HEALTH, 0L)
        set(value) {
            prefs.edit().putLong(KEY_HEALTH, value).apply()
        }

    /** Última verificación registrada. */
    var lastVerified: Long
        get() = prefs.getLong(KEY_VERIFIED, 0L)
        set(value) {
            prefs.edit().putLong(KEY_VERIFIED, value).apply()
        }

    /** Expiración recibida del servidor. */
    var expiresAt: Long
        get() = prefs.getLong(KEY_EXPIRES, 0L)
        set(value) {
            prefs.edit().putLong(KEY_EXPIRES, value).apply()
        }

    /** Identificador estable del dispositivo, generado una sola vez. */
    fun deviceId(): String {
        prefs.getString(KEY_DEVICE, null)?.let { return it }
        return UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY_DEVICE, it).apply()
        }
    }

    private companion object {
        const val KEY_TOKEN = "auth_token"
        const val KEY_PHONE = "auth_phone"
        const val KEY_NAME = "auth_name"
        const val KEY_HEALTH = "auth_last_health"
        const val KEY_VERIFIED = "auth_last_verified"
        const val KEY_DEVICE = "auth_device_id"
        const val KEY_EXPIRES = "auth_expires_at"
    }
}
