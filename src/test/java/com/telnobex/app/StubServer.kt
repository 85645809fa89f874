package com.telnobex.app

import java.io.File
import java.net.ServerSocket
import java.net.Socket

/**
 * Starts stubs/server.py once per JVM on a free loopback port and points the app's settings at it
 * (the account backend, the update server and the video-site stand-in).
 */
object StubServer {
    val baseUrl: String by lazy {
        val port = ServerSocket(0).use { it.localPort }
        val process = ProcessBuilder("python3", File("stubs/server.py").absolutePath, port.toString())
            .redirectErrorStream(true).redirectOutput(File("target/stub-server.log")).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        repeat(100) {
            if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return@lazy "http://127.0.0.1:$port"
            Thread.sleep(100)
        }
        error("stub server did not start")
    }

    /** Robolectric loads this class once per sandbox: the first start in the JVM serves them all. */
    fun start() {
        if (System.getProperty("telnobex.backend")?.startsWith("http://127.0.0.1") == true) return
        System.setProperty("telnobex.backend", baseUrl)
        System.setProperty("telnobex.site", baseUrl)
    }
}
