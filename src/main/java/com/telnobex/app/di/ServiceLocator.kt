/*
 * Holds app-wide services, each created on first access. The services that need a context use the
 * application context stored by init, so init must run before any of them is first read.
 */
package com.telnobex.app.di

import android.content.Context
import com.telnobex.app.auth.AuthApiClient
import com.telnobex.app.auth.AuthManager
import com.telnobex.app.auth.AuthStore
import com.telnobex.app.data.local.SubscriptionStore
import com.telnobex.app.data.repository.SubscriptionRepository
import com.telnobex.app.data.repository.VideoRepository
import com.telnobex.app.kids.KidsMode
import com.telnobex.app.update.UpdateClient
import com.telnobex.app.update.UpdateManager
import okhttp3.OkHttpClient

/** Minimal manual DI. */
object ServiceLocator {

    /**
     * Because this is lateinit, reading a context-based service before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context

    fun init(context: Context) {
        // Storing the application context instead of the passed one keeps these long-lived
        // singletons from holding an Activity.
        appContext = context.applicationContext
        // Restore Kids Mode eagerly so it is known before any lazy service is used.
        KidsMode.init(appContext)
    }

    /**
     * Each lazy block runs once. Kotlin's default lazy mode is synchronized, so concurrent first
     * reads still build a single instance.
     */
    val videoRepository: VideoRepository by lazy { VideoRepository() }

    val subscriptionStore: SubscriptionStore by lazy { SubscriptionStore(appContext) }

    val subscriptionRepository: SubscriptionRepository by lazy { SubscriptionRepository() }

    /**
     * authManager and updateManager each build their own OkHttpClient inside their lazy block, so
     * the two do not share a client.
     */
    val authManager: AuthManager by lazy {
        val http = OkHttpClient()
        AuthManager(
            appContext = appContext,
            api = AuthApiClient(http, AUTH_BACKEND_URL),
            store = AuthStore(appContext),
        )
    }

    val updateManager: UpdateManager by lazy {
        val http = OkHttpClient()
        UpdateManager(
            appContext = appContext,
            client = UpdateClient(http, UPDATE_BACKEND_URL),
        )
    }

    // Read from the system property "telnobex.backend" (set by the README commands and the tests
    // to the loopback stand-in server, stubs/server.py); the given value is the default.
    private val AUTH_BACKEND_URL: String
        get() = System.getProperty("telnobex.backend", "https://backend.example")
    private val UPDATE_BACKEND_URL: String
        get() = System.getProperty("telnobex.backend", "https://backend.example")
}
