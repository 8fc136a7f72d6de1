package com.mivavik.arcvideo

import android.os.Looper
import com.alvefen.news.AppLauncher
import contentserver.ContentServer
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The stand-in content server on the app's port, and a wait that keeps the main looper and the clock running. */
object TestServer {
    /**
     * The default data folder is relative to the working directory.
     */
    fun start(data: File = File("stubs/contentserver/data")): ContentServer = AppLauncher.serve(data)

    fun waitUntil(condition: () -> Boolean) {
        // After 10 s, check() throws IllegalStateException("timed out").
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Moves the paused main looper on by 10 ms and runs whatever is due. The sleep lets
            // background threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }
}
