/*
 * Gathers app and device metadata into a data class that serializes to JSON together with a device
 * id and phone number. collect reads the package name, Build fields and a SHA-256 of the signing
 * certificate, using empty strings where a value is unavailable. hardwareId separately derives a
 * hex identifier by hashing ANDROID_ID with a fixed prefix.
 */
package com.telnobex.app.auth

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest
import org.json.JSONObject

/**
 * Metadatos de la app y del aparato.
 */
data class DeviceInfo(
    val versionName: String,
    val versionCode: Int,
    val packageName: String,
    val signatureSha256: String,
    val manufacturer: String,
    val model: String,
    val androidVersion: String,
    val sdkInt: Int,
) {
    /** Serializa los metadatos junto al identificador del dispositivo y el teléfono. */
    fun toJson(deviceId: String, phone: String?): JSONObject = JSONObject()
        .put("deviceId", deviceId)
        .put("phone", phone ?: "")
        .put("versionName", versionName)
        .put("versionCode", versionCode)
        .put("packageName", packageName)
        .put("signatureSha256", signatureSha256)
        .put("manufacturer", manufacturer)
        .put("model", model)
        .put("androidVersion", androidVersion)
        .put("sdkInt", sdkInt)

    companion object {
        /**
         * Identificador de hardware: hash SHA-256 del ANDROID_ID con prefijo. Vacío si no hay
         * un ANDROID_ID válido.
         */
        fun hardwareId(context: Context): String {
            val raw = runCatching {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            }.getOrNull().orEmpty()
            // A blank or unreadable ANDROID_ID, or one equal to this single fixed value, yields an
            // empty string instead of a hash.
            if (raw.isBlank() || raw == BROKEN_ANDROID_ID) return ""
            val hashBytes = MessageDigest.getInstance("SHA-256")
                .digest("telnobex:$raw".toByteArray(Charsets.UTF_8))
            // Each byte renders as two lowercase hex digits, so the 32-byte digest becomes a
            // 64-character string.
            return hashBytes.joinToString("") { "%02x".format(it) }
        }

        private const val BROKEN_ANDROID_ID = "9774d56d682e549c"

        fun collect(context: Context): DeviceInfo {
            val pkg = context.packageName
            // Any exception while reading the signature is swallowed and leaves signatureSha256
            // empty.
            val signature = runCatching { signingCertSha256(context) }.getOrNull().orEmpty()
            return DeviceInfo(
                versionName = "1.4.2",
                versionCode = 20,
                packageName = pkg,
                signatureSha256 = signature,
                manufacturer = Build.MANUFACTURER.orEmpty(),
                model = Build.MODEL.orEmpty(),
                androidVersion = Build.VERSION.RELEASE.orEmpty(),
                sdkInt = Build.VERSION.SDK_INT,
            )
        }

        @Suppress("DEPRECATION")
        private fun signingCertSha256(context: Context): String {
            val pm = context.packageManager
            val certs = if (Build.VERSION.SDK_INT >= 28) {
                val info = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                    .signingInfo ?: return ""
                // From API 28 on, several signers means the first APK content signer is hashed;
                // otherwise the certificate history is reversed, so its last entry is the one
                // hashed.
                if (info.hasMultipleSigners()) info.apkContentsSigners
                else info.signingCertificateHistory?.reversedArray()
            } else {
                pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
            }
            // If there are no certificates, an empty string is returned, and collect stores it
            // unchanged.
            val cert = certs?.firstOrNull() ?: return ""
            return MessageDigest.getInstance("SHA-256").digest(cert.toByteArray())
                .joinToString("") { "%02x".format(it) }
        }
    }
}
