/*
 * Starts a TrackingServer, sets sipptracker.domain to its url and opens LoginActivity with the
 * package's launcher intent. It then lets the main looper settle and draws the window's decor view
 * into a bitmap written as PNG. NATIVE graphics mode makes Robolectric draw real pixels into the
 * bitmap.
 */
package com.evrofen.sipptracker

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.evrofen.sipptracker.activity.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import trackingserver.TrackingServer
import java.io.FileOutputStream

/**
 * The start command (see README), not a test: runs the tracking server stand-in and the app in its host,
 * Robolectric, launches the launcher activity and saves what it shows as target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val server = TrackingServer().start()
        System.setProperty("sipptracker.domain", server.url)
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val activity = Robolectric.buildActivity(LoginActivity::class.java, launcher).setup().get()
        // Idling runs work posted during start, so the screen is drawn as it settles.
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory, whose target folder must already exist
        // for FileOutputStream to open it.
        FileOutputStream("target/start.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Tracking server stand-in at ${server.url}; the launcher activity's screen is in target/start.png")
        server.stop()
    }
}
