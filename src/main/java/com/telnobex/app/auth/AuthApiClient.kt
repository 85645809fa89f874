/*
 * Wraps the account endpoints (login, register, heartbeat, reading and setting the Kids flag, and
 * logout) as suspend functions. Each one builds a JSON or empty request, sends it with OkHttp on
 * the IO dispatcher and maps the reply into its own result type. Login and register share
 * parseLogin, so both produce the same Success or Failure shape. Authenticated calls send the
 * session phone and token as X-Phone and X-Token headers. Between calls the class holds only the
 * client and the base URL.
 */
package com.telnobex.app.auth

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * HTTP client for the Telnobex account API under base/api/telnobex. Every call runs on IO and turns
 * network errors into a failure result (or null) so the caller shows an error UI instead of crashing.
 */
class AuthApiClient(private val http: OkHttpClient, private val baseUrl: String) {

    /**
     * The one media type attached to every JSON request body.
     */
    private val jsonType = "application/json".toMediaType()

    suspend fun login(phone: String, password: String, deviceId: String): LoginResult =
        withContext(Dispatchers.IO) {
            try {
                val body = JSONObject()
                    .put("phone", phone).put("password", password).put("deviceId", deviceId)
                    .toString()
                val req = Request.Builder()
                    .url("$baseUrl/api/telnobex/login")
                    .post(body.toRequestBody(jsonType))
                    .build()
                // use closes the response after parseLogin reads it. The typed phone is passed in
                // so a Success still has a phone when the reply omits one.
                http.newCall(req).execute().use { resp -> parseLogin(resp, phone, "Login failed") }
            } catch (e: Exception) {
                // Any Exception from building, sending or parsing ends here, so every such error
                // produces this same connectivity message.
                LoginResult.Failure("Could not reach the server. Check your connection and try again.")
            }
        }

    /** Register a new account; on success the response carries a session just like login. */
    suspend fun register(
        name: String,
        location: String,
        phone: String,
        password: String,
        deviceId: String,
        hardwareId: String,
    ): LoginResult =
        withContext(Dispatchers.IO) {
            try {
                val body = JSONObject()
                    .put("name", name).put("location", location).put("phone", phone)
                    .put("password", password).put("deviceId", deviceId).put("hardwareId", hardwareId)
                    .toString()
                val req = Request.Builder()
                    .url("$baseUrl/api/telnobex/register")
                    .post(body.toRequestBody(jsonType))
                    .build()
                // The "Registration failed" label appears only when the server sends no usable
                // error text.
                http.newCall(req).execute().use { resp -> parseLogin(resp, phone, "Registration failed") }
            } catch (e: Exception) {
                LoginResult.Failure("Could not reach the server. Check your connection and try again.")
            }
        }

    /** Parse the login/register response into a Success (session + kids) or a Failure (server error). */
    private fun parseLogin(resp: Response, phone: String, failFallback: String): LoginResult {
        // The body is read once. An empty or non-JSON body becomes null instead of throwing, so
        // the failure branch still runs and can report the HTTP code.
        val obj = runCatching { JSONObject(resp.body?.string().orEmpty()) }.getOrNull()
        // Empty when the body did not parse or has no token field.
        val token = obj?.optString("token").orEmpty()
        // All four conditions must hold. For example, a 200 reply with ok true but no token is
        // still a Failure.
        return if (resp.isSuccessful && obj != null && obj.optBoolean("ok") && token.isNotEmpty()) {
            // If the server omits these fields, phone falls back to the caller's value, kids to
            // false and expiresAt to 0.
            LoginResult.Success(
                Session(obj.optString("phone", phone), obj.optString("name"), token),
                obj.optBoolean("kids", false),
                obj.optLong("expiresAt", 0L),
            )
        } else {
            // A blank error string is ignored. For example, a 401 reply with body {"error":""}
            // during login gives "Login failed (401).".
            LoginResult.Failure(
                obj?.optString("error")?.takeIf { it.isNotBlank() } ?: "$failFallback (${resp.code}).")
        }
    }

    /**
     * Reports the device's current state and returns the subscription health.
     *
     * A network/parse error or an unsuccessful response returns available with status "network";
     * only an explicit server answer can report the subscription as unavailable.
     */
    suspend fun heartbeat(session: Session?, deviceId: String, info: DeviceInfo): HealthResult =
        withContext(Dispatchers.IO) {
            try {
                // With no session, a null phone is passed to toJson and no auth headers are added
                // below.
                val body = info.toJson(deviceId, session?.phone).toString()
                val req = Request.Builder()
                    .url("$baseUrl/api/telnobex/heartbeat")
                    .post(body.toRequestBody(jsonType))
                // addHeader acts on the builder before build(), so the headers are present only
                // when a session exists.
                session?.let { req.addHeader("X-Phone", it.phone).addHeader("X-Token", it.token) }
                http.newCall(req.build()).execute().use { resp ->
                    val obj = runCatching { JSONObject(resp.body?.string().orEmpty()) }.getOrNull()
                    // A non-2xx status or an unparsable body is reported as available, the same as
                    // a thrown error below.
                    if (obj == null || !resp.isSuccessful) {
                        HealthResult(true, "network")
                    } else {
                        // available defaults to true when missing. The has() flag lets callers
                        // tell an absent expiresAt apart from a real 0.
                        HealthResult(
                            obj.optBoolean("available", true),
                            obj.optString("status"),
                            obj.has("expiresAt"),
                            obj.optLong("expiresAt", 0L),
                        )
                    }
                }
            } catch (e: Exception) {
                HealthResult(true, "network")
            }
        }

    /** The account's Kids flag, or null on any failure. */
    suspend fun fetchKids(session: Session): Boolean? =
        withContext(Dispatchers.IO) {
            try {
                val req = Request.Builder()
                    .url("$baseUrl/api/telnobex/kids")
                    .addHeader("X-Phone", session.phone)
                    .addHeader("X-Token", session.token)
                    .get()
                    .build()
                http.newCall(req).execute().use { resp ->
                    val obj = runCatching { JSONObject(resp.body?.string().orEmpty()) }.getOrNull()
                    // For example, a 200 reply with ok false gives null, while ok true with no
                    // kids field gives false.
                    if (resp.isSuccessful && obj != null && obj.optBoolean("ok")) obj.optBoolean("kids")
                    else null
                }
            } catch (e: Exception) {
                null
            }
        }

    /** Sets the Kids flag server-side, authenticated by the account password; on success returns the
     *  confirmed value. */
    suspend fun changeKids(session: Session, enabled: Boolean, password: String): KidsChange =
        withContext(Dispatchers.IO) {
            try {
                val body = JSONObject()
                    .put("enabled", enabled)
                    .put("password", password)
                    .toString()
                val req = Request.Builder()
                    .url("$baseUrl/api/telnobex/kids")
                    .addHeader("X-Phone", session.phone)
                    .addHeader("X-Token", session.token)
                    .post(body.toRequestBody(jsonType))
                    .build()
                http.newCall(req).execute().use { resp ->
                    val obj = runCatching { JSONObject(resp.body?.string().orEmpty()) }.getOrNull()
                    if (resp.isSuccessful && obj != null && obj.optBoolean("ok")) {
                        // Carries the server's value, which is the one to trust even if it differs
                        // from the requested enabled.
                        KidsChange.Changed(obj.optBoolean("kids"))
                    } else {
                        // A blank or missing error becomes a message with the HTTP code, for
                        // example "Could not change Kids mode (403).".
                        KidsChange.Rejected(
                            obj?.optString("error")?.takeIf { it.isNotBlank() }
                                ?: "Could not change Kids mode (${resp.code}).")
                    }
                }
            } catch (e: Exception) {
                KidsChange.Rejected("Could not reach the server. Check your connection and try again.")
            }
        }

    /** Tells the server to end the session; any error is ignored. */
    suspend fun logout(session: Session) {
        withContext(Dispatchers.IO) {
            try {
                // OkHttp requires a body for POST, so an empty byte array with no media type is
                // sent.
                val req = Request.Builder()
                    .url("$baseUrl/api/telnobex/logout")
                    .addHeader("X-Phone", session.phone)
                    .addHeader("X-Token", session.token)
                    .post(ByteArray(0).toRequestBody(null))
                    .build()
                // use closes the response so the connection is released even though nothing is
                // read.
                http.newCall(req).execute().use { /* response is not read */ }
            } catch (e: Exception) {
                // best-effort
            }
        }
    }

}
