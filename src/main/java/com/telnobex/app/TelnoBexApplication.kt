/*
 * Initializes the service locator and then the NewPipe extractor at process start, giving NewPipe
 * an OkHttp-backed downloader with a default client.
 */
package com.telnobex.app

import android.app.Application
import com.telnobex.app.data.youtube.OkHttpDownloader
import com.telnobex.app.di.ServiceLocator
import okhttp3.OkHttpClient
import org.schabi.newpipe.extractor.NewPipe

class TelnoBexApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ServiceLocator.init(this)
        NewPipe.init(OkHttpDownloader(OkHttpClient()))
    }
}
