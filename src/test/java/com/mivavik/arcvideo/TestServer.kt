package com.mivavik.arcvideo

import android.os.Looper
import contentserver.ContentServer
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The stand-in content server with the video data, and a wait that keeps the main looper and the clock running. */
object TestServer {
    fun start(): ContentServer = ContentServer.start(0, File("stubs/contentserver/data"))

    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }
}
